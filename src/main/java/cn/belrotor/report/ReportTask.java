/*
 * Posts one file as the plain-text body of a request whose query carries the mode and the app
 * version, then sends an empty message to the handler. Each execute call starts a new thread and
 * another upload. The context passed to the constructor is not kept.
 */
package cn.belrotor.report;

import android.content.Context;
import android.os.Handler;

import cn.belrotor.launcher2.LauncherEnv;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a report file to the server's report endpoint on its own thread and tells the handler
 * MSG_SUCCESS or MSG_FAIL.
 */
public class ReportTask implements Runnable {

    /**
     * Sent as the mode query parameter.
     */
    public static final int MODE_EXCEPTION = 1;
    public static final int MSG_SUCCESS = 1;
    public static final int MSG_FAIL = 2;

    private final Handler handler;
    private final int mode;
    private final String path;

    public ReportTask(Context context, Handler handler, int mode, String path) {
        this.handler = handler;
        this.mode = mode;
        this.path = path;
    }

    public void execute() {
        new Thread(this, "ReportTask").start();
    }

    @Override
    public void run() {
        boolean sent = false;
        HttpURLConnection conn = null;
        try {
            File file = new File(path);
            conn = (HttpURLConnection) new URL(LauncherEnv.getServerUrl() + "/report?mode=" + mode
                    + "&version=" + LauncherEnv.getVersionCode()).openConnection();
            // 15 seconds each for connecting and for waiting on data. A timeout throws and ends in
            // MSG_FAIL.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // setDoOutput must come before getOutputStream so the request can carry a body.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            InputStream in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            byte[] buffer = new byte[4096];
            // The file is streamed in 4 KB chunks, so a large file is never held whole in memory.
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            in.close();
            out.close();
            // Only status 200 counts as sent. Any other code, such as 201 or 500, gives MSG_FAIL.
            sent = conn.getResponseCode() == 200;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        // Sent from the worker thread; the handler's looper decides which thread handles it.
        handler.sendEmptyMessage(sent ? MSG_SUCCESS : MSG_FAIL);
    }
}
