/*
 * Robolectric tests of the home screen workspace. start() registers numbered launchable packages
 * on the shadow package manager, builds the Launcher, and keeps its Workspace and the parent
 * DragLayer. Tests find icons by page and cell index and compute touch points as fractions of a
 * cell mapped into DragLayer coordinates. They dispatch down, move and up through the DragLayer
 * with a shared down time, idling the main looper so long-press, hover and page-settle delays can
 * pass. Results are checked against CellLayout children, the DragController singleton and each
 * item's row fetched by its id.
 */
package cn.belrotor.launcher2;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import mobi.ralvoto.launcher6pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pages, icons, drag and drop and folders of the home screen, driven by touches. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {
    private Context app;
    private ActivityController<Launcher> controller;
    private Workspace workspace;
    private DragLayer layer;
    /**
     * Set on each ACTION_DOWN and reused for the following moves and up, so all of them belong to
     * that gesture.
     */
    private long downTime;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Installs count apps (the second one a game) and starts the launcher. */
    private void start(int count) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (int i = 0; i < count; i++) {
            // Packages are numbered a00, a01 and so on in order; the label equals the package
            // name, which is why icon text is compared to the package.
            ComponentName cn = new ComponentName(String.format("org.example.a%02d", i), "Main");
            PackageInfo info = new PackageInfo();
            info.packageName = cn.getPackageName();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = cn.getPackageName();
            info.applicationInfo.nonLocalizedLabel = cn.getPackageName();
            // Only app 1 is a game; the folder test relies on this to expect the folder name
            // "Games".
            info.applicationInfo.category = i == 1 ? ApplicationInfo.CATEGORY_GAME
                    : ApplicationInfo.CATEGORY_UNDEFINED;
            pm.installPackage(info);
            pm.addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // A MAIN/LAUNCHER filter is added so each activity shows up as a launchable app.
            pm.addIntentFilterForActivity(cn, filter);
        }
        controller = Robolectric.buildActivity(Launcher.class).setup();
        idle(0);
        workspace = controller.get().getWorkspace();
        // Touches are dispatched to the Workspace's parent, the DragLayer, so they take the same
        // path as real input.
        layer = (DragLayer) workspace.getParent();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private CellLayout page(int index) {
        return workspace.getScreenAt(index);
    }

    private View icon(int page, int cell) {
        return page(page).getChildAtCell(cell);
    }

    /** A point in the DragLayer at fractions fx, fy across cell of page (shown page only). */
    private int[] at(int page, int cell, float fx, float fy) {
        CellLayout screen = page(page);
        // Works on a copy, so adding the offsets leaves the array the page returned untouched.
        int[] c = screen.getCellCoords(cell).clone();
        // fx and fy are fractions of the child size; for example, 0.9 of an 80 px child lands 72
        // px right of the cell's left edge.
        int[] xy = {c[0] + (int) (screen.mChildWidth * fx), c[1] + (int) (screen.mChildHeight * fy)};
        // Converts the page-relative point in place into DragLayer coordinates, which is where
        // touch() dispatches.
        DragController.getInstance().mapCoordinates(screen, xy);
        return xy;
    }

    private void touch(int action, int[] xy) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent ev = MotionEvent.obtain(downTime, now, action, xy[0], xy[1], 0);
        layer.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** Holds a touch on from until the icon is picked up, then moves it to the given points. */
    private void pickUpAndMove(int[] from, int[]... path) {
        touch(MotionEvent.ACTION_DOWN, from);
        // 600 ms outlasts the long-press delay, so the icon must be picked up by then; path[0] is
        // sent once more than the other points before the loop, and no up is sent.
        idle(600);
        assertTrue(DragController.getInstance().isDragging());
        touch(MotionEvent.ACTION_MOVE, path[0]);
        for (int[] xy : path) {
            touch(MotionEvent.ACTION_MOVE, xy);
        }
    }

    private void drop(int[] xy) {
        touch(MotionEvent.ACTION_UP, xy);
        // The 400 ms idle lets the drop finish before checking that dragging has ended.
        idle(400);
        assertFalse(DragController.getInstance().isDragging());
    }

    /** The icon of installed app i on page 0 (the host may list other apps too). */
    private View appIcon(int i) {
        String pkg = String.format("org.example.a%02d", i);
        for (int cell = 0; cell < page(0).getItemCount(); cell++) {
            if (pkg.equals(item(icon(0, cell)).getIntent().getComponent().getPackageName())) {
                return icon(0, cell);
            }
        }
        return null;
    }

    private ItemInfo item(View view) {
        return (ItemInfo) view.getTag();
    }

    /** The stored row of item: container, screen, cellIndex, title. */
    private Object[] row(ItemInfo item) {
        // Screen and cellIndex are read with getInt, so the boxed Integers compare equal to the
        // int arguments in assertStored.
        Cursor c = app.getContentResolver().query(
                ContentUris.withAppendedId(LauncherUris.CONTENT_URI, item.getId()),
                new String[] {"container", "screen", "cellIndex", "title"}, null, null, null);
        assertTrue(c.moveToFirst());
        Object[] row = {c.getLong(0), c.getInt(1), c.getInt(2), c.getString(3)};
        c.close();
        return row;
    }

    private void assertStored(View view, int screen, int cell) {
        Object[] row = row(item(view));
        assertEquals(screen, row[1]);
        assertEquals(cell, row[2]);
    }

    @Test
    public void startShowsIconsOnGridPages() {
        // 21 apps fill page 0 with 20 icons and spill onto page 1, giving two pages.
        start(21);
        assertEquals(2, workspace.getChildCount());
        assertTrue(page(0) instanceof DesktopLayout);
        assertEquals(20, page(0).getItemCount());
        assertTrue(page(1).getItemCount() > 0);
        View icon = icon(0, 5);
        assertTrue(icon instanceof BubbleTextView);
        assertEquals(5, item(icon).getCellIndex());
        assertEquals(item(icon).getIntent().getComponent().getPackageName(),
                ((BubbleTextView) icon).getText().toString());
        // Cell 5 is expected at the coordinates of index cellCountX + 1, the second column of the
        // second row in a row-major grid, so this holds only while that index is 5.
        int[] cell = page(0).getCellCoords(Launcher.cellCountX + 1);
        assertEquals(cell[0], icon.getLeft());
        assertEquals(cell[1], icon.getTop());
        assertTrue(icon.getWidth() > 0);
    }

    @Test
    public void swipeFlipsThePageInsteadOfPickingUpTheIcon() {
        start(21);
        int[] xy = at(0, 3, 0.5f, 0.5f);
        touch(MotionEvent.ACTION_DOWN, xy);
        // Twelve 20 px moves (240 px left) arrive before the long-press delay, so the gesture
        // becomes a page swipe: no drag starts, the workspace settles on page 1, and the icon
        // stays visible.
        for (int i = 0; i < 12; i++) {
            xy[0] -= 20;
            touch(MotionEvent.ACTION_MOVE, xy);
        }
        idle(600);
        assertFalse(DragController.getInstance().isDragging());
        touch(MotionEvent.ACTION_UP, xy);
        idle(400);
        assertEquals(1, workspace.getCurrentPage());
        assertEquals(View.VISIBLE, icon(0, 3).getVisibility());
    }

    @Test
    public void dragReordersThePageAndSavesIt() {
        start(4);
        View a = icon(0, 0);
        View b = icon(0, 1);
        // A point 0.9 across cell 2 is in that icon's far part, so the held icon swaps past it;
        // dropping there leaves a at cell 2, with b shifted down to cell 0.
        int[] target = at(0, 2, 0.9f, 0.5f);
        pickUpAndMove(at(0, 0, 0.5f, 0.5f), target);
        drop(target);
        assertSame(b, icon(0, 0));
        assertSame(a, icon(0, 2));
        assertEquals(View.VISIBLE, a.getVisibility());
        assertStored(a, 0, 2);
        assertStored(b, 0, 0);
    }

    @Test
    public void dragHintsAndTargetCell() {
        start(4);
        View a = icon(0, 0);
        // The near quarter of the next icon does not swap, its far quarter does.
        pickUpAndMove(at(0, 0, 0.5f, 0.5f), at(0, 1, 0.1f, 0.5f));
        assertSame(a, icon(0, 0));
        // Moving into the far part of icon 1 swaps a into cell 1 while the drag is still held.
        touch(MotionEvent.ACTION_MOVE, at(0, 1, 0.9f, 0.5f));
        assertSame(a, icon(0, 1));
        // An empty cell past the last icon is the last place.
        int last = page(0).getItemCount() - 1;
        // last + 2 is an empty cell beyond the packed icons; the drop still lands on index last,
        // so no gap is left.
        int[] empty = at(0, last + 2, 0.5f, 0.5f);
        touch(MotionEvent.ACTION_MOVE, empty);
        drop(empty);
        assertSame(a, icon(0, last));
        assertStored(a, 0, last);
    }

    /** Drags icon from onto the centre of icon to, waits until the merge is ready and drops. */
    private void dropOnto(View from, int to) {
        // Waits HOVER_TIME plus a margin while held over the target, then sends one more move at
        // the same point before the drop.
        int[] target = at(0, to, 0.5f, 0.5f);
        pickUpAndMove(at(0, page(0).indexOfView(from), 0.5f, 0.5f), target);
        idle(BubbleTextView.HOVER_TIME + 100);
        touch(MotionEvent.ACTION_MOVE, target);
        drop(target);
    }

    @Test
    public void iconDroppedOnIconMakesANamedFolderAndSavesIt() {
        start(3);
        View mail = appIcon(0);
        View game = appIcon(1);
        int count = page(0).getItemCount();
        // Dropping mail (app 0) onto the game (app 1) turns the game's view into the folder's
        // icon. The page loses one item, a dialog appears, and mail's row takes the folder's id as
        // its container.
        dropOnto(mail, page(0).indexOfView(game));
        assertEquals(count - 1, page(0).getItemCount());
        FolderInfo folder = (FolderInfo) item(game);
        assertEquals(2, folder.getItemCount());
        assertEquals("Games", folder.getTitle());
        assertEquals("Games", ((BubbleTextView) game).getText().toString());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals("Games", row(folder)[3]);
        assertEquals(folder.getId(), row(item(mail))[0]);
        assertStored(game, 0, page(0).indexOfView(game));
    }

    @Test
    public void folderNameStaysDefaultWithAutoNamesOff() {
        // Committed before start(), so the launcher reads the setting when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("auto_folder_name", false).commit();
        start(3);
        View game = icon(0, 1);
        dropOnto(icon(0, 0), 1);
        assertEquals(app.getString(R.string.default_folder_name), item(game).getTitle());
    }

    @Test
    public void iconDroppedOnFolderJoinsItUntilItIsFull() {
        start(16);
        // After the first fold, icon 0 leaves the page and the folder shifts to index 0, so the
        // new icon(0, 1) is the third app and is dropped onto index 0.
        View folderIcon = icon(0, 1);
        dropOnto(icon(0, 0), 1);
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
        FolderInfo folder = (FolderInfo) item(folderIcon);
        View third = icon(0, 1);
        dropOnto(third, 0);
        assertEquals(3, folder.getItemCount());
        assertEquals(-1, page(0).indexOfView(third));
        assertEquals(folder.getId(), row(item(third))[0]);
        // A full folder takes no more.
        while (folder.getItemCount() < FolderInfo.MAX_ITEMS) {
            folder.addItem((AtomItemInfo) item(icon(0, page(0).getItemCount() - 1)));
        }
        View last = icon(0, 1);
        dropOnto(last, 0);
        assertEquals(FolderInfo.MAX_ITEMS, folder.getItemCount());
        assertSame(last, icon(0, 1));
        assertFalse(((BubbleTextView) folderIcon).isDropTargetActive());
    }

    @Test
    public void iconMovedOntoAFullPagePushesItsLastIconToTheNextPage() {
        start(21);
        View moved = icon(1, 0);
        View pushed = icon(0, 19);
        workspace.snapToPage(1);
        idle(400);
        // Page 0 already holds 20 icons. Holding at x = 2, the left edge of page 1, flips to page
        // 0, where the moved icon takes cell 19 and the displaced icon becomes the page's pending
        // view.
        pickUpAndMove(at(1, 0, 0.5f, 0.5f), new int[] {2, at(1, 0, 0, 0.5f)[1]});
        assertEquals(0, workspace.getCurrentPage());
        assertSame(moved, icon(0, 19));
        assertSame(pushed, page(0).getPendingView());
        // GardenHandler focuses the held icon once the page has settled.
        idle(400);
        assertTrue(pushed.isFocused());
        int[] own = at(0, 19, 0.5f, 0.5f);
        touch(MotionEvent.ACTION_MOVE, own);
        drop(own);
        assertNull(page(0).getPendingView());
        assertSame(pushed, icon(1, 0));
        assertStored(moved, 0, 19);
        assertStored(pushed, 1, 0);
        // The page that took it is highlighted until a touch on empty space.
        assertTrue(page(1).mHighlight);
        workspace.snapToPage(1);
        idle(400);
        touch(MotionEvent.ACTION_DOWN, at(1, 5, 0.5f, 0.5f));
        touch(MotionEvent.ACTION_UP, at(1, 5, 0.5f, 0.5f));
        assertFalse(page(1).mHighlight);
    }

    @Test
    public void secondIconPushedOutOfAPageSendsTheHeldOneOn() {
        start(21);
        View first = icon(0, 19);
        View second = icon(0, 18);
        // Moves two icons into the full page through addItemToScreen; the second push makes icon
        // 18 the pending view and sends the previously held icon on to page 1.
        for (int i = 0; i < 2; i++) {
            View moved = icon(1, 0);
            page(1).removeCell(moved);
            workspace.addItemToScreen(moved, 0);
        }
        assertSame(second, page(0).getPendingView());
        assertSame(page(1), first.getParent());
    }

    @Test
    public void heldIconIsNotFocusedWhileTheWorkspaceIsHidden() {
        start(21);
        workspace.snapToPage(1);
        idle(400);
        View pushed = icon(0, 19);
        pickUpAndMove(at(1, 0, 0.5f, 0.5f), new int[] {2, at(1, 0, 0, 0.5f)[1]});
        // Pausing before the 400 ms settle means the held icon never receives focus.
        controller.pause();
        idle(400);
        assertFalse(pushed.isFocused());
    }

    @Test
    public void rightEdgeOpensANewPageUnlessTheIconIsAlone() {
        start(2);
        int y = at(0, 0, 0, 0.5f)[1];
        View b = icon(0, 1);
        // With b dragged to the right edge of the layer, a new page opens and b becomes its cell
        // 0; on the next push, b is alone on the last page, so no further page is added.
        pickUpAndMove(at(0, 1, 0.5f, 0.5f), new int[] {layer.getWidth() - 2, y});
        assertEquals(2, workspace.getChildCount());
        assertSame(b, icon(1, 0));
        idle(400);
        // Alone on the last page: no further page.
        touch(MotionEvent.ACTION_MOVE, new int[] {layer.getWidth() - 3, y});
        assertEquals(2, workspace.getChildCount());
        drop(new int[] {layer.getWidth() - 3, y});
        assertStored(b, 1, 0);
    }
}
