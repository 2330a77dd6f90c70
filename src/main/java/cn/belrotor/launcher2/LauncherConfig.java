/*
 * Reads the launcher's settings from resources once, into a process-wide singleton built on the
 * application context. The constructor fills both the final instance fields and the public static
 * ones, so the statics hold their values only after the first getInstance call. refresh re-reads
 * the screen-dependent flag; the constructor also runs it.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;

import mobi.ralvoto.launcher6pro.R;

/**
 * Launcher configuration read from res/values/app.xml and the screen. The theme package, when
 * installed, may bring its own icon map ("default_icon_map" array).
 */
public class LauncherConfig {
    private static LauncherConfig instance;

    public static String searchHint;
    public static boolean isLargeScreen;
    public static boolean noticeImageEnabled;
    public static boolean sTallChildren;

    public final String themePackage;
    public final int themeOptions;
    public TypedArray iconMapArray;

    private LauncherConfig(Context context) {
        Resources res = context.getResources();
        themePackage = res.getString(R.string.config_theme_package);
        themeOptions = res.getInteger(R.integer.config_theme_options);
        searchHint = res.getString(R.string.config_search_hint);
        noticeImageEnabled = res.getBoolean(R.bool.config_notice_image);
        sTallChildren = res.getBoolean(R.bool.config_tall_children);
        iconMapArray = loadThemeIconMap(context, themePackage);
        refresh(context);
    }

    public static synchronized LauncherConfig getInstance(Context context) {
        // synchronized, so concurrent first calls still build only one instance.
        if (instance == null)
            instance = new LauncherConfig(context.getApplicationContext());
        return instance;
    }

    /** Re-reads what depends on the current configuration. */
    public void refresh(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Large means a smallest width of at least 600dp: a 411dp phone gives false, an 800dp
        // tablet gives true.
        isLargeScreen = config.smallestScreenWidthDp >= 600;
    }

    private static TypedArray loadThemeIconMap(Context context, String pkg) {
        // Returns null when no theme package is set, when it is not installed, or when it has no
        // such array, in which case getIdentifier returns 0.
        if (pkg == null || pkg.length() == 0)
            return null;
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(pkg);
            int id = res.getIdentifier("default_icon_map", "array", pkg);
            return id == 0 ? null : res.obtainTypedArray(id);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
