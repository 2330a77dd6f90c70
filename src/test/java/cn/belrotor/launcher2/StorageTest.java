/*
 * Tests the launcher's saved state. It covers how the model fills and saves pages on a first
 * start, and how edits made through the item cache reach the provider and survive a reload by a
 * new model. It also checks how the locked-app provider matches rows by id and by selection, and
 * how icon configurations are kept in a separate table. Calls, addApp, find and rows are
 * package-level helpers that PackageTest shares: addApp installs an app before a load, Calls
 * records what the model binds, and find and rows read the outcome back.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.ui.ios.settings.SettingsHelper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /** No server: the start's initial data tasks fail, so no update runs without a launcher. */
    @BeforeClass
    public static void noServer() {
        System.setProperty("launcher.server", "http://127.0.0.1:1");
    }

    /**
     * Records every model callback. startBinding clears bound, so bound holds only the latest full
     * bind; removed and updated keep accumulating, and started and finished count binding passes.
     */
    static class Calls implements ModelCallbacks {
        final ArrayList<ItemInfo> bound = new ArrayList<ItemInfo>();
        final ArrayList<ItemInfo> removed = new ArrayList<ItemInfo>();
        final ArrayList<ItemInfo> updated = new ArrayList<ItemInfo>();
        int started, finished;

        public void startBinding() { started++; bound.clear(); }
        public void bindItems(ArrayList<ItemInfo> items) { bound.addAll(items); }
        public void finishBindingItems() { finished++; }
        public void bindItemsRemoved(ArrayList<ItemInfo> items) { removed.addAll(items); }
        public void bindItemsUpdated(ArrayList<ItemInfo> items) { updated.addAll(items); }
    }

    static void addApp(LauncherApplication app, String pkg) {
        // The activity is always pkg.Main, and it gets the MAIN and LAUNCHER filter that makes it
        // launchable.
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    /**
     * Returns the first item whose intent names a component in pkg, or null if none does. Items
     * whose intent has no component are skipped, but every item must have an intent.
     */
    static ItemInfo find(ArrayList<ItemInfo> items, String pkg) {
        for (ItemInfo item : items)
            if (item.getIntent().getComponent() != null
                    && item.getIntent().getComponent().getPackageName().equals(pkg))
                return item;
        return null;
    }

    /**
     * Counts launcher rows matching where and args, and a null where counts them all. The cursor
     * is closed before returning, so callers get only the number.
     */
    static int rows(ContentResolver resolver, String where, String... args) {
        Cursor c = resolver.query(LauncherUris.CONTENT_URI, null, where, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private LauncherApplication app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    @Test
    public void firstStartFillsPagesAndItemsAreSavedUpdatedDeletedAndReloaded() {
        // Installs exactly one page's worth of apps, so together with the launcher itself the
        // model has one item more than a page holds.
        for (int i = 0; i < Launcher.cellCountX * Launcher.cellCountY; i++)
            addApp(app, "com.example.app" + i);
        Calls calls = new Calls();
        app.getModel().setCallbacks(calls);
        app.getModel().startLoader();

        int count = Launcher.cellCountX * Launcher.cellCountY + 1; // with the launcher itself
        assertEquals(count, calls.bound.size());
        // Every bound item was saved with container -100 and a title.
        assertEquals(count, rows(resolver, "container=-100 AND title IS NOT NULL"));
        // That extra item is the only one on screen 1, in its first cell. For example, if the grid
        // were 4 by 4, 16 apps plus the launcher would make 17 items, and the 17th would start the
        // next page.
        assertEquals(1, rows(resolver, "screen=1 AND cellIndex=0"));

        AtomItemInfo kept = (AtomItemInfo) find(calls.bound, "com.example.app0");
        // The reload below reads Mail back, so this call also writes the new title to storage.
        kept.setTitle("Mail", true);
        ItemCache cache = ItemCache.getInstance(app);
        cache.removeItem(find(calls.bound, "com.example.app1"));
        // Removing through the cache deletes the row at once.
        assertEquals(count - 1, rows(resolver, null));
        FolderInfo folder = (FolderInfo) cache.createItemFromIntent(cache.newFolderIntent());
        folder.addItem((AtomItemInfo) find(calls.bound, "com.example.app2"));
        app.getModel().moveItemToScreen(app, folder, 1);
        // Exactly one row now names the folder as its container: the row of app2.
        assertEquals(1, rows(resolver, "container=?", String.valueOf(folder.getId())));

        Calls reloaded = new Calls();
        // A second model over the same provider loads the saved rows instead of filling pages
        // again, so the deleted app stays gone even though it is still installed.
        LauncherModel model = new LauncherModel(app, app.getSettingsHelper());
        model.setCallbacks(reloaded);
        model.startLoader();
        // There is one item per saved row: the delete took one away and the folder added one back.
        assertEquals(count, reloaded.bound.size());
        assertEquals("Mail", ((AtomItemInfo) find(reloaded.bound, "com.example.app0")).getTitle());
        assertEquals(null, find(reloaded.bound, "com.example.app1"));
        FolderInfo loadedFolder = (FolderInfo) cache.getFolderItems().get(0);
        assertEquals(1, loadedFolder.getScreen());
        assertEquals("com.example.app2", loadedFolder.getItem(0).getIntent().getComponent().getPackageName());
    }

    @Test
    public void providerRowsByIdAndLockedAppsBySelection() {
        ContentValues a = new ContentValues();
        a.put("pkgName", "com.example.bank");
        a.put("className", "com.example.bank.Main");
        // Keeps the uri of the first insert. The second, identical insert also succeeds, so the
        // table allows duplicate pairs.
        Uri row = resolver.insert(LockedAppUris.CONTENT_URI, a);
        resolver.insert(LockedAppUris.CONTENT_URI, a);
        String[] key = {"com.example.bank", "com.example.bank.Main"};
        Cursor c = resolver.query(LockedAppUris.CONTENT_URI, new String[] {"_id"},
                "pkgName=? AND className=?", key, null);
        assertEquals(2, c.getCount());
        c.close();

        // Deleting by row uri together with a selection affects only that row: 1 the first time, 0
        // once it is gone.
        assertEquals(1, resolver.delete(row, "pkgName=?", new String[] {"com.example.bank"}));
        assertEquals(0, resolver.delete(row, null, null));
        // Selection arguments are matched as literal values, so this text with quotes and SQL in
        // it matches nothing, and the table keeps its remaining row for the last delete.
        c = resolver.query(LockedAppUris.CONTENT_URI, null, "pkgName=?",
                new String[] {"com.example.bank'; DROP TABLE lockedapps; --"}, null);
        assertEquals(0, c.getCount());
        c.close();
        // Of the two inserts, only the duplicate is left.
        assertEquals(1, resolver.delete(LockedAppUris.CONTENT_URI, null, null));
    }

    @Test
    public void iconConfigsLiveInTheThemeTable() {
        ContentValues values = new ContentValues();
        values.put("intent", new Intent(Intent.ACTION_VIEW).toUri(0));
        // Inserts a launcher row; the icon config is stored under its id.
        long id = ContentUris.parseId(resolver.insert(LauncherUris.CONTENT_URI, values));
        SQLiteDatabase db = LauncherProvider.getDatabase();
        // The table name contains a space and double quotes, so the provider must quote it to
        // create the table and to find it.
        String table = "customicon_blue \"night\"";
        assertFalse(LauncherProvider.hasIconTable(db, table));
        assertTrue(LauncherProvider.createIconTable(db, table));
        assertTrue(LauncherProvider.hasIconTable(db, table));
        // The table name is global state used by every later save and restore, which is why it is
        // set back to customicon at the end.
        CustomIconTable.setTableName(table);
        AtomItemInfo item = new AtomItemInfo(new Intent(Intent.ACTION_VIEW));
        item.setId(id);
        IconConfig config = new IconConfig();
        config.iconPath = "/icons/a.png";
        config.style = 2;
        config.framed = true;
        // Saving twice under the same item id leaves one config: the restore sees the second path
        // and the framed flag carried over from the shared config object.
        new SettingsHelper(app, true).saveIconConfig(item, config);
        config.iconPath = "/icons/b.png";
        new SettingsHelper(app, true).saveIconConfig(item, config);

        AtomItemInfo restored = new AtomItemInfo(new Intent(Intent.ACTION_VIEW));
        restored.setId(id);
        new SettingsHelper(app, true).restoreIconConfig(restored);
        assertEquals("/icons/b.png", restored.getIconConfig().iconPath);
        assertTrue(restored.getIconConfig().framed);

        AtomItemInfo other = new AtomItemInfo(new Intent(Intent.ACTION_VIEW));
        other.setId(id);
        // A helper built with false restores nothing for the same id, so the config stays null.
        new SettingsHelper(app, false).restoreIconConfig(other);
        assertEquals(null, other.getIconConfig());
        CustomIconTable.setTableName("customicon");
    }
}
