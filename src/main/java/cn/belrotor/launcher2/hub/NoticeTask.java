/*
 * Downloads the notice list on a new thread and saves it through NoticeStore. It then reports
 * MSG_DONE or MSG_FAIL to the handler, with itself as the message object, unless cancel was
 * called. cancel may run on another thread, which is why the flag and connection are volatile.
 */
package cn.belrotor.launcher2.hub;

import android.content.Context;
import android.os.Handler;

import cn.belrotor.launcher2.LauncherEnv;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the notices from the server into the NoticeStore on its own thread, then sends
 * MSG_DONE (or MSG_FAIL) to the handler unless it was cancelled.
 */
public class NoticeTask implements Runnable {

    public static final int MSG_DONE = 1;
    public static final int MSG_FAIL = 2;

    private final Context context;
    private final Handler handler;
    private volatile boolean cancelled;
    private volatile HttpURLConnection conn;

    public NoticeTask(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public void execute() {
        new Thread(this, "NoticeTask").start();
    }

    public void cancel() {
        cancelled = true;
        // The connection is read once into a local, so the null check and disconnect use the same
        // object even if run replaces the field.
        HttpURLConnection c = conn;
        if (c != null)
            c.disconnect();
    }

    @Override
    public void run() {
        // Anything short of a saved answer, such as a non-200 code or an exception, reports
        // failure.
        int what = MSG_FAIL;
        try {
            conn = (HttpURLConnection) new URL(LauncherEnv.getServerUrl() + "/notices").openConnection();
            // Connecting and reading each give up after 15 seconds.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() == 200) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageLoader.copyStream(in, out);
                in.close();
                // A task cancelled during the download does not overwrite the store.
                if (!cancelled) {
                    new NoticeStore(context).save(out.toString("UTF-8"));
                    what = MSG_DONE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        // Passing this as the message object lets NoticeHandler match the answer against its
        // pending tasks.
        if (!cancelled)
            handler.obtainMessage(what, this).sendToTarget();
    }
}
