/*
 * Serves every launcher table from one SQLite database through a content URI whose first path
 * segment is the table and whose optional second segment is a row id. Each operation quotes that
 * segment as a table name, narrows the selection by id when one is given, and notifies observers
 * of the URI after a change. The static helpers let other code reach the same database and check
 * for or create icon tables at run time.
 */
package cn.belrotor.launcher2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The launcher's storage. content://mobi.ralvoto.launcher6pro.settings/<table>[/<id>] names the
 * items, clicks, locked apps and the per-theme custom icon tables.
 */
public class LauncherProvider extends ContentProvider {
    /**
     * Static so that getDatabase and the icon table helpers reach the database without a provider
     * instance; onCreate sets it.
     */
    private static LauncherDatabaseHelper openHelper;

    @Override
    public boolean onCreate() {
        openHelper = new LauncherDatabaseHelper(getContext());
        return true;
    }

    /** The provider's database, or null when the provider has not started. */
    public static SQLiteDatabase getDatabase() {
        return openHelper == null ? null : openHelper.getWritableDatabase();
    }

    public static boolean hasIconTable(SQLiteDatabase db, String name) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[] {name});
        try {
            // True when sqlite_master lists a table with exactly that name.
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    public static boolean createIconTable(SQLiteDatabase db, String name) {
        try {
            // IF NOT EXISTS makes a repeat call a no-op that still returns true; false comes only
            // when SQLite rejects the statement.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(name) + " (_id INTEGER PRIMARY KEY,"
                    + " itemId INTEGER UNIQUE, iconPath TEXT, style INTEGER, mode INTEGER,"
                    + " masked INTEGER, framed INTEGER, shadowed INTEGER)");
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    private static String quote(String name) {
        // Wraps the name in double quotes and doubles any inner quote, so a"b becomes "a""b" and
        // is read as one identifier.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static String table(Uri uri) {
        return quote(uri.getPathSegments().get(0));
    }

    /** A /<table>/<id> uri limits the selection to that row. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2)
            return selection;
        String byId = "_id=" + ContentUris.parseId(uri);
        // For /favorites/5 with the selection container=? the result is _id=5 AND (container=?);
        // the parentheses keep an OR in the selection inside the id limit.
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = getDatabase().query(table(uri), projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor." + (uri.getPathSegments().size() < 2 ? "dir/" : "item/")
                + uri.getPathSegments().get(0);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = getDatabase().insert(table(uri), null, values);
        if (id < 0)
            return null;
        // The returned URI is rebuilt from the authority, the table segment and the new id,
        // whatever other segments the request had.
        Uri row = ContentUris.withAppendedId(Uri.withAppendedPath(
                Uri.parse("content://" + LauncherUris.AUTHORITY), uri.getPathSegments().get(0)), id);
        notifyChange(row);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = getDatabase().delete(table(uri), where(uri, selection), selectionArgs);
        // Observers are told only when at least one row changed.
        if (count > 0)
            notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
        if (count > 0)
            notifyChange(uri);
        return count;
    }
}
