/*
 * Gives calendar shortcuts the same dated icon as CalendarItemInfo. When the theme supports
 * calendar icons, loading, fetching and decorating go through CalendarItemInfo's static helpers,
 * which cache the undated base and draw today's date; otherwise ShortcutInfo's icon handling is
 * kept.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.ItemCache;

public class CalendarShortcutInfo extends ShortcutInfo {
    
    public static final Parcelable.Creator CREATOR
            = new ItemCreator(CalendarShortcutInfo.class);
    
    public CalendarShortcutInfo() {}

    public CalendarShortcutInfo(ContentValues values) {
        super(values);
    }

    public CalendarShortcutInfo(Intent intent) {
        super(intent);
    }
    
    @Override
    public Bitmap decorateIcon(LauncherApplication app, Bitmap iconOrig) {
        return CalendarItemInfo.wrapCalendarIcon(app, iconOrig);
    }
    
    @Override
    public Bitmap loadIcon(LauncherApplication app, ItemCache itemCache) {
        Bitmap bitmap = null;
        if (app.getThemeConfig().supportsCalendarIcon()) {
            // Builds afresh from the stored or base image, skipping the cache read that getIcon
            // does.
            bitmap = CalendarItemInfo.buildCalendarIcon(app, itemCache, this);
        } else {
            bitmap = super.loadIcon(app, itemCache);
        }
        return bitmap;
    }

    @Override
    public void restoreFromCursor(LauncherApplication app, Cursor c, ContentValues selectTemplate) {
        super.restoreFromCursor(app, c, selectTemplate);
    }
    
    @Override
    public Bitmap getIcon(LauncherApplication app, ItemCache itemCache) {
        Bitmap bitmap = null;
        if (app.getThemeConfig().supportsCalendarIcon()) {
            bitmap = CalendarItemInfo.loadCalendarIcon(app, itemCache, this);
        } else {
            bitmap = super.getIcon(app, itemCache);
        }
        return bitmap;
    }
}
