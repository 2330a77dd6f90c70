/*
 * Drives the Launcher activity under Robolectric. Before each test two apps are put into the
 * shadow package manager. start() sets the activity up and drains the main looper so the loader
 * binds their icons, and the tests then find those icons on workspace pages by component. Checks
 * cover the desktop grid, launching with click recording, folders shown as dialogs, the app lock
 * through LockScreenActivity results, the add menu for shortcuts and widgets, toast, about and
 * search, AppClassifier categories, and settings reread on each start.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import cn.belrotor.launcher2.util.DisplayUtil;
import mobi.ralvoto.launchercommon.appclassifier.AppClassifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    static final ComponentName MAIL = new ComponentName("org.example.mail", "org.example.mail.Main");
    /**
     * GAME's application declares CATEGORY_GAME and MAIL's declares none, which the classifier
     * test relies on.
     */
    static final ComponentName GAME = new ComponentName("org.example.game", "org.example.game.Main");

    private Context app;

    @Before
    public void installApps() {
        app = RuntimeEnvironment.getApplication();
        install(MAIL, ApplicationInfo.CATEGORY_UNDEFINED, 0);
        install(GAME, ApplicationInfo.CATEGORY_GAME, 0);
    }

    private void install(ComponentName cn, int category, int flags) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = cn.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = cn.getPackageName();
        info.applicationInfo.category = category;
        // The flags are ORed in so a package can be marked a game by flag alone, with no declared
        // category.
        info.applicationInfo.flags |= flags;
        pm.installPackage(info);
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN, LAUNCHER and DEFAULT filter makes the activity show up in launcher queries, so
        // the loader places it on a page.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(cn, filter);
    }

    private Launcher start() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // setup runs create through resume; idling runs the loader's posted work so icons are
        // bound before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private BubbleTextView iconOf(Launcher launcher, ComponentName cn) {
        Workspace workspace = launcher.getWorkspace();
        for (int s = 0; s < workspace.getChildCount(); s++) {
            CellLayout page = workspace.getScreenAt(s);
            for (int i = 0; i < page.getChildCount(); i++) {
                View v = page.getChildAt(i);
                if (v.getTag() instanceof ItemInfo
                        && cn.equals(((ItemInfo) v.getTag()).getIntent().getComponent())) {
                    return (BubbleTextView) v;
                }
            }
        }
        // No match gives null, so a missing icon fails as soon as a test uses it.
        return null;
    }

    private Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsBoundAppsOnDesktopPages() {
        Launcher launcher = start();
        CellLayout page = launcher.getWorkspace().getScreenAt(0);
        assertTrue(page instanceof DesktopLayout);
        assertTrue(page.getParent().getParent() instanceof DragLayer);
        BubbleTextView mail = iconOf(launcher, MAIL);
        BubbleTextView game = iconOf(launcher, GAME);
        // Both apps sit in the same row; the horizontal gap between them times cellCountX must fit
        // within the page width.
        assertEquals(mail.getTop(), game.getTop());
        int step = Math.abs(mail.getLeft() - game.getLeft());
        assertTrue(step > 0 && step * Launcher.cellCountX <= page.getWidth());
        assertEquals(Launcher.cellCountX, CellLayout.getCountX());
        // The grid holds 20 cells per page in total.
        assertEquals(20, Launcher.cellCountX * Launcher.cellCountY);
        assertTrue(Launcher.isWorkspaceVisible());
        assertFalse(Launcher.isRefreshing());
    }

    @Test
    public void tapLaunchesTheAppAndRecordsTheClick() {
        Launcher launcher = start();
        BubbleTextView mail = iconOf(launcher, MAIL);
        mail.performClick();
        Intent started = nextStarted(launcher);
        assertEquals(MAIL, started.getComponent());
        // Clicks are stored under the item intent's toUri(0) form, so the query matches exactly
        // that string.
        Cursor c = app.getContentResolver().query(ClickUris.CONTENT_URI, null, "intent=?",
                new String[] {((ItemInfo) mail.getTag()).getIntent().toUri(0)}, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void folderTapShowsItsItemsAndTheirTapsLaunch() {
        Launcher launcher = start();
        BubbleTextView mail = iconOf(launcher, MAIL);
        // The folder is built from the mail item and the game is added; handleItemClick opens it
        // as a dialog and hides the workspace.
        FolderInfo folder = FolderInfo.createFromItem(launcher, (AtomItemInfo) mail.getTag(), "Box");
        folder.addItem((AtomItemInfo) iconOf(launcher, GAME).getTag());
        launcher.handleItemClick(mail, folder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(folder.isOpened());
        assertFalse(Launcher.isWorkspaceVisible());
        ViewGroup grid = (ViewGroup) dialog.findViewById(android.R.id.content);
        // The grid is the content view's first child, and child 1 is the game because it was added
        // second.
        grid = (ViewGroup) grid.getChildAt(0);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).performClick();
        assertEquals(GAME, nextStarted(launcher).getComponent());
        dialog.dismiss();
        // Dismiss handling is posted to the looper, so it must run before the folder and workspace
        // state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(folder.isOpened());
        assertTrue(Launcher.isWorkspaceVisible());
    }

    private void lock(ComponentName cn) {
        ContentValues values = new ContentValues();
        // A locked app is stored as one row keyed by package and class name.
        values.put("pkgName", cn.getPackageName());
        values.put("className", cn.getClassName());
        app.getContentResolver().insert(LockedAppUris.CONTENT_URI, values);
    }

    private Intent unlock(Intent lockIntent, String password, boolean accepted) {
        // Builds a fresh lock screen from the lock intent, types the password and taps unlock;
        // finishing means it was accepted, and only then is the result intent read.
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, lockIntent)
                .setup().get();
        lock.passwordView.setText(password);
        lock.unlockButton.performClick();
        assertEquals(accepted, lock.isFinishing());
        return accepted ? shadowOf(lock).getResultIntent() : null;
    }

    @Test
    public void lockedAppOpensTheLockScreenAndStartsAfterUnlock() {
        lock(MAIL);
        Launcher launcher = start();
        iconOf(launcher, MAIL).performClick();
        Intent lockIntent = nextStarted(launcher);
        assertEquals(LockScreenActivity.class.getName(), lockIntent.getComponent().getClassName());
        // The first password entered is accepted.
        Intent result = unlock(lockIntent, "1234", true);
        // Handing the lock screen's result back to the launcher makes it start the app carried in
        // the result.
        shadowOf(launcher).receiveResult(lockIntent, Activity.RESULT_OK, result);
        assertEquals(MAIL, nextStarted(launcher).getComponent());
    }

    @Test
    public void lockRules() {
        lock(MAIL);
        Launcher launcher = start();
        Intent mail = ((ItemInfo) iconOf(launcher, MAIL).getTag()).getIntent();
        // Not locked: starts at once.
        launcher.launchChecked(((ItemInfo) iconOf(launcher, GAME).getTag()).getIntent());
        assertEquals(GAME, nextStarted(launcher).getComponent());
        // The first password sets it; a wrong one later is refused, the right one unlocks.
        launcher.launchChecked(mail);
        Intent lockIntent = nextStarted(launcher);
        unlock(lockIntent, "1234", true);
        // An empty and a wrong password keep the screen open; each call is a new activity, so the
        // password set by the first call outlives it.
        unlock(lockIntent, "", false);
        unlock(lockIntent, "9999", false);
        // The accepted result carries the app's intent under "appIntent".
        assertNotNull(unlock(lockIntent, "1234", true).getParcelableExtra("appIntent"));
        // A cancelled lock screen starts nothing.
        shadowOf(launcher).receiveResult(lockIntent, Activity.RESULT_CANCELED, new Intent());
        // RESULT_CANCELED starts nothing, so nothing is queued.
        assertNull(nextStarted(launcher));
        // With the switch off the lock is not asked.
        app.getSharedPreferences("home_settings", 0).edit().putBoolean("applock_switch", false)
                .commit();
        launcher.launchChecked(mail);
        assertEquals(MAIL, nextStarted(launcher).getComponent());
    }

    @Test
    public void addMenuPicksAShortcutThatBecomesAnItem() {
        Launcher launcher = start();
        // Two entries: shortcuts at position 0, and at position 1 an entry whose action tag is 1.
        AlertDialog dialog = launcher.showAddDialog();
        ListAdapter adapter = dialog.getListView().getAdapter();
        assertEquals(2, adapter.getCount());
        TextView first = (TextView) adapter.getView(0, null, dialog.getListView());
        assertEquals("Shortcuts", first.getText().toString());
        assertEquals(1, ((AddListItem) adapter.getItem(1)).actionTag);
        // Choosing shortcuts starts ACTION_PICK_ACTIVITY; the create-shortcut intent picked there
        // is then started for its own result.
        shadowOf(dialog).clickOnItem(0);
        Intent pick = nextStarted(launcher);
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(MAIL);
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, create);
        Intent createStarted = nextStarted(launcher);
        assertEquals(MAIL, createStarted.getComponent());
        Intent data = new Intent();
        data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW)
                .setClassName(GAME.getPackageName(), GAME.getClassName() + "Inbox"));
        data.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Inbox");
        // The result carries the target intent, a name and a 72 × 72 bitmap, which the launcher
        // turns into a desktop item.
        data.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888));
        shadowOf(launcher).receiveResult(createStarted, Activity.RESULT_OK, data);
        ComponentName inbox = new ComponentName(GAME.getPackageName(), GAME.getClassName() + "Inbox");
        ItemInfo item = (ItemInfo) iconOf(launcher, inbox).getTag();
        assertEquals("Inbox", item.getTitle());
        // a larger icon is stored at the icon size: the view shows it from the stored row
        assertEquals(DisplayUtil.getIconSize(), iconOf(launcher, inbox).getCachedBitmap().getWidth());
        // The stored row's intent text must contain the new component's short form.
        Cursor c = app.getContentResolver().query(LauncherUris.CONTENT_URI, new String[] {"intent"},
                "_id=?", new String[] {String.valueOf(item.getId())}, null);
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(0).contains(inbox.flattenToShortString()));
        c.close();
        // The widget entry allocates a widget id, starts APPWIDGET_PICK with it and shows the
        // widget page.
        shadowOf(launcher.showAddDialog()).clickOnItem(1);
        Intent widgetPick = nextStarted(launcher);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, widgetPick.getAction());
        assertTrue(widgetPick.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID));
        assertEquals(View.VISIBLE, launcher.findViewById(mobi.ralvoto.launcher6pro.R.id.widget_page)
                .getVisibility());
    }

    @Test
    public void toastAboutAndSearchIntentsDoWhatCallersExpect() {
        Launcher launcher = start();
        launcher.showToastThroughHandler("updated", 0);
        // The toast is posted through a handler, so the looper must run before it can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("updated", ShadowToast.getTextOfLatestToast());
        launcher.showAbout();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        about.findViewById(android.R.id.button1).performClick();
        assertFalse(about.isShowing());
        Intent web = new Intent(Intent.ACTION_VIEW);
        launcher.pendingSearchIntent = web;
        // startSearchIntent starts the given intent and clears the pending one.
        launcher.startSearchIntent(web);
        assertEquals(web, nextStarted(launcher));
        assertNull(launcher.pendingSearchIntent);
        launcher.launchSearchIntent(new Intent().setComponent(GAME));
        assertEquals(GAME, nextStarted(launcher).getComponent());
        View search = launcher.findViewById(mobi.ralvoto.launcher6pro.R.id.search_view);
        // onSearchRequested shows the search view and hides the workspace; back hides it again
        // without finishing the activity.
        assertTrue(launcher.onSearchRequested());
        assertEquals(View.VISIBLE, search.getVisibility());
        assertFalse(Launcher.isWorkspaceVisible());
        launcher.onBackPressed();
        assertEquals(View.GONE, search.getVisibility());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void appClassifierNamesDeclaredCategoriesOnly() {
        install(new ComponentName("org.example.old", "org.example.old.Main"),
                ApplicationInfo.CATEGORY_UNDEFINED, ApplicationInfo.FLAG_IS_GAME);
        AppClassifier classifier = AppClassifier.getInstance(app);
        String games = classifier.getCategory(GAME.getPackageName());
        assertNotNull(games);
        assertEquals(games, classifier.getCategory("org.example.old"));
        // An app with neither a declared category nor the flag, and a package that isn't
        // installed, both get null.
        assertNull(classifier.getCategory(MAIL.getPackageName()));
        assertNull(classifier.getCategory("org.example.missing"));
    }

    private android.content.SharedPreferences prefs() {
        return cn.belrotor.launcher2.ui.ios.settings.SettingsHelper.getInstance(app).getPreferences();
    }

    @Test
    public void settingsAreReadOnResume() {
        // commit writes before start, and each start rereads the setting, so the two starts see
        // opposite values.
        prefs().edit().putBoolean("auto_folder_name", false).commit();
        start();
        assertFalse(Launcher.isAutoFolderNameEnabled());
        prefs().edit().putBoolean("auto_folder_name", true).commit();
        start();
        assertTrue(Launcher.isAutoFolderNameEnabled());
    }
}
