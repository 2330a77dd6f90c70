/*
 * Keeps decoded bitmaps in memory, keyed by URL, in an access-ordered LinkedHashMap wrapped by
 * synchronizedMap. put keeps a running byte total, then evicts the least recently accessed entries
 * until the total is at most the limit. The limit is a quarter of the maximum heap.
 */
package cn.belrotor.launcher2.hub;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// 缓存上限为可用最大内存的1/4
public class BitmapMemoryCache {
    /**
     * The third argument, true, makes iteration run from the least recently accessed entry to the
     * most recent; evict depends on that order, and a get also counts as an access.
     */
    private Map cache = Collections.synchronizedMap(new LinkedHashMap(10, 1.5F, true));

    private long currentSize = 0;
    /**
     * The constructor replaces this starting value of 1,000,000 with maxMemory()/4.
     */
    private long maxSize = 1000000;

    public BitmapMemoryCache() {
        // use 25% of available memory
        setMaxSize(Runtime.getRuntime().maxMemory() / 4);
    }

    /**
     * 超过上限时，清理最久未使用的缓存数据
     */
    private void evict() {
        // Entries are removed oldest first until the total fits. With a limit of 100 and entries
        // of 60 (oldest) then 50, the total is 110; removing the 60 leaves 50 and the loop stops.
        // A single bitmap larger than the limit is removed as well, which leaves a total of 0.
        if (currentSize > maxSize) {
            Iterator iter = cache.entrySet().iterator(); // 最少使用方式遍历

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Bitmap bm = (Bitmap) entry.getValue();
                currentSize -= sizeOf(bm);
                iter.remove();
                if (currentSize <= maxSize) {
                    break;
                }
            }
        }
    }

    /**
     * 计算bitmap所占的内存字节数
     */
    long sizeOf(Bitmap bitmap) {
        if (bitmap == null)
            return 0;
        // Worked example: a 100 px wide ARGB_8888 bitmap has 400 row bytes, and with a height of
        // 50 that gives 20000 bytes; a null bitmap counts as 0.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 从缓存中获取想要的图片
     *
     * @param url
     */
    public Bitmap get(String url) {
        Bitmap bitmap = null;
        try {
            // A missing key and a key stored with a null value both give null.
            bitmap = !cache.containsKey(url) ? null : (Bitmap) cache.get(url);
        } catch (NullPointerException e) {
        }
        return bitmap;
    }

    /**
     * 设置缓存的上限
     *
     * @param new_max_size
     */
    public void setMaxSize(long new_max_size) {
        maxSize = new_max_size;
    }

    /**
     * 缓存一张图片内存
     *
     * @param url
     * @param bitmap
     */
    public void put(String url, Bitmap bitmap) {
        try {
            // When a key is replaced, the old bitmap's size is subtracted first so that the total
            // is not counted twice.
            if (cache.containsKey(url)) {
                currentSize -= sizeOf((Bitmap) cache.get(url));
            }
            cache.put(url, bitmap);
            currentSize += sizeOf(bitmap);
            evict();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

}
