/*
 * Shortcut item that marks itself as user-customised. The Intent and ContentValues constructors
 * set the inherited custom flag to true. Icon loading, cursor restore and icon lookup go straight
 * to AtomItemInfo. Edit-state changes are dropped, and CREATOR hands this class to ItemCreator for
 * the Parcelable machinery.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.ItemCache;

/**
 * 可以由用户自定义进行更改信息的快捷方式
 */
public class CustomShortcutInfo extends AtomItemInfo {

    /**
     * This no-argument constructor leaves custom as the parent set it; only the other two
     * constructors set it to true.
     */
    CustomShortcutInfo() {
        super();
    }

    public CustomShortcutInfo(Intent intent) {
        super(intent);
        custom = true;
    }

    public CustomShortcutInfo(ContentValues values) {
        super(values);
        custom = true;
    }

    @Override
    public Bitmap loadIcon(LauncherApplication app, ItemCache cache) {
        return super.loadIcon(app, cache);
    }

    @Override
    public void restoreFromCursor(LauncherApplication app, Cursor c, ContentValues values) {
        super.restoreFromCursor(app, c, values);
    }

    @Override
    public Bitmap getIcon(LauncherApplication app, ItemCache cache) {
        return super.getIcon(app, cache);
    }

    @Override
    public void setEditable(boolean canBeEditable) {
        // Custom shortcuts ignore the editable state.
    }

    public static final Parcelable.Creator CREATOR = new ItemCreator(CustomShortcutInfo.class);
}
