/*
 * Turns an icon path into a bitmap, and can also scale it to the launcher's icon size.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.belrotor.icontheme.ThemePathResolver;
import cn.belrotor.launcher2.IconGridConfig;
import cn.belrotor.lib.BitmapScaler;

import java.io.File;

/**
 * Loads icon files: a file path, or "theme://name" for a file in the theme icon directory.
 */
public final class IconFileLoader {

    public static Bitmap loadIcon(Context context, String path) {
        if (path == null) {
            return null;
        }
        File file = path.startsWith("theme://")
                ? new File(ThemePathResolver.getThemeDir(), path.substring(8)) : new File(path);
        // Missing paths and directories give null instead of a decode attempt.
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /** The icon at the launcher's icon size. */
    public static Bitmap loadFormattedIcon(Context context, String path) {
        return BitmapScaler.scale(loadIcon(context, path), IconGridConfig.iconSize, IconGridConfig.iconSize);
    }
}
