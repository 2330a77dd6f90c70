/*
 * Keeps the app's version code, read once by init, and builds the server base URL from a system
 * property on every call.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Process-wide environment: the app's version, sent with server requests, and the server base URL.
 */
public class LauncherEnv {
    private static int versionCode;

    public static void init(Context context) {
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The version is also 0 before init runs, since the field starts at 0.
            versionCode = 0;
        }
    }

    public static int getVersionCode() {
        return versionCode;
    }

    /** Read on each call from the "launcher.server" system property, without trailing slash. */
    public static String getServerUrl() {
        String url = System.getProperty("launcher.server", "http://localhost:8765");
        // Strips every trailing slash, so a base ending in two slashes loses both.
        while (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);
        return url;
    }
}
