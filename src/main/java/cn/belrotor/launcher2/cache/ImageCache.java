/*
 * Wraps an LruCache of bitmaps whose size is counted in kilobytes and capped at a share of the
 * app's maximum heap. Null keys and bitmaps are ignored, since LruCache rejects null keys.
 */
package cn.belrotor.launcher2.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of icon bitmaps by key, sized as a share of the memory available to the app.
 */
public class ImageCache {

    private final String name;
    private LruCache<String, Bitmap> memory;

    public ImageCache(Context context, String name) {
        this.name = name;
        setMemoryCachePercent(0.1f);
    }

    public void setMemoryCachePercent(float percent) {
        // Example: with a 67108864-byte heap limit, 0.1 of it is 6553.6 KB, which rounds to 6554;
        // the floor of 1 keeps tiny shares valid.
        int kb = Math.max(1, Math.round(percent * Runtime.getRuntime().maxMemory() / 1024));
        // Replacing the LruCache drops every cached bitmap, so a later change of percent empties
        // the cache.
        memory = new LruCache<String, Bitmap>(kb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A 48x48 ARGB bitmap is 9216 bytes and counts as 9; anything under 1 KB counts as
                // 1.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public Bitmap get(String key) {
        return key == null ? null : memory.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memory.put(key, bitmap);
        }
    }

    public void remove(String key) {
        if (key != null) {
            memory.remove(key);
        }
    }

    public void clear() {
        memory.evictAll();
    }
}
