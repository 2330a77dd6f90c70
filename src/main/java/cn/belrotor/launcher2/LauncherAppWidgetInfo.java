/*
 * Holds a widget item's app widget id next to the common ItemInfo state, and carries it along each
 * path the item's data takes: database values, cursor restore and parcels. Each override calls the
 * super method first and then handles this one extra field, so the parcel read must keep the same
 * order as the write.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A widget on the widget page, stored with its app widget id.
 */
public class LauncherAppWidgetInfo extends ItemInfo {

    public static final Parcelable.Creator CREATOR = new ItemCreator(LauncherAppWidgetInfo.class);

    /**
     * Stays -1 until setAppWidgetId is called; a cursor without an appWidgetId column leaves it
     * unchanged on restore.
     */
    private int appWidgetId = -1;

    LauncherAppWidgetInfo() {
        super();
    }

    public LauncherAppWidgetInfo(Intent intent) {
        super(intent);
    }

    public LauncherAppWidgetInfo(ContentValues values) {
        super(values);
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    @Override
    void putItemValues(ContentValues values, long container, int screen, int cellIndex) {
        super.putItemValues(values, container, screen, cellIndex);
        values.put("appWidgetId", appWidgetId);
    }

    @Override
    public void restoreFromCursor(LauncherApplication app, Cursor c, ContentValues values) {
        super.restoreFromCursor(app, c, values);
        if (values.containsKey("appWidgetId")) {
            // values maps a column name to its index in c, so this reads the int in that column.
            appWidgetId = c.getInt(values.getAsInteger("appWidgetId"));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(appWidgetId);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        appWidgetId = source.readInt();
    }
}
