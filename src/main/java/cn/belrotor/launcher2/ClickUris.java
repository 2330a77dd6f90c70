/*
 * Constant names for the clicks table and its columns, with the content URI built from the table
 * name; inserts go to the same URI as queries.
 */
package cn.belrotor.launcher2;

import android.net.Uri;

/**
 * The clicks table of the launcher's provider: one row per click on an item.
 */
public final class ClickUris {

    public static final String TABLE = "clicks";
    public static final String INTENT = "intent";
    public static final String PACKAGE = "package";
    public static final String CLICK_TIME = "clickTime";
    public static final Uri CONTENT_URI =
            Uri.parse("content://mobi.ralvoto.launcher6pro.settings/" + TABLE);
    public static final Uri INSERT_URI = CONTENT_URI;
}
