/*
 * Keeps the table name in a static field and builds the content URI on each call. A URI taken
 * before setTableName still points at the old table.
 */
package cn.belrotor.launcher2;

import android.net.Uri;

/**
 * The current theme's custom icon table ("customicon" or "customicon_<theme>"): one icon config
 * per item (itemId, iconPath, style, mode, masked, framed, shadowed).
 */
public class CustomIconTable {
    private static String tableName = "customicon";

    public static void setTableName(String name) {
        tableName = name;
    }

    public static String getTableName() {
        return tableName;
    }

    public static Uri getContentUri() {
        return Uri.parse("content://" + LauncherUris.AUTHORITY + "/" + tableName);
    }
}
