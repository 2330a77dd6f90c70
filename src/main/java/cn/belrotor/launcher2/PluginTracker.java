/*
 * Scans every installed package on each call and returns, as a decimal string, how many names
 * start with the plugin prefix.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.pm.PackageInfo;

/** Counts the installed launcher plugins (packages under mobi.ralvoto.launchercommon.plugin). */
public class PluginTracker {
    static final String PLUGIN_PREFIX = "mobi.ralvoto.launchercommon.plugin";

    public static String getPluginNumber(Context context) {
        int count = 0;
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0))
            if (info.packageName.startsWith(PLUGIN_PREFIX))
                count++;
        return String.valueOf(count);
    }
}
