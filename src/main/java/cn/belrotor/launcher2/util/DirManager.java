/*
 * Makes sure a numbered working directory exists. It resolves the path through AppUtils, so the
 * numbering and the root always match what AppUtils gives.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;

import java.io.File;

/** Creates the app's working directories (numbered as in AppUtils) when they are missing. */
public class DirManager {
    private static DirManager instance;
    private final Context app;

    private DirManager(Context app) {
        this.app = app;
    }

    public static synchronized DirManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app)
            instance = new DirManager(app);
        return instance;
    }

    public boolean ensureDir(int index) {
        File dir = new File(AppUtils.getInstance(app).getDirPath(index));
        // True when the directory already exists or mkdirs made it along with any missing parents.
        // False when it cannot be made, for example when a plain file sits at that path.
        return dir.isDirectory() || dir.mkdirs();
    }
}
