/*
 * Tests the item model behind the home screen. ItemCache builds ItemInfo subclasses from intents
 * whose shortcut extra names the class. It writes them through the content provider, and a fresh
 * LauncherModel reloads them and walks them by traversal mode. Other tests cover parcelling of
 * every item type, click recording and click-rate maths on the framework clock, one-of-a-kind
 * custom items, and background icon loading. setUp clears static state and swaps in a new model;
 * tearDown puts the application's own model back.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.format.Time;

import cn.belrotor.launcher2.cache.CachedIconDrawable;
import cn.belrotor.launcher2.cache.ItemCache;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

    /**
     * Extra key holding the item's class name; createItemFromIntent picks the class from it and
     * applyShortcutType writes it.
     */
    static final String SHORTCUT = "mobi.ralvoto.launcher.shortcut";
    /**
     * Intents pointing at this component become calendar item types whatever shortcut class they
     * name, as the tests below show.
     */
    static final ComponentName CALENDAR =
            ComponentName.unflattenFromString("com.android.calendar/com.android.calendar.AllInOneActivity");

    private LauncherApplication app;
    private LauncherModel model;
    private ItemCache cache;

    /**
     * ItemCache and the click cleanup time are per process; each test is a new process. The
     * framework clock (which Time reads) is set to the wall clock.
     */
    @Before
    public void setUp() throws Exception {
        // Must run before anything calls now() or records a click, so both read the same aligned
        // clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
        // Nulling the singleton keeps this test's cache from holding another test's items.
        setStatic(ItemCache.class, "instance", null);
        // With lastCleanTime at zero, the first recordUserClick in a test performs the old-click
        // cleanup (see oldClicksAreCleaned...).
        setStatic(AtomItemInfo.class, "lastCleanTime", 0L);
        model = app.model;
        // The application's model is kept in a field so tearDown can restore it.
        app.model = new LauncherModel(app, app.getSettingsHelper());
        cache = app.getItemCache();
    }

    @After
    public void tearDown() throws Exception {
        app.model = model;
        // Cleared again so this test's cache does not carry over to the next one.
        setStatic(ItemCache.class, "instance", null);
    }

    /** The clock the framework's Time reads. */
    static long now() {
        Time time = new Time();
        time.setToNow();
        // toMillis(false) lets Time work out daylight saving instead of ignoring it.
        return time.toMillis(false);
    }

    static void setStatic(Class type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The first argument is null because the field is static; a non-static name would throw
        // here.
        field.set(null, value);
    }

    Intent appIntent(String pkg) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        // The activity and a MAIN/LAUNCHER filter are registered in the shadow package manager so
        // the intent resolves like an installed app's launcher entry.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn);
    }

    ItemInfo saved(Intent intent, int screen, int cell) {
        ItemInfo item = cache.createItemFromIntent(intent);
        // The item goes into container -100 at the given screen and cell; updateItemValues then
        // writes it so a reload finds it.
        item.setContainer(-100L);
        item.setScreen(screen);
        item.setCellIndex(cell);
        cache.updateItemValues(item, new ContentValues());
        return item;
    }

    ArrayList<ItemInfo> reload() {
        // A new model is needed so startLoader reads the database afresh into the cache; the
        // returned list is a copy, unaffected by later cache changes.
        app.model = new LauncherModel(app, app.getSettingsHelper());
        app.model.startLoader();
        return new ArrayList<ItemInfo>(cache.getAllItems());
    }

    static ItemInfo byTitle(ArrayList<ItemInfo> items, String title) {
        for (ItemInfo item : items) {
            if (title.equals(item.getTitle())) {
                return item;
            }
        }
        // No match gives null, so callers that dereference the result fail at once on a missing
        // item.
        return null;
    }

    @Test
    public void itemsKeepTheirSettingsThroughTheDatabaseAndAReload() {
        AtomItemInfo mail = (AtomItemInfo) saved(appIntent("com.example.mail"), 0, 0);
        mail.setTitle("Mail", true);
        mail.setCustomIconPath("/icons/mail.png");
        mail.setTaskbarOrder(app, 2);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://example.com"));
        web.putExtra(SHORTCUT, ShortcutInfo.class.getName());
        AtomItemInfo link = (AtomItemInfo) saved(web, 0, 1);
        link.setTitle("Web", true);
        FolderInfo folder = (FolderInfo) cache.createItemFromIntent(cache.newFolderIntent());
        folder.setContainer(-100L);
        folder.setCellIndex(2);
        folder.setTitle("Work");
        folder.markNew();
        folder.addItem(link);
        folder.setModified(true);
        // A non-negative id shows the folder was written to the database when marked new and
        // modified.
        assertTrue(folder.getId() >= 0);

        // Saved with no title; the reload below finds it under the title "Home".
        saved(new Intent(LauncherIntents.HOME_FOLDER_ACTION).putExtra(SHORTCUT,
                RalvotoHomeFolderInfo.class.getName()), 1, 0);

        ArrayList<ItemInfo> items = reload();
        // Four items come back: Mail, the Web link, the Work folder and the home folder.
        assertEquals(4, items.size());
        assertEquals(RalvotoHomeFolderInfo.class, byTitle(items, "Home").getClass());
        AtomItemInfo mail2 = (AtomItemInfo) byTitle(items, "Mail");
        assertEquals(AppItemInfo.class, mail2.getClass());
        assertEquals("/icons/mail.png", mail2.getCustomIconPath());
        assertEquals(2L, mail2.taskbarOrder);
        FolderInfo folder2 = (FolderInfo) byTitle(items, "Work");
        assertEquals(1, folder2.getItemCount());
        // The link is loaded as the folder's child, not as a loose item, and findFolderOf maps it
        // back to the same folder instance.
        assertSame(byTitle(items, "Web"), folder2.getItem(0));
        assertSame(folder2, cache.findFolderOf(folder2.getItem(0)));
        assertEquals(ShortcutInfo.class, folder2.getItem(0).getClass());

        cache.removeItem(folder2);
        // Removing the folder also removes its child, so 4 minus the folder and the link leaves 2.
        assertEquals(2, reload().size());
    }

    @Test
    public void everyItemTypeSurvivesAParcelAsItsOwnType() throws Exception {
        // Each type must have a public constructor taking an Intent and a public static CREATOR;
        // both are found by reflection below.
        Class[] types = {AppItemInfo.class, CalendarItemInfo.class, RalvotoToolItemInfo.class,
                ShortcutInfo.class, CalendarShortcutInfo.class, CustomShortcutInfo.class,
                CustomItemInfo.class, DockbarItemInfo.class, LauncherAppWidgetInfo.class};
        for (Class type : types) {
            ItemInfo item = (ItemInfo) type.getConstructor(Intent.class).newInstance(appIntent("com.example.p"));
            item.setId(7L);
            item.setScreen(2);
            item.setCellIndex(5);
            item.title = "Base";
            // Atom items get a display title ("Custom") that differs from the base title, so the
            // copy must keep both apart.
            if (item instanceof AtomItemInfo) {
                ((AtomItemInfo) item).setTitle("Custom", false);
                ((AtomItemInfo) item).customIconPath = "/a.png";
            }
            Parcel parcel = Parcel.obtain();
            item.writeToParcel(parcel, 0);
            // Writing leaves the position at the end, so it is rewound before reading.
            parcel.setDataPosition(0);
            Parcelable.Creator creator = (Parcelable.Creator) type.getField("CREATOR").get(null);
            ItemInfo copy = (ItemInfo) creator.createFromParcel(parcel);
            parcel.recycle();
            assertEquals(type, copy.getClass());
            assertEquals(7L, copy.getId());
            assertEquals(5, copy.getCellIndex());
            // filterEquals compares action, data, type, component and categories but ignores
            // extras.
            assertTrue(copy.getIntent().filterEquals(item.getIntent()));
            assertEquals(item.getTitle(), copy.getTitle());
            if (copy instanceof AtomItemInfo) {
                assertEquals("Base", ((AtomItemInfo) copy).getBaseTitle());
                assertEquals("/a.png", ((AtomItemInfo) copy).getCustomIconPath());
            }
        }
    }

    int clicks() {
        // Counts every row in the click table; the cursor is closed to release it.
        Cursor c = app.getContentResolver().query(ClickUris.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void clicksGiveAClickRatePerDaySinceTheItemWasAdded() {
        AtomItemInfo item = (AtomItemInfo) cache.createItemFromIntent(appIntent("com.example.game"));
        long now = now();
        // Added two days back: three clicks over two days gives 3 / 2 = 1.5 per day.
        item.addedTime = now - 2 * 86400000L;
        for (int i = 0; i < 3; i++) {
            AtomItemInfo.recordUserClick(app, item.getIntent(), now);
        }
        // A click on another intent must not count toward this item.
        AtomItemInfo.recordUserClick(app, appIntent("com.example.other"), now);
        assertEquals(1.5, item.getClickRate(app), 0.01);
        AtomItemInfo.recordUserClick(app, item.getIntent(), now);
        // getClickRate still reports 1.5 after a fourth click, while computeClickRate recounts: 4
        // / 2 = 2.0.
        assertEquals(1.5, item.getClickRate(app), 0.01);
        assertEquals(2.0, item.computeClickRate(app), 0.01);
    }

    @Test
    public void oldClicksAreCleanedOnTheFirstRecordOnlyThenNotFor36Days() {
        Intent intent = appIntent("com.example.game");
        long day = 86400000L;
        long now = now();
        // This is the first record since lastCleanTime was zeroed, so a cleanup runs and the
        // 40-day-old click is gone too.
        AtomItemInfo.recordUserClick(app, intent, now - 40 * day);
        assertEquals(0, clicks());
        // Cleanup is now not due for 36 days, so this old click stays along with the fresh one.
        AtomItemInfo.recordUserClick(app, intent, now - 40 * day);
        AtomItemInfo.recordUserClick(app, intent, now - 1000L);
        assertEquals(2, clicks());
        // With 20 days in milliseconds both rows stay, while 0 below removes every row.
        AtomItemInfo.cleanOldClicks(app, 20 * day);
        assertEquals(2, clicks());
        AtomItemInfo.cleanOldClicks(app, 0L);
        assertEquals(0, clicks());
    }

    static String typeOf(Intent intent) {
        // Reads the class name that applyShortcutType or createItemFromIntent wrote into the
        // intent.
        return intent.getStringExtra(SHORTCUT);
    }

    @Test
    public void shortcutTypesFollowTheItemTypeAndTheIntent() {
        Intent calendar = new Intent().setComponent(CALENDAR);
        // Item type 0: a calendar component gives CalendarItemInfo and a launcher intent gives
        // AppItemInfo.
        assertEquals(CalendarItemInfo.class.getName(), typeOf(ItemCache.applyShortcutType(app, calendar, 0, 1)));
        assertEquals(AppItemInfo.class.getName(),
                typeOf(ItemCache.applyShortcutType(app, appIntent("com.example.a"), 0, 1)));
        // Item type 1: calendar gives CalendarShortcutInfo, dial gives DockbarItemInfo, the search
        // action gives CustomItemInfo, anything else gives ShortcutInfo.
        assertEquals(CalendarShortcutInfo.class.getName(),
                typeOf(ItemCache.applyShortcutType(app, new Intent().setComponent(CALENDAR), 1, 1)));
        assertEquals(DockbarItemInfo.class.getName(),
                typeOf(ItemCache.applyShortcutType(app, new Intent(Intent.ACTION_DIAL), 1, 1)));
        assertEquals(CustomItemInfo.class.getName(), typeOf(ItemCache.applyShortcutType(app,
                new Intent(LauncherIntents.SEARCH_ITEM_ACTION), 1, 1)));
        Intent plain = ItemCache.applyShortcutType(app, new Intent(Intent.ACTION_VIEW), 1, 1);
        assertEquals(ShortcutInfo.class.getName(), typeOf(plain));
        // A plain shortcut is also flagged for a custom icon and given an "el_intent_key" extra.
        assertTrue(plain.getBooleanExtra("mobi.ralvoto.launcher.customicon", false));
        assertNotNull(plain.getStringExtra("el_intent_key"));

        // Item type 2 with a null intent still returns a new intent, typed as a folder; the home
        // action gives the home folder and other actions get no type.
        Intent folder = ItemCache.applyShortcutType(app, null, 2, 1);
        assertEquals(FolderInfo.class.getName(), typeOf(folder));
        assertEquals(RalvotoHomeFolderInfo.class.getName(), typeOf(ItemCache.applyShortcutType(app,
                new Intent(LauncherIntents.HOME_FOLDER_ACTION), 2, 1)));
        assertNull(typeOf(ItemCache.applyShortcutType(app, new Intent(Intent.ACTION_VIEW), 2, 1)));
        // Type 4 gives a widget; types 3 and -1 get no type.
        assertEquals(LauncherAppWidgetInfo.class.getName(), typeOf(ItemCache.applyShortcutType(app, new Intent(), 4, 1)));
        assertNull(typeOf(ItemCache.applyShortcutType(app, new Intent(), 3, 1)));
        // The same calendar intent that gives CalendarItemInfo with last argument 1 gets no type
        // with 18.
        assertNull(typeOf(ItemCache.applyShortcutType(app, new Intent().setComponent(CALENDAR), 0, 18)));
        assertNull(typeOf(ItemCache.applyShortcutType(app, new Intent(), -1, 1)));
    }

    @Test
    public void calendarComponentsOnlyMakeCalendarItemsAndUnknownTypesMakeNone() {
        Intent asShortcut = new Intent().setComponent(CALENDAR).putExtra(SHORTCUT, ShortcutInfo.class.getName());
        // The calendar component wins over the named class: ShortcutInfo becomes
        // CalendarShortcutInfo and FolderInfo becomes CalendarItemInfo.
        assertEquals(CalendarShortcutInfo.class, cache.createItemFromIntent(asShortcut).getClass());
        Intent asFolder = new Intent().setComponent(CALENDAR).putExtra(SHORTCUT, FolderInfo.class.getName());
        assertEquals(CalendarItemInfo.class, cache.createItemFromIntent(asFolder).getClass());
        Intent untyped = appIntent("com.example.b");
        assertEquals(AppItemInfo.class, cache.createItemFromIntent(untyped).getClass());
        // An untyped intent is typed in place: the AppItemInfo class name is written into the
        // caller's own intent.
        assertEquals(AppItemInfo.class.getName(), typeOf(untyped));
        // An unknown class name, or the skip action even with a valid class, gives null rather
        // than an item.
        assertNull(cache.createItemFromIntent(new Intent().putExtra(SHORTCUT, "com.example.Nothing")));
        assertNull(cache.createItemFromIntent(new Intent(LauncherIntents.SKIP_SHORTCUT_ACTION)
                .putExtra(SHORTCUT, ShortcutInfo.class.getName())));
    }

    @Test
    public void eachKindOfCustomItemExistsOnce() {
        Intent search = new Intent(LauncherIntents.SEARCH_ITEM_ACTION).putExtra(SHORTCUT, CustomItemInfo.class.getName());
        Intent hub = new Intent(LauncherIntents.HUB_ITEM_ACTION).putExtra(SHORTCUT, CustomItemInfo.class.getName());
        ItemInfo first = cache.createItemFromIntent(search);
        assertTrue(first.isCustomItem());
        // A second search item is refused while one is in the cache, but a hub item is a different
        // kind and is allowed.
        assertNull(cache.createItemFromIntent(new Intent(search)));
        ItemInfo hubItem = cache.createItemFromIntent(hub);
        assertNotNull(hubItem);
        // findCustomItemFor matches the action of a bare intent; an unrelated action finds
        // nothing.
        assertSame(first, cache.findCustomItemFor(new Intent(LauncherIntents.SEARCH_ITEM_ACTION)));
        assertSame(hubItem, cache.findCustomItemFor(new Intent(LauncherIntents.HUB_ITEM_ACTION)));
        assertNull(cache.findCustomItemFor(new Intent(Intent.ACTION_VIEW)));
        cache.removeItem(first);
        // Once the first search item is removed, a new one can be made.
        assertNotNull(cache.createItemFromIntent(new Intent(search)));
    }

    @Test
    public void traversalModesPickTheirItems() {
        // Setup: mail and link on screen 1, the tool item on screen 2, temp left unsaved in
        // container -200, and the folder on screen 1 holding inner.
        AtomItemInfo mail = (AtomItemInfo) saved(appIntent("com.example.mail"), 1, 0);
        Intent web = new Intent(Intent.ACTION_VIEW).putExtra(SHORTCUT, ShortcutInfo.class.getName());
        AtomItemInfo link = (AtomItemInfo) saved(web, 1, 1);
        ItemInfo tool = saved(appIntent("mobi.ralvoto.launcher6pro").putExtra(SHORTCUT,
                RalvotoToolItemInfo.class.getName()), 2, 0);
        AtomItemInfo temp = (AtomItemInfo) cache.createItemFromIntent(appIntent("com.example.temp"));
        temp.setContainer(-200L);
        FolderInfo folder = (FolderInfo) saved(cache.newFolderIntent(), 1, 2);
        AtomItemInfo inner = (AtomItemInfo) saved(appIntent("com.example.inner"), 0, 0);
        folder.addItem(inner);

        ArrayList apps = cache.traverseItems(TraversalMode.TRAVERSAL_ALL_APP, null, false, true);
        // Three app items, including the tool item and excluding the unsaved temp.
        assertEquals(3, apps.size());
        assertTrue(apps.contains(tool) && !apps.contains(temp));
        ArrayList system = cache.traverseItems(TraversalMode.TRAVERSAL_ALL_SYSTEM, null, false, true);
        // System mode keeps only the RalvotoToolItemInfo built on the launcher's own package.
        assertEquals(1, system.size());
        assertTrue(system.contains(tool));
        ArrayList shortcuts = cache.traverseItems(TraversalMode.TRAVERSAL_ALL_SHORTCUT, null, true, true);
        assertEquals(1, shortcuts.size());
        assertTrue(shortcuts.contains(link));
        // Assigned-page mode uses mail's screen. With the last flag true the folder counts as one
        // item (mail, link, folder).
        ArrayList page = cache.traverseItems(TraversalMode.TRAVERSAL_ASSIGNED_PAGE, mail, true, true);
        assertEquals(3, page.size());
        assertTrue(page.contains(folder));
        // With the last flag false the folder is opened and replaced by its content (mail, link,
        // inner), so the count is still 3.
        ArrayList opened = cache.traverseItems(TraversalMode.TRAVERSAL_ASSIGNED_PAGE, mail, true, false);
        assertEquals(3, opened.size());
        assertTrue(opened.contains(inner) && !opened.contains(folder));
        assertNull(cache.traverseItems(null, mail, true, true));
        // A null mode gives null, while traverseItemsFrom with nulls returns all six items.
        assertEquals(6, cache.traverseItemsFrom(null, null).size());
    }

    @Test
    public void iconsLoadInTheBackgroundOntoTheViewsThenComeFromTheMemoryCache() throws Exception {
        AtomItemInfo mail = (AtomItemInfo) saved(appIntent("com.example.mail"), 0, 0);
        BubbleTextView view = new BubbleTextView(app);
        view.setTag(mail);
        // The first refresh only starts a background load, so the view has no icon right after.
        cache.refreshViewFor(view, false);
        assertNull(view.getIconHolder());
        // Polls for up to 100 × 50 ms = 5 s, draining the main looper each time so the posted
        // result can reach the view.
        for (int i = 0; i < 100 && view.getIconHolder() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getIconHolder());
        assertFalse(view.getIconHolder() instanceof CachedIconDrawable);
        // A second refresh is served from the memory cache as a CachedIconDrawable.
        cache.refreshViewFor(view, false);
        assertTrue(view.getIconHolder() instanceof CachedIconDrawable);
        // The loaded icon is also stored under the item's id, where the model can read it.
        assertNotNull(app.getModel().loadIconById(mail.getId()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconsComeFromTheAppAndTheBuiltInThemeAndTheCalendarShowsTheDate() {
        // The Launcher activity is created before any icon is loaded; NATIVE graphics mode gives
        // bitmaps real pixels, so the comparison below means something.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).create().get();
        ItemCache itemCache = app.getItemCache();
        AtomItemInfo mail = (AtomItemInfo) itemCache.createItemFromIntent(appIntent("com.example.mail"));
        assertNotNull(itemCache.getIconDrawable(mail, true).getBitmap());
        Bitmap folderIcon = itemCache.getIcon(FolderInfo.class.getName());
        assertNotNull(folderIcon);

        CalendarItemInfo calendar = (CalendarItemInfo) itemCache.createItemFromIntent(new Intent().setComponent(CALENDAR));
        assertTrue(app.getThemeConfig().supportsCalendarIcon());
        Bitmap icon = calendar.getIcon(app, itemCache);
        // The calendar icon keeps the base image's size, but drawing the date must change more
        // pixels than one row's width.
        Bitmap base = app.loadIcon(2, null);
        assertEquals(base.getWidth(), icon.getWidth());
        int changed = 0;
        for (int x = 0; x < icon.getWidth(); x++) {
            for (int y = 0; y < icon.getHeight(); y++) {
                changed += icon.getPixel(x, y) != base.getPixel(x, y) ? 1 : 0;
            }
        }
        assertTrue(changed > icon.getWidth());
        assertFalse(launcher.isFinishing());
    }
}
