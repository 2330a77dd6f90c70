/*
 * Deletes the downloaded package file named after a newly installed package, found in the
 * directory that AppUtils.getDirPath returns for APK_DIR.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.belrotor.launcher2.util.AppUtils;

import java.io.File;

/**
 * Deletes a downloaded package file (<apk dir>/<package>.apk) once that package is installed.
 */
public class ApkInstallReceiver extends BroadcastReceiver {
    static final int APK_DIR = 4;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null)
            return;
        // For a package-added broadcast the data URI's scheme-specific part is the package name:
        // "package:com.example.app" gives com.example.app.apk.
        String pkg = intent.getData().getSchemeSpecificPart();
        File apk = new File(AppUtils.getInstance(context).getDirPath(APK_DIR), pkg + ".apk");
        if (apk.exists())
            apk.delete();
    }
}
