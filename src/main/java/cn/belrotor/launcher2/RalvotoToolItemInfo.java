/*
 * Built-in tool item whose title and icon fall back to ItemResources. After a cursor restore the
 * label comes from ItemResources unless a custom title is set. getIcon tries the ItemCache, then a
 * custom icon, then ItemResources. Without an iconConfig it uses the ready icon; with one it uses
 * the raw icon passed through applyIconRule. Any non-null result is cached. loadIcon prefers the
 * stored icon and falls back to the raw one.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.ItemCache;

/**
 * Tool item whose title and icon come from ItemResources.
 */
public class RalvotoToolItemInfo extends AppItemInfo {

    RalvotoToolItemInfo() {
        super();
    }

    public RalvotoToolItemInfo(Intent intent) {
        super(intent);
    }

    public RalvotoToolItemInfo(ContentValues values) {
        super(values);
    }

    /**
     * A null title from ItemResources leaves the existing label as it is.
     */
    private void loadTitle(LauncherApplication app) {
        if (!hasCustomTitle()) {
            String title = ItemResources.getTitle(app, this);
            if (title != null) {
                setLabel(title, false);
            }
        }
    }

    @Override
    public Bitmap loadIcon(LauncherApplication app, ItemCache cache) {
        Bitmap bitmap = super.loadStoredIcon(app, cache);
        if (bitmap == null) {
            bitmap = ItemResources.getRawIcon(app, this);
        }
        return bitmap;
    }

    @Override
    public void restoreFromCursor(LauncherApplication app, Cursor c, ContentValues values) {
        super.restoreFromCursor(app, c, values);
        loadTitle(app);
    }
    
    @Override
    public Bitmap getIcon(LauncherApplication app, ItemCache cache) {
        Bitmap bitmap = cache.getCachedIcon(this);
        if (bitmap == null) {
            bitmap = super.loadCustomIcon(app, cache);
            if (bitmap == null) {
                if (iconConfig == null) {
                    bitmap = ItemResources.getIcon(app, this);
                } else {
                    bitmap = applyIconRule(ItemResources.getRawIcon(app, this));
                }
            }
            // A null bitmap is not saved, so the lookup runs again on the next call.
            if (bitmap != null) {
                cache.saveIcon(this, bitmap);
            }
        }
        return bitmap;
    }
    
    @Override
    public final boolean isBuiltIn() {
        return true;
    }

    public static final Parcelable.Creator CREATOR = new ItemCreator(RalvotoToolItemInfo.class);

}
