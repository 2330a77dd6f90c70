/*
 * Built-in folder item that replaces its label with the title from ItemResources after the
 * FolderInfo cursor restore, whenever that title is non-null. Icons come from FolderInfo
 * unchanged, and isBuiltIn is fixed at true and final.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;

import cn.belrotor.launcher2.cache.ItemCache;

/**
 * Folder item whose title comes from ItemResources.
 */
public class RalvotoHomeFolderInfo extends FolderInfo {

    public RalvotoHomeFolderInfo(ContentValues values) {
        super(values);
    }
    
    public RalvotoHomeFolderInfo(Intent intent) {
        super(intent);
    }


    /**
     * There is no hasCustomTitle check here, so any stored label is overwritten by a non-null
     * resource title.
     */
    public void loadTitle(LauncherApplication app) {
        String title = ItemResources.getTitle(app, this);
        if (title != null) {
            setLabel(title, false);
        }
    }

    @Override
    public void restoreFromCursor(LauncherApplication app, Cursor c, ContentValues values) {
        super.restoreFromCursor(app, c, values);
        loadTitle(app);
    }

    @Override
    public Bitmap getIcon(LauncherApplication app, ItemCache cache) {
        return super.getIcon(app, cache);
    }

    @Override
    public final boolean isBuiltIn() {
        return true;
    }

}
