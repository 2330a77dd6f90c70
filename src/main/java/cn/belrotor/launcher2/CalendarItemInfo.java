/*
 * Builds icons for calendar items that show today's day number and weekday, when the theme reports
 * calendar-icon support. buildCalendarIcon assembles a base image, saves that undated base in
 * ItemCache and then draws the date. loadCalendarIcon reuses the cached base and redraws the date
 * on each call, so the cached image never carries a stale day. The static helpers are shared with
 * CalendarShortcutInfo, and without calendar support every override falls back to AppItemInfo's
 * handling.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.icontheme.AppWidgetGate;

import java.util.Calendar;

import mobi.ralvoto.launcher6pro.R;

public class CalendarItemInfo extends AppItemInfo implements Cloneable {

    public static final Parcelable.Creator CREATOR
            = new ItemCreator(CalendarItemInfo.class);

    /**
     * Built-in calendar base, loaded once and reused by every later drawDateOnIcon call that gets
     * a null source.
     */
    private static Bitmap baseIcon = null;

    public CalendarItemInfo(ContentValues values) {
        super(values);
    }

    public CalendarItemInfo(Intent intent) {
        super(intent);
    }
    
    public CalendarItemInfo() {}

    /**
     * Returns null when the theme lacks calendar support.
     */
    public static Bitmap buildCalendarIcon(LauncherApplication context, ItemCache itemCache, AtomItemInfo info) {
        Bitmap bitmap = null;
        
        if (context.getThemeConfig().supportsCalendarIcon()) {
            bitmap = info.loadStoredIcon(context, itemCache);
            boolean needsFormat = true;
            if (bitmap == null) {
                // The built-in base is used as is; only the stored icon and the resolved app icon
                // are scaled and themed.
                bitmap = context.loadIcon(2, null);
                if (null == bitmap) {
                    bitmap = itemCache.loadIconFromResolve(info.getIconSource());
                } else {
                    needsFormat = false;
                }
            }

            // 非内置的底图需要先缩放并套用主题。
            if (needsFormat) {
                bitmap = cn.belrotor.lib.BitmapScaler.scale(
                        bitmap,
                        IconGridConfig.iconSize, 
                        IconGridConfig.iconSize);
                bitmap = context.getThemeConfig().applyTheme(bitmap);
            }

            if (null != bitmap) {
                // The cache receives the base before the date is drawn, so loadCalendarIcon can
                // add the current date on each later read.
                itemCache.saveIcon(info, bitmap);
            }
            bitmap = drawDateOnIcon(context, bitmap);
        }

        return bitmap;
    }
    
    public static Bitmap loadCalendarIcon(LauncherApplication context, ItemCache itemCache, AtomItemInfo info) {
        Bitmap bitmap = null;
        if (context.getThemeConfig().supportsCalendarIcon()) {
            // A cache hit skips building and only redraws the date.
            bitmap = itemCache.getCachedIcon(info);
            if (null == bitmap) {
                bitmap = buildCalendarIcon(context, itemCache, info);
            } else {
                bitmap = drawDateOnIcon(context, bitmap);
            }
            
            // The icon rule is applied after the date, so it shapes the dated image.
            if (LauncherApplication.hasThemeSupport()) {
                if (info.getIconConfig() != null) {
                    bitmap = info.applyIconRule(bitmap);
                }
            }
            
        }
        return bitmap;
    }
    
    public static Bitmap wrapCalendarIcon(LauncherApplication context, Bitmap srcIcon) {
        Bitmap bitmap = srcIcon;
        
        // Unlike buildCalendarIcon, this always scales and themes its input, and it returns the
        // input unchanged when calendar icons are unsupported.
        if (context.getThemeConfig().supportsCalendarIcon()) {
            bitmap = cn.belrotor.lib.BitmapScaler.scale(srcIcon, 
                    IconGridConfig.iconSize, IconGridConfig.iconSize);
            bitmap = context.getThemeConfig().applyTheme(bitmap);
            bitmap = drawDateOnIcon(context, bitmap);
        }
        return bitmap;
    }
    
    /**
     * 在图标上绘制今天的日期和周几。
     * @param srcBitmap 底图，为空时使用默认的日历底图。
     */
    public static final Bitmap drawDateOnIcon(LauncherApplication context, Bitmap srcBitmap) {
        Bitmap bitmap = srcBitmap;
        if (context.getThemeConfig().supportsCalendarIcon()) {
            Bitmap source = srcBitmap;
            if (null == source) {
                if (null == baseIcon) {
                    baseIcon = context.loadIcon(2, null);
                }
                source = baseIcon;
            }

            if (null == source) {
                bitmap = null;
            } else {
                final Calendar cal = Calendar.getInstance();
                final int day = cal.get(Calendar.DATE);
                final int weekNum = cal.get(Calendar.DAY_OF_WEEK);
                final Config config = source.getConfig();
                // A mutable copy that is cleared and redrawn gives a canvas of the same size
                // without changing the source, which may be the shared baseIcon.
                bitmap = source.copy(
                        config != null ? config : Config.ARGB_8888, true);
                bitmap.eraseColor(Color.TRANSPARENT);
                // Height serves for both dimensions, so text on a non-square source is placed by
                // its height alone.
                final int width = source.getHeight(); //width高和宽是相等的。

                final Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(source, 0, 0, null);

                final Paint paintText = new Paint();
                paintText.setAntiAlias(true);
                paintText.setTextAlign(Paint.Align.CENTER);
                final Rect bounds = new Rect();
                final float x = width / 2f;
                final String dayText = String.valueOf(day);

                final AppWidgetGate theme = context.getThemeConfig();
                paintText.setTypeface(theme.getDateTypeface());
                paintText.setColor(theme.getDateColor());
                paintText.setTextSize(width * theme.getDateTextScale());
                // The bounds lift the baseline by bounds.bottom. For a 96-pixel icon and a
                // baseline scale of 0.7, the number sits at 67.2 minus that amount.
                paintText.getTextBounds(dayText, 0, dayText.length(), bounds);

                // 把数字绘上去
                canvas.drawText(dayText, x, width * theme.getDateBaselineScale() - bounds.bottom,
                        paintText);

                // The theme's date typeface applies only to the day number; the weekday uses the
                // default typeface.
                paintText.setTypeface(null);
                
                String weekInfo = null;
                final String[] weekArray = context.getLauncher().getResources().getStringArray(R.array.week);
                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so Wednesday, 4,
                // reads weekArray[3]. A value beyond the array falls back to the literal "[week]".
                if (1 <= weekNum && weekNum <= weekArray.length) {
                    weekInfo = weekArray[weekNum - 1];
                } else {
                    weekInfo = "[week]";
                }

                // 把星期的文字信息画上去
                paintText.setColor(theme.getWeekColor());
                paintText.setFakeBoldText(false);
                paintText.setTextSize(width * theme.getWeekTextScale());
                paintText.getTextBounds(weekInfo, 0, weekInfo.length(), bounds);
                // Unlike the day number, the weekday baseline is not adjusted by its bounds.
                canvas.drawText(weekInfo, x, width * theme.getWeekBaselineScale(), paintText);
            }
        }
            return bitmap;
    }
    
    

    @Override
    public Bitmap decorateIcon(LauncherApplication app, Bitmap iconOrig) {
        // Each decorated icon is scaled, themed and dated through wrapCalendarIcon.
        return CalendarItemInfo.wrapCalendarIcon(app, iconOrig);
    }
    
    @Override
    public Bitmap loadIcon(LauncherApplication app, ItemCache itemCache) {
        Bitmap bitmap = null;
        if (app.getThemeConfig().supportsCalendarIcon()) {
            bitmap = buildCalendarIcon(app, itemCache, this);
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
            bitmap = loadCalendarIcon(app, itemCache, this);
        } else {
            bitmap = super.getIcon(app, itemCache);
        }
        return bitmap;
    }
}
