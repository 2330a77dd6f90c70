/*
 * Supplies an application item's icon by chaining the item cache and the AtomItemInfo base.
 * loadIcon prefers the stored icon and falls back to the cache's default icon. getIcon walks a
 * longer chain and writes any bitmap it finds back to the cache, so the next call returns at the
 * first lookup.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.ItemCache;

/**
 * An installed application's launcher item.
 */
public class AppItemInfo extends AtomItemInfo {

    public static final Parcelable.Creator CREATOR = new ItemCreator(AppItemInfo.class);

    AppItemInfo() {
        super();
    }

    public AppItemInfo(Intent intent) {
        super(intent);
    }

    public AppItemInfo(ContentValues values) {
        super(values);
    }

    @Override
    public Bitmap loadIcon(LauncherApplication app, ItemCache itemCache) {
        Bitmap bitmap = super.loadStoredIcon(app, itemCache);
        if (bitmap == null) {
            bitmap = itemCache.getIconOrDefault(this);
        }
        return bitmap;
    }

    /** Cache, custom icon, then the theme or resolved icon; a found icon is saved. */
    @Override
    public Bitmap getIcon(LauncherApplication app, ItemCache itemCache) {
        Bitmap bitmap = itemCache.getCachedIcon(this);
        if (bitmap == null) {
            bitmap = super.loadCustomIcon(app, itemCache);
            if (bitmap == null) {
                // With no iconConfig the icon is resolved; with one, the cache's default icon is
                // passed through applyIconRule.
                bitmap = iconConfig == null ? itemCache.getIconOrResolve(this)
                        : applyIconRule(itemCache.getIconOrDefault(this));
            }
            // A null result is not saved, so every later call walks the whole chain again.
            if (bitmap != null) {
                itemCache.saveIcon(this, bitmap);
            }
        }
        return bitmap;
    }
}
