/*
 * Dockbar shortcut that, after a cursor restore, takes its title from TitleResolver unless the
 * user set one. It resolves icons through the ItemCache. getIcon checks the cache first, then a
 * custom icon, then the cache's default icon, which is run through applyIconRule when iconConfig
 * is set; any non-null result is saved to the cache. loadIcon tries the stored icon before the
 * default.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.ItemCache;

/**
 * Represents a shortcut in the Dockbar.
 */
public class DockbarItemInfo extends CustomShortcutInfo implements Cloneable {

    public DockbarItemInfo() {
        super();
    }

    public DockbarItemInfo(Intent intent) {
        super(intent);
    }

    public DockbarItemInfo(ContentValues values) {
        super(values);
    }

    /**
     * A custom title is kept, and a null from TitleResolver leaves the label unchanged.
     */
    private void loadTitle(LauncherApplication app) {
        if (!hasCustomTitle()) {
            String title = TitleResolver.getTitle(app, this);
            if (title != null) {
                setLabel(title, false);
            }
        }
    }

    @Override
    public Bitmap loadIcon(LauncherApplication app, ItemCache cache) {
        Bitmap bitmap = super.loadStoredIcon(app, cache);
        if (bitmap == null) {
            bitmap = cache.loadDefaultIcon(this);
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
                    bitmap = cache.loadDefaultIcon(this);
                } else {
                    bitmap = applyIconRule(cache.loadDefaultIcon(this));
                }
            }
            // A null bitmap is not cached, so the next call repeats the whole lookup.
            if (bitmap != null) {
                cache.saveIcon(this, bitmap);
            }
        }
        return bitmap;
    }

    public static final Parcelable.Creator CREATOR = new ItemCreator(DockbarItemInfo.class);

}
