/*
 * Connects the in-memory ItemCache to the items table and to the launcher UI. startLoader fills
 * the cache once from the provider, or from every launchable app when the table is empty, and then
 * binds it through ModelCallbacks. As ItemCache's listener it turns the cache's inserts, updates,
 * deletes and icon reads into ContentResolver calls. As a broadcast receiver it adds, removes or
 * redraws items when packages or the date change, placing new apps one past the last used desktop
 * cell.
 */
package cn.belrotor.launcher2;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.cache.ItemListener;
import cn.belrotor.launcher2.ui.ios.settings.SettingsHelper;
import cn.belrotor.launcher2.util.DisplayUtil;
import cn.belrotor.launcher2.util.LauncherLog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the saved items into ItemCache and binds them to the launcher; stores the items that
 * ItemCache saves, updates and deletes; follows package changes.
 */
public class LauncherModel extends BroadcastReceiver implements ItemListener {
    /**
     * Container value of items placed directly on a desktop page; an item inside a folder stores
     * the folder's id as its container instead.
     */
    static final long CONTAINER_DESKTOP = -100L;

    private final LauncherApplication app;
    private final SettingsHelper settingsHelper;
    private final ItemCache itemCache;
    private ModelCallbacks callbacks;
    private Context context;
    /**
     * Set after the first load, so later startLoader calls only rebind what is already cached.
     */
    private boolean loaded;

    public LauncherModel(LauncherApplication app, SettingsHelper settingsHelper) {
        this.app = app;
        this.settingsHelper = settingsHelper;
        this.context = app;
        itemCache = ItemCache.getInstance(app);
        itemCache.setListener(this);
    }

    public void setCallbacks(ModelCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ItemCache getItemCache() {
        return itemCache;
    }

    /** Loads the items once (on a first start the pages get the launchable apps), then binds them. */
    public void startLoader() {
        if (!loaded) {
            settingsHelper.dbInvalid = true;
            itemCache.clearAll();
            // When the table has no rows, every launchable app is saved from cell 0 on, because
            // the cache was just cleared and nextFreeCell starts at 0.
            if (!loadItems())
                addApps(queryLaunchables(null));
            loaded = true;
        }
        // Binding always runs startBinding, then all items as a new list copied from the cache,
        // then finishBindingItems; with no callbacks set the load still happens and binding waits
        // for the next call.
        if (callbacks != null) {
            callbacks.startBinding();
            callbacks.bindItems(new ArrayList<ItemInfo>(itemCache.getAllItems()));
            callbacks.finishBindingItems();
        }
    }

    private boolean loadItems() {
        ContentResolver resolver = app.getContentResolver();
        // folders (negative containers) load before the items they hold
        Cursor c = resolver.query(LauncherUris.CONTENT_URI, null, null, null,
                "container, screen, cellIndex");
        if (c == null)
            return false;
        // Taken before the loop, so a table whose rows all hold bad intents still counts as loaded
        // and does not trigger the first-start app fill.
        boolean any = c.getCount() > 0;
        // Maps each column name to its index; items read a field with
        // c.getInt(columns.getAsInteger(name)) and test containsKey for optional columns.
        ContentValues columns = new ContentValues();
        for (String name : c.getColumnNames())
            columns.put(name, c.getColumnIndex(name));
        int intentIndex = c.getColumnIndex("intent");
        while (c.moveToNext()) {
            try {
                Intent intent = Intent.parseUri(c.getString(intentIndex), 0);
                itemCache.addItemFromCursor(intent, c, columns);
            } catch (URISyntaxException e) {
                // A row whose intent text does not parse is logged by its first column, the _id,
                // and skipped; it stays in the table.
                LauncherLog.d("LauncherModel", "bad intent in row " + c.getLong(0));
            }
        }
        c.close();
        return any;
    }

    private List<ResolveInfo> queryLaunchables(String packageName) {
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        if (packageName != null)
            main.setPackage(packageName);
        return context.getPackageManager().queryIntentActivities(main, 0);
    }

    /** Puts each app in the next free cell after the items already on the pages and saves it. */
    private ArrayList<ItemInfo> addApps(List<ResolveInfo> apps) {
        ArrayList<ItemInfo> added = new ArrayList<ItemInfo>();
        // Computed once and then advanced by each place call, so the apps fill consecutive cells
        // after the last desktop item.
        int next = nextFreeCell();
        for (ResolveInfo info : apps) {
            ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("mobi.ralvoto.launcher.shortcut", AppItemInfo.class.getName());
            ItemInfo item = itemCache.createItemFromIntent(intent);
            // An app that the cache does not turn into an item is skipped without using up a cell,
            // because next advances only in the place call.
            if (item == null)
                continue;
            item.setLabel(itemCache.getLabel(info), false);
            place(item, next++, added);
        }
        return added;
    }

    /** Saves a new item on the desktop at the given cell counted over all pages. */
    private void place(ItemInfo item, int cell, ArrayList<ItemInfo> added) {
        // cell counts across all pages: with a 4 by 5 grid (20 cells), cell 23 goes to screen 1,
        // cellIndex 3.
        int cells = Launcher.cellCountX * Launcher.cellCountY;
        item.setContainer(CONTAINER_DESKTOP);
        item.setScreen(cell / cells);
        item.setCellIndex(cell % cells);
        // Writes the row from the item's own values and sets the item's id from the new row, so
        // later updates and deletes can find it by id.
        insertItem(item, new ContentValues(), 0L);
        if (added != null)
            added.add(item);
    }

    private int nextFreeCell() {
        int cells = Launcher.cellCountX * Launcher.cellCountY;
        // Returns one past the highest used desktop cell, not the first gap: with 20 cells per
        // page, items at screen 0 cell 5 and screen 1 cell 2 give max(6, 23) = 23. Only desktop
        // items count, and an empty desktop gives 0.
        int next = 0;
        for (Object o : itemCache.getAllItems()) {
            ItemInfo item = (ItemInfo) o;
            if (item.getContainer() == CONTAINER_DESKTOP)
                next = Math.max(next, item.getScreen() * cells + item.getCellIndex() + 1);
        }
        return next;
    }

    private ArrayList<ItemInfo> itemsOfPackage(String packageName) {
        ArrayList<ItemInfo> found = new ArrayList<ItemInfo>();
        for (Object o : itemCache.getAllItems()) {
            ItemInfo item = (ItemInfo) o;
            Intent intent = item.getIntent();
            ComponentName cn = intent == null ? null : intent.getComponent();
            // Items whose intent or component is null never match; the package name must be equal.
            if (cn != null && cn.getPackageName().equals(packageName))
                found.add(item);
        }
        return found;
    }

    /**
     * Package broadcasts carry the package name as the scheme-specific part of the data URI.
     * During an app update the system sends REMOVED and ADDED with EXTRA_REPLACING set; the
     * removal is ignored so the items survive, and the ADDED falls through to the refresh branch.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        String pkg = data == null ? null : data.getSchemeSpecificPart();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && pkg != null && !replacing) {
            ArrayList<ItemInfo> added = addApps(queryLaunchables(pkg));
            if (callbacks != null && !added.isEmpty())
                callbacks.bindItems(added);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && pkg != null && !replacing) {
            ArrayList<ItemInfo> removed = itemsOfPackage(pkg);
            for (ItemInfo item : removed)
                itemCache.removeItem(item);
            if (callbacks != null && !removed.isEmpty())
                callbacks.bindItemsRemoved(removed);
        } else if ((Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || Intent.ACTION_PACKAGE_ADDED.equals(action)) && pkg != null) {
            // Reached for CHANGED, and for ADDED only when it is an update, because the first
            // branch took a plain ADDED; the package's items get their icons redrawn.
            updateItems(itemsOfPackage(pkg));
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
            String[] pkgs = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
            if (pkgs != null)
                for (String p : pkgs)
                    items.addAll(itemsOfPackage(p));
            updateItems(items);
        } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
            // On a date change every calendar item, of either calendar class, goes through the
            // same redraw.
            ArrayList<ItemInfo> calendars = new ArrayList<ItemInfo>();
            for (Object o : itemCache.getAllItems())
                if (o instanceof CalendarItemInfo || o instanceof CalendarShortcutInfo)
                    calendars.add((ItemInfo) o);
            updateItems(calendars);
        }
    }

    /** Redraws the items' icons and tells the launcher. */
    private void updateItems(ArrayList<ItemInfo> items) {
        for (ItemInfo item : items)
            itemCache.saveItem(item, true, true);
        // No callback for an empty list, so a broadcast that touches no item never reaches the
        // launcher.
        if (callbacks != null && !items.isEmpty())
            callbacks.bindItemsUpdated(items);
    }

    /** Stores the item's place on a desktop page; a folder also stores its items in it. */
    public void moveItemToScreen(Context context, ItemInfo item, int screen) {
        // The item's cellIndex is kept; only container and screen change before the three columns
        // are saved.
        item.setContainer(CONTAINER_DESKTOP);
        item.setScreen(screen);
        savePosition(item);
        if (item instanceof FolderInfo) {
            FolderInfo folder = (FolderInfo) item;
            for (int i = 0; i < folder.getItemCount(); i++) {
                ItemInfo child = folder.getItem(i);
                // Each child gets the folder's id as container and has its unchanged screen and
                // cellIndex saved, which keeps it tied to the folder row that deleteItem also
                // matches by container.
                child.setContainer(folder.getId());
                savePosition(child);
            }
        }
    }

    private void savePosition(ItemInfo item) {
        ContentValues values = new ContentValues();
        values.put("container", item.getContainer());
        values.put("screen", item.getScreen());
        values.put("cellIndex", item.getCellIndex());
        itemCache.updateItemValues(item, values);
    }

    /** Puts a shortcut from the add menu in the next free desktop cell and saves it. */
    public ItemInfo addShortcut(Intent intent, String title, Bitmap icon) {
        // The extra is set on the caller's own intent, so the intent passed in is changed.
        intent.putExtra("mobi.ralvoto.launcher.shortcut", ShortcutInfo.class.getName());
        ItemInfo item = itemCache.createItemFromIntent(intent);
        // Returns null, saving nothing, when the cache does not build an AtomItemInfo from the
        // intent.
        if (!(item instanceof AtomItemInfo))
            return null;
        item.setLabel(title, false);
        place(item, nextFreeCell(), null);
        // The icon is saved after place, once the item has its row id, and is first scaled to the
        // square icon size from DisplayUtil.
        if (icon != null)
            itemCache.saveIcon((AtomItemInfo) item,
                    ItemCache.scaleBitmap(icon, DisplayUtil.getIconSize(), DisplayUtil.getIconSize()));
        return item;
    }

    // ItemListener: ItemCache's writes go to the provider.

    /** The row holds all of the item's values (its own container among them), then the given ones. */
    @Override
    public void insertItem(ItemInfo item, ContentValues values, long container) {
        ContentValues all = new ContentValues();
        item.fillContentValues(all);
        // The given values are put last, so on a shared key they replace the item's own value;
        // place passes an empty set.
        all.putAll(values);
        Uri uri = app.getContentResolver().insert(LauncherUris.CONTENT_URI, all);
        if (uri != null)
            item.setId(ContentUris.parseId(uri));
    }

    @Override
    public void updateItem(ItemInfo item, ContentValues values) {
        app.getContentResolver().update(ContentUris.withAppendedId(LauncherUris.CONTENT_URI,
                item.getId()), values, null, null);
    }

    @Override
    public void deleteItem(LauncherApplication app, ItemInfo item) {
        // Deletes the item's own row and every row whose container equals its id, so removing a
        // folder also removes the items saved inside it.
        String id = String.valueOf(item.getId());
        app.getContentResolver().delete(LauncherUris.CONTENT_URI, "_id=? OR container=?",
                new String[] {id, id});
    }

    @Override
    public Bitmap loadIcon(Cursor c, int columnIndex) {
        byte[] data = c.isNull(columnIndex) ? null : c.getBlob(columnIndex);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Override
    public Bitmap loadIconById(long id) {
        Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(
                LauncherUris.CONTENT_URI, id), new String[] {"icon"}, null, null, null);
        if (c == null)
            return null;
        // Index 0 is the icon column, the only one asked for; a missing row gives null.
        Bitmap bitmap = c.moveToFirst() ? loadIcon(c, 0) : null;
        c.close();
        return bitmap;
    }

    /** ItemCache puts loaded icons on the views and saves them through saveIcon itself. */
    @Override
    public void onIconLoaded(IconDrawable drawable) {
    }

    @Override
    public boolean shouldSkip(Intent intent, Class itemClass) {
        // Only app items are ever skipped, and only when their intent no longer resolves to an
        // activity; other item kinds always load.
        return itemClass == AppItemInfo.class
                && app.getPackageManager().resolveActivity(intent, 0) == null;
    }
}
