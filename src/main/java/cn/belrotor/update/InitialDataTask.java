/*
 * Builds the request URL in the background, downloads the result into initial_<type>.json in the
 * data directory, and then, on the main thread, records success in LauncherPrefs before messaging
 * the handler. download and dataFile are static so that Updater can reuse them for its shortcuts
 * file. A task runs only once, as with any AsyncTask.
 */
package cn.belrotor.update;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import cn.belrotor.launcher2.LauncherEnv;
import cn.belrotor.launcher2.util.AppUtils;
import cn.belrotor.launcher2.util.DirManager;
import cn.belrotor.launcher2.util.LauncherPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches one kind of initial data ("data" or "shortcut") from the server into the data
 * directory. On success it sets the kind's preference flag and sends MSG_SUCCESS, else MSG_FAIL.
 */
public class InitialDataTask extends AsyncTask<Void, Void, Boolean> {
    public static final int MSG_FAIL = 0;
    public static final int MSG_SUCCESS = 1;
    /**
     * The server-data directory number from AppUtils.
     */
    static final int DATA_DIR = 6;

    private final Context context;
    private final Handler handler;
    private final String type;
    private final String pluginNum;

    public InitialDataTask(Context context, Handler handler, String type, String pluginNum) {
        // Keeps the application context rather than the caller's, so a running task does not hold
        // an activity.
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.type = type;
        this.pluginNum = pluginNum;
    }

    static String flagKey(String type) {
        // Any type other than "data", including "shortcut" and null, maps to the second key.
        return "data".equals(type) ? "UAInitialUpdated" : "IMHInitialUpdated";
    }

    /** GETs url into file; true only for a complete 200 answer. */
    public static boolean download(String url, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // The status is checked before anything is written, so an error response never reaches
            // the file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            // The body is written to a ".tmp" sibling and renamed only after the whole stream has
            // been read, so a broken transfer never leaves a partial file under the real name.
            File tmp = new File(file.getPath() + ".tmp");
            try (InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0;)
                    out.write(buf, 0, n);
            }
            // A failed rename also gives false.
            return tmp.renameTo(file);
        } catch (IOException e) {
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    public static File dataFile(Context context, String name) {
        // The result is ignored, so a directory that cannot be made shows up later as a failed
        // write.
        DirManager.getInstance(context).ensureDir(DATA_DIR);
        return new File(AppUtils.getInstance(context).getDirPath(DATA_DIR), name);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Only type is URL-encoded; pluginNum goes into the query as given.
            String url = LauncherEnv.getServerUrl() + "/update/initial?type="
                    + URLEncoder.encode(type, "UTF-8") + "&plugins=" + pluginNum
                    + "&version=" + LauncherEnv.getVersionCode();
            return download(url, dataFile(context, "initial_" + type + ".json"));
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the main thread after doInBackground. The flag is stored before the message is
        // sent, so a handler that reads it sees true.
        if (success)
            LauncherPrefs.getInstance(context).putBoolean(flagKey(type), true);
        handler.sendEmptyMessage(success ? MSG_SUCCESS : MSG_FAIL);
    }
}
