/*
 * Names the items table and its content URI, on the authority that every other launcher table URI
 * is built on.
 */
package cn.belrotor.launcher2;

import android.net.Uri;

/** The launcher's items (table favorites) in LauncherProvider. */
public class LauncherUris {
    public static final String AUTHORITY = "mobi.ralvoto.launcher6pro.settings";
    public static final String TABLE = "favorites";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
}
