/*
 * Gives the launcher its icon theme. When a theme package name is given and installed, icons come
 * from an array resource in that package and are run through IconProcessor with a masked rule.
 * Otherwise they come from the built-in array registered with loadOriginIcons. Components are
 * matched by their position in a fixed table, and the calendar's date and week drawing values are
 * constants. The constructor also points ThemePathResolver at the app's theme directory, which is
 * shared static state.
 */
package cn.belrotor.icontheme;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import cn.belrotor.launcher2.IconGridConfig;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.util.DisplayUtil;
import cn.belrotor.lib.BitmapScaler;
import cn.belrotor.lib.IconProcessor;
import cn.belrotor.lib.IconRule;

import java.io.File;

/**
 * The icon theme: an installed theme package, or the app's own built-in theme. Icon indices
 * address the theme's origin icon array: 0 default, 1 shortcut, 2 calendar base, 3 folder.
 */
public class AppWidgetGate {

    private static final String ICON_ARRAY = "ralvoto_theme_origion_icon";
    /**
     * Position i holds the component of icon index i. Only index 2 has one, so the other indices
     * match no component.
     */
    private static final String[] COMPONENTS = {
            null, null, "com.android.calendar/com.android.calendar.AllInOneActivity", null
    };
    /**
     * Static and shared by every instance. It stays null until loadOriginIcons is called, and
     * until then iconAt finds no built-in icons.
     */
    private static Resources originRes;
    private static int originArrayId;

    private Resources themeRes;
    private String themePackage;
    /**
     * Null until supportsCalendarIcon first runs; after that it caches the answer for this
     * instance.
     */
    private Boolean calendarSupported;

    public AppWidgetGate(Context context, String themePackage) {
        if (themePackage != null) {
            try {
                // A missing package leaves themeRes null, so this instance falls back to the
                // built-in icons and themePackage stays null.
                themeRes = context.getPackageManager().getResourcesForApplication(themePackage);
                this.themePackage = themePackage;
            } catch (PackageManager.NameNotFoundException e) {
                themeRes = null;
            }
        }
        ThemePathResolver.setThemeDir(new File(context.getFilesDir(), "theme"));
    }

    public static AppWidgetGate getInstance(Context context) {
        // Works only when the application class is LauncherApplication, and returns the instance
        // that application holds.
        return ((LauncherApplication) context.getApplicationContext()).getThemeConfig();
    }

    /** The built-in theme's icon array. */
    public static void loadOriginIcons(Resources res, int arrayId) {
        originRes = res;
        originArrayId = arrayId;
    }

    public static ComponentName getComponent(int index) {
        return index >= 0 && index < COMPONENTS.length && COMPONENTS[index] != null
                ? ComponentName.unflattenFromString(COMPONENTS[index]) : null;
    }

    private static int indexOf(ComponentName component) {
        for (int i = 0; component != null && i < COMPONENTS.length; i++) {
            if (component.equals(getComponent(i))) {
                return i;
            }
        }
        return -1;
    }

    private Bitmap iconAt(int index) {
        // The theme package is used when loaded. Its array is looked up by name on each call, and
        // getIdentifier returns 0 when the package has none, which gives null.
        Resources res = themeRes != null ? themeRes : originRes;
        int arrayId = themeRes != null ? themeRes.getIdentifier(ICON_ARRAY, "array", themePackage)
                : originArrayId;
        if (res == null || arrayId == 0 || index < 0) {
            return null;
        }
        TypedArray icons = res.obtainTypedArray(arrayId);
        try {
            // An index past the end of the array, or an empty slot, gives null. Icons are scaled
            // to the grid icon size because a width and height of 0 are passed.
            Drawable drawable = index < icons.length() ? icons.getDrawable(index) : null;
            return drawable == null ? null : scaleBitmap(DisplayUtil.drawableToBitmap(drawable), 0, 0);
        } finally {
            icons.recycle();
        }
    }

    public boolean isThemeSupported() {
        return themeRes != null;
    }

    public boolean isEnabled() {
        return isThemeSupported();
    }

    /** The built-in theme's icons are used as they are. */
    public boolean isThemeIconsEnabled() {
        return themeRes == null;
    }

    public String getIconThemeName() {
        return themePackage;
    }

    public IconRule getThemeIconRule() {
        IconRule rule = new IconRule();
        rule.masked = true;
        return rule;
    }

    public int getIconStyle() {
        return 0;
    }

    public boolean supportsCalendarIcon() {
        if (calendarSupported == null) {
            // Checked once by loading the calendar base icon at index 2. Later calls return the
            // cached answer, even if loadOriginIcons changes the built-in icons.
            calendarSupported = iconAt(2) != null;
        }
        return calendarSupported;
    }

    public Bitmap applyTheme(Bitmap bitmap) {
        // Without a theme package the bitmap comes back untouched.
        return isThemeSupported() ? IconProcessor.getInstance().process(bitmap, null,
                getThemeIconRule()) : bitmap;
    }

    public int getIconIndex(String className) {
        // Compares class names only and ignores the package. With the current table only the
        // calendar class returns 2; null or any other name returns -1.
        for (int i = 0; className != null && i < COMPONENTS.length; i++) {
            ComponentName component = getComponent(i);
            if (component != null && className.equals(component.getClassName())) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasComponent(ComponentName component) {
        return indexOf(component) >= 0;
    }

    public Bitmap loadIcon(int index) {
        return iconAt(index);
    }

    public Bitmap loadIconByIndex(int index) {
        return iconAt(index);
    }

    public Bitmap loadComponentIcon(int index) {
        // Null for indices with no component, so only index 2 can load here.
        return getComponent(index) != null ? iconAt(index) : null;
    }

    public Bitmap loadIconByComponent(ComponentName component) {
        // An unknown component gives index -1, which iconAt turns into null.
        return iconAt(indexOf(component));
    }

    /** Scales to width x height; a non-positive size means the icon size. */
    public Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        boolean sized = width > 0 && height > 0;
        return BitmapScaler.scale(bitmap, sized ? width : IconGridConfig.iconSize,
                sized ? height : IconGridConfig.iconSize);
    }

    public Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        return scaleBitmap(DisplayUtil.drawableToBitmap(drawable), width, height);
    }

    public Typeface getDateTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public int getDateColor() {
        return Color.rgb(0x21, 0x21, 0x21);
    }

    public float getDateTextScale() {
        return 0.5f;
    }

    public float getDateBaselineScale() {
        return 0.85f;
    }

    public int getWeekColor() {
        return Color.rgb(0xE5, 0x39, 0x35);
    }

    public float getWeekTextScale() {
        return 0.17f;
    }

    public float getWeekBaselineScale() {
        return 0.25f;
    }
}
