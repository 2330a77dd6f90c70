/*
 * One instance per application context guards a running flag, so start launches at most one worker
 * thread at a time. The worker sends the local version to the server and downloads the answer into
 * shortcuts.new. It replaces shortcuts.json only when the fetched version is higher, and otherwise
 * deletes the download. The listener is called on the worker thread, not the main thread.
 */
package mobi.ralvoto.update;

import android.content.Context;

import cn.belrotor.launcher2.LauncherEnv;
import cn.belrotor.update.InitialDataTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Fetches the shortcut updates newer than the version held in the data directory
 * (shortcuts.json) on a worker thread, and reports the outcome to its listener.
 */
public class Updater {
    public interface Listener {
        void onComplete(boolean success);
    }

    private static Updater instance;
    private final Context context;
    private Listener listener;
    /**
     * Guarded by the instance lock: start sets it and the worker clears it.
     */
    private boolean running;

    private Updater(Context app) {
        this.context = app;
    }

    public static synchronized Updater getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app)
            instance = new Updater(app);
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts one update run; a call while a run is going is ignored. */
    public synchronized void start() {
        if (running)
            return;
        running = true;
        new Thread("Updater") {
            @Override
            public void run() {
                boolean success = update();
                synchronized (Updater.this) {
                    // Cleared before the listener runs, so the listener can call start again.
                    running = false;
                }
                if (listener != null)
                    listener.onComplete(success);
            }
        }.start();
    }

    private boolean update() {
        File current = InitialDataTask.dataFile(context, "shortcuts.json");
        File fetched = InitialDataTask.dataFile(context, "shortcuts.new");
        // An unreadable local file sends version -1, so any download with a readable version then
        // replaces it.
        String url = LauncherEnv.getServerUrl() + "/update/shortcuts?version=" + version(current)
                + "&app=" + LauncherEnv.getVersionCode();
        // A failed download leaves shortcuts.json untouched.
        if (!InitialDataTask.download(url, fetched))
            return false;
        int version = version(fetched);
        // A download with no readable version counts as a failure.
        if (version < 0)
            return false;
        // With a local version of 3 and a fetched version of 5, the new file takes the place of
        // shortcuts.json. A fetched version of 3 or lower is deleted, and success then means the
        // delete worked.
        if (version > version(current))
            return fetched.renameTo(current);
        return fetched.delete();
    }

    /** The "version" of a shortcuts file; 0 when there is none, -1 when it cannot be read. */
    private static int version(File file) {
        if (!file.exists())
            return 0;
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // A missing "version" key or malformed JSON throws and gives -1.
            return new JSONObject(json).getInt("version");
        } catch (Exception e) {
            return -1;
        }
    }
}
