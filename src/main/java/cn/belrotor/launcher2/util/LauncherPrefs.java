/*
 * Stores launcher flags in the private "launcher_prefs" preferences file, through one instance
 * that is rebuilt when a different application context is passed. InitialDataTask records its
 * fetched-data flags here.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The launcher's own flags (e.g. which initial data has been fetched). */
public class LauncherPrefs {
    private static LauncherPrefs instance;
    private final Context app;
    private final SharedPreferences prefs;

    private LauncherPrefs(Context app) {
        this.app = app;
        prefs = app.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized LauncherPrefs getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app)
            instance = new LauncherPrefs(app);
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory value at once and writes the file asynchronously, without
        // reporting whether the write worked.
        prefs.edit().putBoolean(key, value).apply();
    }
}
