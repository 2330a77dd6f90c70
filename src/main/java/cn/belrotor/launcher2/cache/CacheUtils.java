/*
 * Gives static helpers for the cache directory and its free space, and relays each loaded icon to
 * a listener. iconLoaded does nothing until setCacheListener has been called.
 */
package cn.belrotor.launcher2.cache;

import android.content.Context;

import cn.belrotor.launcher2.IconDrawable;

import java.io.File;

/**
 * Cache directories and space, and the hand-over of loaded icons to the cache's listener.
 */
public class CacheUtils {

    private CacheListener listener;

    /**
     * Only builds the path under the app cache directory; it does not create the directory.
     */
    public static File getDiskCacheDir(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    public static long getUsableSpace(File dir) {
        return dir.getUsableSpace();
    }

    public void setCacheListener(CacheListener listener) {
        this.listener = listener;
    }

    void iconLoaded(IconDrawable drawable) {
        if (listener != null) {
            listener.notifyIcon(drawable);
        }
    }
}
