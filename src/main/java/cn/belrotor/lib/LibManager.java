/*
 * The library's startup entry point. init only installs CrashLog, and it must run before a crash
 * can be handled, since CrashLog gets its context there.
 */
package cn.belrotor.lib;

import android.content.Context;

/**
 * Sets up the shared library parts when the application starts: the crash log.
 */
public class LibManager {

    private static final LibManager instance = new LibManager();

    public static LibManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        CrashLog.getInstance().init(context);
    }
}
