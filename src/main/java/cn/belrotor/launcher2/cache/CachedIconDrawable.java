/*
 * Marks an icon that getItemIcon took from the memory cache rather than building it; it adds no
 * behaviour to IconDrawable.
 */
package cn.belrotor.launcher2.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;

import cn.belrotor.launcher2.IconDrawable;

/**
 * An item icon served from the memory cache.
 */
public class CachedIconDrawable extends IconDrawable {

    public CachedIconDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
