/*
 * Maps a directory number to a path under the app's files directory, through one instance that is
 * rebuilt whenever a different application context is passed in. DirManager creates these paths on
 * disk.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;

import java.io.File;

/**
 * The app's working directories by number, under its files directory: 0 root, 1 icons,
 * 2 themes, 3 wallpapers, 4 downloaded packages, 5 notice images, 6 server data.
 */
public class AppUtils {
    /**
     * Indexed by directory number. Index 0 is empty, so getDirPath(0) names the files directory
     * itself, and an index outside 0 to 6 throws.
     */
    private static final String[] DIRS = {"", "icons", "themes", "wallpapers", "apk", "notices", "data"};
    private static AppUtils instance;
    private final Context app;
    private final File root;

    private AppUtils(Context app) {
        this.app = app;
        root = app.getFilesDir();
    }

    public static synchronized AppUtils getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app)
            instance = new AppUtils(app);
        return instance;
    }

    public String getDirPath(int index) {
        return new File(root, DIRS[index]).getPath();
    }
}
