/*
 * Builds the locked apps table's URI on the launcher's shared authority, for LauncherProvider's
 * routing by path segment.
 */
package cn.belrotor.launcher2;

import android.net.Uri;

/** Apps that open behind the lock screen (table lockedapps: _id, pkgName, className). */
public class LockedAppUris {
    public static final String TABLE = "lockedapps";
    public static final Uri CONTENT_URI = Uri.parse("content://" + LauncherUris.AUTHORITY + "/" + TABLE);
}
