/*
 * Gives access to the launcher's default preferences and stores each item's IconConfig in the
 * custom icon table through a ContentResolver. Saved configs also go into a map keyed by item id.
 * restoreIconConfig reloads the whole table into that map whenever dbInvalid is set. Table work
 * happens only when iconTableReady was true at construction. Otherwise configs live only on the
 * items.
 */
package cn.belrotor.launcher2.ui.ios.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.CustomIconTable;
import cn.belrotor.launcher2.IconConfig;

import java.util.HashMap;

/**
 * The launcher's settings: the preferences the settings screens write, and the items' icon
 * configs kept in the theme's custom icon table. The configs are cached by item id until
 * dbInvalid marks the cache stale.
 */
public class SettingsHelper {
    /**
     * Every constructor overwrites this, so the most recently created helper is the one
     * getInstance returns.
     */
    private static SettingsHelper instance;

    private final Context context;
    private final boolean iconTableReady;
    private final HashMap<Long, IconConfig> iconConfigs = new HashMap<Long, IconConfig>();
    /**
     * Starts true so the first restore loads the table; setting it again forces the next restore
     * to reload.
     */
    public boolean dbInvalid = true;

    public SettingsHelper(Context context, boolean iconTableReady) {
        this.context = context.getApplicationContext();
        this.iconTableReady = iconTableReady;
        instance = this;
    }

    public static SettingsHelper getInstance(Context context) {
        if (instance == null)
            new SettingsHelper(context, false);
        return instance;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void saveIconConfig(AtomItemInfo item, IconConfig config) {
        // The item gets the config even when it is not stored below.
        item.setIconConfig(config);
        // Items with id -1 are never written to the table or the map.
        if (!iconTableReady || item.getId() == -1L)
            return;
        ContentValues values = new ContentValues();
        values.put("itemId", item.getId());
        values.put("iconPath", config.iconPath);
        values.put("style", config.style);
        values.put("mode", config.mode);
        values.put("masked", config.masked);
        values.put("framed", config.framed);
        values.put("shadowed", config.shadowed);
        ContentResolver resolver = context.getContentResolver();
        String[] args = {String.valueOf(item.getId())};
        // An update that matched no row for this itemId falls back to an insert, leaving at most
        // one row per item from this path.
        if (resolver.update(CustomIconTable.getContentUri(), values, "itemId=?", args) == 0)
            resolver.insert(CustomIconTable.getContentUri(), values);
        synchronized (iconConfigs) {
            iconConfigs.put(item.getId(), config);
        }
    }

    public void restoreIconConfig(AtomItemInfo item) {
        if (!iconTableReady)
            return;
        synchronized (iconConfigs) {
            // The reload happens under the same lock as saves, so a save cannot slip in between
            // the clear and the refill.
            if (dbInvalid)
                loadIconConfigs();
            IconConfig config = iconConfigs.get(item.getId());
            // Items without a stored config keep the one they already have.
            if (config != null)
                item.setIconConfig(config);
        }
    }

    private void loadIconConfigs() {
        // The flag is cleared before the query, so a null cursor leaves an empty map that is not
        // retried until dbInvalid is set again.
        dbInvalid = false;
        iconConfigs.clear();
        Cursor c = context.getContentResolver().query(CustomIconTable.getContentUri(), null,
                null, null, null);
        if (c == null)
            return;
        while (c.moveToNext()) {
            IconConfig config = new IconConfig();
            config.iconPath = c.getString(c.getColumnIndex("iconPath"));
            config.style = c.getInt(c.getColumnIndex("style"));
            config.mode = c.getInt(c.getColumnIndex("mode"));
            config.masked = c.getInt(c.getColumnIndex("masked")) != 0;
            config.framed = c.getInt(c.getColumnIndex("framed")) != 0;
            config.shadowed = c.getInt(c.getColumnIndex("shadowed")) != 0;
            // Duplicate itemId rows overwrite each other, so the last row read wins.
            iconConfigs.put(c.getLong(c.getColumnIndex("itemId")), config);
        }
        c.close();
    }
}
