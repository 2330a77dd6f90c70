/*
 * Creates the launcher's three base tables in a fresh launcher.db at schema version 1;
 * LauncherProvider.createIconTable makes the per-theme icon tables later, at run time.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens launcher.db and creates the items, clicks and locked apps tables. */
public class LauncherDatabaseHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "launcher.db";

    public LauncherDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names here must match the keys that items put into ContentValues, such as
        // appWidgetId, since rows are inserted from those values and read back by column name.
        db.execSQL("CREATE TABLE " + LauncherUris.TABLE + " (_id INTEGER PRIMARY KEY,"
                + " intent TEXT, container INTEGER, screen INTEGER, cellIndex INTEGER,"
                + " title TEXT, customTitle TEXT, customIconPath TEXT, iconType INTEGER,"
                + " icon BLOB, taskbarOrder INTEGER, addedTime INTEGER, appWidgetId INTEGER)");
        db.execSQL("CREATE TABLE " + ClickUris.TABLE + " (_id INTEGER PRIMARY KEY, "
                + ClickUris.INTENT + " TEXT, " + ClickUris.PACKAGE + " TEXT, "
                + ClickUris.CLICK_TIME + " INTEGER)");
        db.execSQL("CREATE TABLE " + LockedAppUris.TABLE
                + " (_id INTEGER PRIMARY KEY, pkgName TEXT, className TEXT)");
    }

    /**
     * With the version fixed at 1 there is no upgrade path, so this has no steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
