/*
 * Stand-in for the licence client (the licence server cannot be had here). It always refuses:
 * every check answers onUnlicensed, on the main thread.
 */
package mobi.ralvoto.launchercommon.plugin.plugin.licenseappclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseAppClient {
    private static LicenseAppClient instance;

    public static synchronized LicenseAppClient getInstance() {
        if (instance == null)
            instance = new LicenseAppClient();
        return instance;
    }

    public void check(Context context, final LicenseCallback callback) {
        final String info = "no licence for " + context.getPackageName();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onUnlicensed(info);
            }
        });
    }
}
