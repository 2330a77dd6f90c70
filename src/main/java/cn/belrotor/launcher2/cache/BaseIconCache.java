/*
 * Keeps item icon bitmaps in an ImageCache under a key that the subclass derives from each item,
 * and builds a missing one either at once (getItemIcon) or on a background thread (loadIcon).
 * Pending background loads are held in tasks under the same key, so one key has at most one load
 * queued. A finished load is posted to the main thread, stored, applied to its view through
 * applyIcon and passed to the CacheUtils listener. setImageCache must run before any icon call,
 * because the getters use imageCache without a null check.
 */
package cn.belrotor.launcher2.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.belrotor.launcher2.BubbleTextView;
import cn.belrotor.launcher2.IconDrawable;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherApplication;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Icons by key, a memory cache of item icons and their loading on a background thread; a loaded
 * icon is applied on the main thread and handed to the cache listener.
 */
public abstract class BaseIconCache {

    /**
     * Static and single-threaded, so loads from every instance run one at a time in submission
     * order, and the disk reopen queued by setImageCache runs before any icon queued after it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    protected final LauncherApplication app;
    /**
     * Raw map that only putIcon fills and only getIcon reads; it is separate from imageCache,
     * which the load paths use.
     */
    protected final HashMap iconsByKey = new HashMap();
    private final CacheUtils cache = new CacheUtils();
    /**
     * Changed by calling threads and by the main-thread post, so every access locks on the map
     * itself.
     */
    private final HashMap<String, IconTask> tasks = new HashMap<String, IconTask>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageCache imageCache;

    protected BaseIconCache(LauncherApplication app) {
        this.app = app;
    }

    protected abstract String getItemKey(ItemInfo item);

    public abstract Bitmap getItemBitmap(ItemInfo item);

    protected abstract void applyIcon(IconDrawable drawable, ItemInfo item, BubbleTextView view);

    protected void putIcon(String key, Bitmap bitmap) {
        if (bitmap != null) {
            iconsByKey.put(key, bitmap);
        }
    }

    public Bitmap getIcon(String key) {
        return key == null ? null : (Bitmap) iconsByKey.get(key);
    }

    protected CacheUtils getCache() {
        return cache;
    }

    /** Sets the memory cache and opens the disk cache in the background. */
    protected void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                reopenDiskCache();
            }
        });
    }

    protected void reopenDiskCache() {
    }

    protected void flushDisk() {
    }

    protected void closeDiskCache() {
    }

    protected void clearMemoryCache() {
        imageCache.clear();
    }

    /** The icon from the memory cache, else built now and cached. */
    public IconDrawable getItemIcon(ItemInfo item) {
        String key = getItemKey(item);
        Bitmap bitmap = imageCache.get(key);
        if (bitmap != null) {
            return new CachedIconDrawable(app.getResources(), bitmap);
        }
        // A null key skips the build, so an item without a key never gets an icon here.
        bitmap = key == null ? null : getItemBitmap(item);
        if (bitmap == null) {
            return null;
        }
        imageCache.put(key, bitmap);
        return new IconDrawable(app.getResources(), bitmap);
    }

    /**
     * With refresh the icon is built and applied now. Otherwise a cached icon is applied now and
     * a missing one is loaded in the background (null is returned then).
     */
    protected IconDrawable loadIcon(ItemInfo item, BubbleTextView view, boolean refresh) {
        String key = getItemKey(item);
        Bitmap bitmap = imageCache.get(key);
        // refresh still prefers a cached copy, since getItemIcon checks imageCache first; a
        // rebuild happens only when the entry is missing or was dropped by invalidateIcon.
        // applyIcon is given null when no bitmap can be built.
        if (refresh || bitmap != null) {
            IconDrawable drawable = getItemIcon(item);
            applyIcon(drawable, item, view);
            return drawable;
        }
        synchronized (tasks) {
            // Example: two calls for key "k" before the first load finishes queue only one task;
            // the second returns null, and its view is not passed to that task.
            if (key != null && !tasks.containsKey(key)) {
                IconTask task = new IconTask(item, view, key);
                tasks.put(key, task);
                task.future = executor.submit(task);
            }
        }
        return null;
    }

    protected void loadIconInto(ItemInfo item, BubbleTextView view, boolean refresh) {
        loadIcon(item, view, refresh);
    }

    protected void invalidateIcon(ItemInfo item) {
        imageCache.remove(getItemKey(item));
    }

    protected void cancelIconTask(ItemInfo item) {
        IconTask task;
        synchronized (tasks) {
            task = tasks.remove(getItemKey(item));
        }
        // future.cancel(false) does not stop a build already running; the cancelled flag keeps its
        // result from being stored or applied.
        if (task != null) {
            task.cancelled = true;
            if (task.future != null) {
                task.future.cancel(false);
            }
        }
    }

    protected boolean isIconLoading(ItemInfo item) {
        synchronized (tasks) {
            return tasks.containsKey(getItemKey(item));
        }
    }

    protected void setDrawableInUse(IconDrawable drawable, boolean inUse) {
        drawable.setInUse(inUse);
    }

    private class IconTask implements Runnable {
        final ItemInfo item;
        final BubbleTextView view;
        final String key;
        volatile boolean cancelled;
        Future future;

        IconTask(ItemInfo item, BubbleTextView view, String key) {
            this.item = item;
            this.view = view;
            this.key = key;
        }

        @Override
        public void run() {
            // A task cancelled before it starts skips the build but still posts, so the main
            // thread still clears its map entry.
            final Bitmap bitmap = cancelled ? null : getItemBitmap(item);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (tasks) {
                        // Removes the entry only while it still maps to this task, so a newer task
                        // queued for the same key after a cancel stays tracked.
                        if (tasks.get(key) == IconTask.this) {
                            tasks.remove(key);
                        }
                    }
                    if (!cancelled && bitmap != null) {
                        imageCache.put(key, bitmap);
                        IconDrawable drawable = new IconDrawable(app.getResources(), bitmap);
                        applyIcon(drawable, item, view);
                        cache.iconLoaded(drawable);
                    }
                }
            });
        }
    }
}
