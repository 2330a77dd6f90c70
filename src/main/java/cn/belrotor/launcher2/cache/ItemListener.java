/*
 * Collects the calls through which the cache package reads item icons from a cursor or by id, and
 * inserts, updates and deletes items. It also receives the checks that decide whether an intent is
 * built as an item of a given class, and icons that have finished loading. The insert delay lets a
 * write wait instead of happening at once.
 */
package cn.belrotor.launcher2.cache;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;

import cn.belrotor.launcher2.IconDrawable;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherApplication;

/**
 * Storage side of the items: the model implements it so item changes reach the database.
 */
public interface ItemListener {

    /** True when no item should be built for the intent as the given class. */
    boolean shouldSkip(Intent intent, Class itemClass);

    /** The icon stored in the cursor's column, or null. */
    Bitmap loadIcon(Cursor cursor, int columnIndex);

    /** The icon stored for the saved item with the id, or null. */
    Bitmap loadIconById(long id);

    /** Inserts an unsaved item; the write may wait up to delay ms. */
    void insertItem(ItemInfo item, ContentValues values, long delay);

    /**
     * Writes the given column values for an item.
     */
    void updateItem(ItemInfo item, ContentValues values);

    /**
     * Takes the application so the deletion can reach app-wide state along with the item.
     */
    void deleteItem(LauncherApplication app, ItemInfo item);

    void onIconLoaded(IconDrawable drawable);
}
