/*
 * Looks up per-component icon files in a directory that the AppWidgetGate constructor sets; until
 * it is set, every lookup returns null.
 */
package cn.belrotor.icontheme;

import android.content.ComponentName;

import java.io.File;

/**
 * Finds a component's icon file in the theme icon directory ("<package>_<class>.png").
 */
public final class ThemePathResolver {

    private static File themeDir;

    static void setThemeDir(File dir) {
        themeDir = dir;
    }

    public static File getThemeDir() {
        return themeDir;
    }

    /** The file name relative to the theme directory, or null when there is no such file. */
    public static String getThemePath(ComponentName component) {
        if (component == null || themeDir == null) {
            return null;
        }
        // For a.b/a.b.C the name is "a.b_a.b.C.png"; the disk is checked on every call.
        String name = component.getPackageName() + "_" + component.getClassName() + ".png";
        return new File(themeDir, name).isFile() ? name : null;
    }
}
