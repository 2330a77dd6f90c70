/*
 * Reports the running platform's SDK level, read from Build.VERSION.SDK_INT.
 */
package cn.belrotor.launcher2;

import android.os.Build;

public final class VersionUtil {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
