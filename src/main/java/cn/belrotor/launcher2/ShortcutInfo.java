/*
 * Adds a per-shortcut bitmap to AtomItemInfo, loaded from the row's icon column only when the
 * intent carries the custom icon flag. loadIcon and getIcon choose among the stored icon, the
 * cached one, this bitmap and the intent's icon, in different orders.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.ItemCache;

/**
 * A shortcut item. A shortcut flagged for a custom icon keeps the icon stored with its row.
 */
public class ShortcutInfo extends AtomItemInfo {

    public static final Parcelable.Creator CREATOR = new ItemCreator(ShortcutInfo.class);

    /**
     * Null unless restoreFromCursor found both the flag and an icon column; nothing else here sets
     * it.
     */
    private Bitmap customIcon;

    ShortcutInfo() {
        super();
    }

    public ShortcutInfo(Intent intent) {
        super(intent);
    }

    public ShortcutInfo(ContentValues values) {
        super(values);
    }

    public Bitmap getCustomIcon() {
        return customIcon;
    }

    @Override
    public void restoreFromCursor(LauncherApplication app, Cursor c, ContentValues values) {
        super.restoreFromCursor(app, c, values);
        if (intent != null && intent.getBooleanExtra("mobi.ralvoto.launcher.customicon", false)
                && values.containsKey("icon")) {
            customIcon = ItemCache.getInstance(app).loadIconFromCursor(c, values.getAsInteger("icon"));
        }
    }

    @Override
    public Bitmap loadIcon(LauncherApplication app, ItemCache itemCache) {
        Bitmap bitmap = super.loadStoredIcon(app, itemCache);
        if (bitmap == null) {
            // loadIcon prefers the stored icon over the custom one, the reverse of getIcon.
            bitmap = customIcon != null ? customIcon : itemCache.loadIconForIntent(intent, this);
        }
        return bitmap;
    }

    /** The shortcut's own icon wins; then cache, custom icon and the intent's icon. */
    @Override
    public Bitmap getIcon(LauncherApplication app, ItemCache itemCache) {
        if (customIcon != null) {
            // A custom icon returns at once and is never put into the cache.
            return customIcon;
        }
        Bitmap bitmap = itemCache.getCachedIcon(this);
        if (bitmap == null) {
            bitmap = super.loadCustomIcon(app, itemCache);
            if (bitmap == null) {
                bitmap = itemCache.loadIconForIntent(intent, this);
                // The icon rule is applied only to the icon from the intent, not to a cached or
                // custom one.
                if (iconConfig != null) {
                    bitmap = applyIconRule(bitmap);
                }
            }
            if (bitmap != null) {
                // Only a newly found icon is saved; a cache hit is returned without being saved
                // again.
                itemCache.saveIcon(this, bitmap);
            }
        }
        return bitmap;
    }
}
