/*
 * Loads one image off the UI thread, caches it, and passes it to the UI thread for display.
 */
package cn.belrotor.launcher2.hub;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs on the loader's pool: loads the bitmap, keeps it in the memory cache and hands it to a
 * BitmapDisplayTask on the UI thread. Views already bound to another URL are skipped.
 */
class BitmapLoadTask implements Runnable {

    /**
     * Shared by all tasks and bound to the main looper, so posted display tasks run on the UI
     * thread.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    final ImageLoader loader;
    final ImageRequest request;

    BitmapLoadTask(ImageLoader loader, ImageRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public void run() {
        // This check skips the download entirely when the view already wants another URL.
        if (loader.isViewReused(request))
            return;
        Bitmap bitmap = loader.loadBitmap(request.url);
        // The bitmap is cached before the second check, so a later request for the same URL can
        // still use it even if this view moved on.
        if (bitmap != null)
            loader.memoryCache.put(request.url, bitmap);
        if (loader.isViewReused(request))
            return;
        // The display task is posted even when loading gave null, so it receives a null bitmap.
        uiHandler.post(new BitmapDisplayTask(loader, bitmap, request));
    }
}
