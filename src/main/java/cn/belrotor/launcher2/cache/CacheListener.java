/*
 * Implemented by the owner of a CacheUtils to hear about each icon that a background load
 * finished.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.IconDrawable;

/**
 * Told by CacheUtils when an icon finished loading and when the disk cache is to be cleared.
 */
public interface CacheListener {

    void notifyIcon(IconDrawable drawable);

    void flushDiskCache();
}
