/*
 * Nothing is handled until LibManager calls init, because the context and the next handler are
 * only set there. On a crash the log file is written first, then the activity may start, and then
 * the original handler runs. That handler runs on the main thread, either directly or through a
 * posted runnable.
 */
package cn.belrotor.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.belrotor.launcher2.ExceptionActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * The process's uncaught-exception handler: writes the crash to the log file, opens
 * ExceptionActivity while "excep_prompt" is on, then hands the crash on to the handler that was
 * there before (the application when it is one).
 */
public class CrashLog implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly, so getInstance never returns null, but its fields stay null until init
     * runs.
     */
    private static final CrashLog instance = new CrashLog();

    private Context context;
    private Thread.UncaughtExceptionHandler next;

    public static CrashLog getInstance() {
        return instance;
    }

    void init(Context context) {
        this.context = context.getApplicationContext();
        // When the application itself handles uncaught exceptions it is chained in place of the
        // previous default, which may be null.
        next = this.context instanceof Thread.UncaughtExceptionHandler
                ? (Thread.UncaughtExceptionHandler) this.context
                : Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public String getLogFilePath(Context context) {
        return new File(context.getFilesDir(), "crash.log").getPath();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // FileWriter without append replaces the file, so crash.log holds only the most recent
            // crash.
            PrintWriter out = new PrintWriter(new FileWriter(getLogFilePath(context)));
            out.println(new Date() + " thread " + thread.getName());
            ex.printStackTrace(out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The flag is read from the "settings" preferences, and a missing key means the activity
        // is shown.
        if (context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("excep_prompt", true)) {
            Intent intent = new Intent(context, ExceptionActivity.class);
            // NEW_TASK is required to start an activity from an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // With no handler to pass on to, the call simply returns.
        if (next == null)
            return;
        // The application's handler shows a toast, so it runs on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper())
            next.uncaughtException(thread, ex);
        else
            new Handler(Looper.getMainLooper()).post(() -> next.uncaughtException(thread, ex));
    }
}
