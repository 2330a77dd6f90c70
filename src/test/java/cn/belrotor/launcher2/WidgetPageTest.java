/*
 * Robolectric tests for the launcher's widget page. Each test either seeds rows for the page's
 * container or registers widget providers on the shadow AppWidgetManager, then starts the Launcher
 * and opens the page through the widgets menu. Tests drive the page with menu clicks, delivered
 * activity results and synthetic touch events. Assertions read back child layout params and
 * positions, the page's occupancy grid, the drag controller and the saved rows. start() must run
 * before anything that uses page or layout, and each picker opening hands the host the next id, so
 * widgets get 100, 101 and onward in order.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import cn.belrotor.launcher2.WidgetContainer.WidgetLayoutParams;
import mobi.ralvoto.launcher6pro.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetPageTest {
    /**
     * Container value used both to write seed rows and to filter savedRows, so both see only this
     * page's items.
     */
    private static final long PAGE = WidgetScrollContainer.CONTAINER_WIDGET_PAGE;
    private ShadowAppWidgetManager widgets;
    private Launcher launcher;
    private WidgetScrollContainer page;
    private WidgetScrollLayout layout;
    /**
     * Id allocated to the host at each picker opening and then incremented, so the first widget a
     * test adds is 100 and the next 101; the savedRows strings depend on this.
     */
    private int nextId = 100;

    @Before
    public void setUp() {
        // Captured before any launcher exists, so providers registered and ids bound here are
        // visible when the launcher starts and restores its rows.
        widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    private void start() {
        // A fresh activity on every call, so calling start() a second time rebuilds the page from
        // the stored rows; idle(0) lets work posted by the menu click finish before any assertion.
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        page = (WidgetScrollContainer) launcher.findViewById(R.id.widget_page);
        layout = page.getLayout();
        assertTrue(shadowOf(launcher).clickMenuItem(R.id.menu_widgets));
        idle(0);
    }

    private void idle(long ms) {
        // Advances the main looper's clock by ms and runs tasks that become due in that time; with
        // 0 it runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ComponentName provider(int minWidth, int minHeight) {
        return provider(minWidth, minHeight, null);
    }

    private ComponentName provider(int minWidth, int minHeight, ComponentName configure) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        // The class name is derived from the two sizes, so two calls with equal sizes register the
        // same component; a null configure means the widget has no setup activity.
        info.provider = new ComponentName("com.example.widgets", "W" + minWidth + "x" + minHeight);
        info.minWidth = minWidth;
        info.minHeight = minHeight;
        info.configure = configure;
        widgets.addInstalledProvider(info);
        return info.provider;
    }

    private ShadowActivity.IntentForResult openPicker() {
        // The id must be set before the menu click, because the pick intent carries the id
        // allocated at that moment.
        shadowOf(page.getAppWidgetHost()).setAppWidgetIdToAllocate(nextId++);
        assertTrue(shadowOf(launcher).clickMenuItem(R.id.menu_add));
        // Item 1 of the add dialog is the entry that must lead to the widget pick asserted below;
        // item 0 is used for shortcuts elsewhere.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
        return pick;
    }

    private void answer(ShadowActivity.IntentForResult request, int resultCode, int id) {
        // Returns the id extra the way a picker or configure screen would, then idles so the
        // launcher's result handling completes.
        shadowOf(launcher).receiveResult(request.intent, resultCode,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle(0);
    }

    /** Picks a widget of the given size through the add menu; returns its view or null. */
    private View addThroughMenu(int minWidth, int minHeight) {
        ComponentName provider = provider(minWidth, minHeight);
        // The count taken beforehand is the index where a new child lands; when the page refuses
        // the widget, no child is added and null is returned.
        int count = layout.getChildCount();
        ShadowActivity.IntentForResult pick = openPicker();
        // Reads back the id the launcher put in the pick request and binds the provider to it
        // before answering, as a user choosing that provider would.
        int id = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        widgets.bindAppWidgetId(id, provider);
        answer(pick, Activity.RESULT_OK, id);
        return layout.getChildCount() > count ? layout.getChildAt(count) : null;
    }

    private void touch(int action, float x, float y) {
        touch(page, action, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the event goes straight to the given view,
        // bypassing its parents; recycle returns it to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void longPress(View view) {
        // The view's left and top are used as page coordinates, 5 px inside its corner. Idling
        // past the long-press timeout lets the launcher's delayed long press fire, and no
        // ACTION_UP is sent, so the gesture stays open.
        touch(MotionEvent.ACTION_DOWN, view.getLeft() + 5, view.getTop() + 5);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
    }

    private int pitch() {
        // Horizontal distance between the left edges of neighbouring cells; for example, cell 80
        // and gap 10 give 90, so cellX 2 starts at 180. Tests also use it for vertical steps.
        return page.getCellWidth() + page.getWidthGap();
    }

    private static WidgetLayoutParams lp(View view) {
        return (WidgetLayoutParams) view.getLayoutParams();
    }

    /** The page's rows: cellIndex -> appWidgetId (0 for a shortcut). */
    private String savedRows() {
        // Ordered by cellIndex, so the output is stable, such as "0->100 2->101 4->102"; trim
        // drops the trailing space.
        Cursor c = launcher.getContentResolver().query(LauncherUris.CONTENT_URI,
                new String[] {"cellIndex", "appWidgetId"}, "container=?",
                new String[] {String.valueOf(PAGE)}, "cellIndex");
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getInt(0)).append("->").append(c.getInt(1)).append(' ');
        }
        c.close();
        return rows.toString().trim();
    }

    private void save(Intent intent, int cellIndex, int appWidgetId) {
        ContentValues values = new ContentValues();
        // Written through the application's resolver before start(), so the launcher loads these
        // rows at startup; the intent is stored in its URI string form.
        values.put("intent", intent.toUri(0));
        values.put("container", PAGE);
        values.put("cellIndex", cellIndex);
        values.put("appWidgetId", appWidgetId);
        RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherUris.CONTENT_URI, values);
    }

    private static Intent shortcut() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.example.notes", "com.example.notes.Main"));
        // The extra names ShortcutInfo; the widget row in the first test uses the same key with
        // LauncherAppWidgetInfo.
        return intent.putExtra("mobi.ralvoto.launcher.shortcut", ShortcutInfo.class.getName());
    }

    @Test
    public void launcherShowsSavedItemsAtTheirCells() {
        // Id 7 is bound before the row referencing appWidgetId 7 is saved, so the launcher can
        // restore a host view for it; the assertions below expect this 150 by 150 provider to span
        // 2 by 2 cells.
        widgets.bindAppWidgetId(7, provider(150, 150));
        save(new Intent().putExtra("mobi.ralvoto.launcher.shortcut",
                LauncherAppWidgetInfo.class.getName()), 1, 7);
        // cellIndex is cellY * 4 + cellX, so index 8 is column 0 of row 2, while index 1 above is
        // column 1 of row 0.
        save(shortcut(), 4 * 2, 0);
        start();

        assertEquals(View.VISIBLE, page.getVisibility());
        View widget = layout.getChildAt(0);
        View icon = layout.getChildAt(1);
        assertTrue(widget instanceof LauncherAppWidgetHostView);
        assertTrue(icon instanceof BubbleTextView);
        int cell = page.getCellWidth();
        int gap = page.getWidthGap();
        int top = page.getPaddingTopExtra();
        int bottom = page.getPaddingBottomExtra();
        // Index 1 means cellX 1, so the left edge is one pitch. The width spans two cells plus one
        // gap, and the height loses the page's extra top and bottom padding, with the top padding
        // offsetting the widget down.
        assertEquals(pitch(), widget.getLeft());
        assertEquals(top, widget.getTop());
        assertEquals(2 * cell + gap, widget.getWidth());
        assertEquals(2 * cell + gap - top - bottom, widget.getHeight());
        // Row 2: two vertical steps of cell plus height gap, shifted by the same top padding.
        assertEquals(2 * (cell + page.getHeightGap()) + top, icon.getTop());
        assertEquals(cell - top - bottom, icon.getHeight());
    }

    @Test
    public void pickedWidgetTakesFreeCellsIsSavedAndRemoved() {
        start();
        int cell = page.getCellWidth();
        // The first 2x1 widget takes cells 0 and 1 of row 0 and the second takes cells 2 and 3,
        // which is why the second has cellX 2. The 1x1 widget then wraps to row 1, giving cellY 1
        // and index 4.
        View first = addThroughMenu(2 * cell, cell);
        View second = addThroughMenu(2 * cell, cell);
        View third = addThroughMenu(cell, cell);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(2, lp(second).cellX);
        assertEquals(1, lp(third).cellY);
        assertEquals("0->100 2->101 4->102", savedRows());
        assertFalse(layout.getMapGrid().isFree(0, 0, 1, 1));

        // dragged above the page and let go: removed
        longPress(first);
        touch(MotionEvent.ACTION_MOVE, 10, -40);
        touch(MotionEvent.ACTION_MOVE, 10, -40);
        touch(MotionEvent.ACTION_UP, 10, -40);
        // Removal is animated: the view keeps an animation while the grid cells and its saved row
        // are freed at once. After 600 ms the child is gone, and the next 2x1 widget reuses cellX
        // 0.
        assertNotNull(first.getAnimation());
        assertTrue(layout.getMapGrid().isFree(0, 0, 2, 1));
        assertEquals("2->101 4->102", savedRows());
        idle(600);
        assertEquals(2, layout.getChildCount());
        assertEquals(0, lp(addThroughMenu(2 * cell, cell)).cellX);
    }

    @Test
    public void cancelledPickAddsNothingAndSetUpWidgetComesAfterItsSetup() {
        start();
        // A cancelled pick adds no view; the next picker opening allocates 101, which is why 101
        // is bound below.
        answer(openPicker(), Activity.RESULT_CANCELED, 100);
        assertEquals(0, layout.getChildCount());

        ComponentName setup = new ComponentName("com.example.widgets", "Setup");
        // This provider names a setup activity, so an OK pick must start that activity with the
        // widget id, and the view appears only after the setup answers OK.
        widgets.bindAppWidgetId(101, provider(1, 1, setup));
        answer(openPicker(), Activity.RESULT_OK, 101);
        ShadowActivity.IntentForResult configure = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(setup, configure.intent.getComponent());
        assertEquals(101, configure.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(0, layout.getChildCount());
        answer(configure, Activity.RESULT_OK, 101);
        assertEquals(1, layout.getChildCount());
        assertEquals("0->101", savedRows());
    }

    @Test
    public void draggedWidgetMovesToDropCell() {
        start();
        int cell = page.getCellWidth();
        View widget = addThroughMenu(2 * cell, cell);
        longPress(widget);
        // The controller is looked up from the launcher; later asserts read its drag state and its
        // preview bounds.
        WidgetDragController drag = WidgetDragController.getInstance(launcher);
        assertTrue(drag.isDragging());
        touch(MotionEvent.ACTION_MOVE, 5 + pitch(), 5 + 2 * pitch());
        touch(MotionEvent.ACTION_MOVE, 5 + pitch(), 5 + 2 * pitch());
        assertTrue(drag.isOverTarget());
        // The bounds are read after a draw pass. They sit at the cell's corner (pitch, 2 * pitch),
        // not at the raw touch point 5 px further in, so the preview snaps to cells.
        Canvas canvas = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
        layout.draw(canvas);
        assertEquals(pitch(), drag.getDragView().getBounds().left);
        assertEquals(2 * pitch(), drag.getDragView().getBounds().top);
        // the preview stays inside the page's width
        touch(MotionEvent.ACTION_MOVE, 5 + 3 * pitch(), 5 + 2 * pitch());
        layout.draw(canvas);
        // At cellX 3, a two-cell widget would overrun a four-column row, so its left edge is held
        // at the layout width minus the widget width.
        assertEquals(layout.getWidth() - widget.getWidth(), drag.getDragView().getBounds().left);
        touch(MotionEvent.ACTION_MOVE, 5 + pitch(), 5 + 2 * pitch());
        touch(MotionEvent.ACTION_UP, 5 + pitch(), 5 + 2 * pitch());
        idle(0);
        assertEquals(1, lp(widget).cellX);
        assertEquals(2, lp(widget).cellY);
        assertEquals(pitch(), widget.getLeft());
        // Index 9 is 2 * 4 + 1 for the drop cell (1, 2); the row keeps appWidgetId 100.
        assertEquals("9->100", savedRows());
        assertFalse(drag.isOverTarget());
    }

    @Test
    public void draggedShortcutMovesAndShortTapLaunchesIt() {
        save(shortcut(), 0, 0);
        start();
        View icon = layout.getChildAt(0);
        // After the long press and release, the page stays in drag mode with the icon as its drag
        // view.
        longPress(icon);
        touch(MotionEvent.ACTION_UP, 5, 5);
        assertSame(icon, page.getDragView());

        // moved past the touch slop: no launch
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        // Releasing three touch slops from the down point counts as a move, so no activity is
        // started.
        touch(MotionEvent.ACTION_UP, 5, 5 + 3 * ViewConfiguration.get(launcher).getScaledTouchSlop());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        touch(MotionEvent.ACTION_DOWN, 5, 5);
        // A 1 px shift stays within the slop, so it counts as a tap and starts the shortcut's
        // component.
        touch(MotionEvent.ACTION_UP, 6, 6);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.example.notes.Main", started.getComponent().getClassName());

        touch(MotionEvent.ACTION_DOWN, 5, 5);
        // In drag mode, a plain down and move carries the icon without another long press; the
        // icon reaches cellX 1 before the release, and the release saves it as 1->0.
        touch(MotionEvent.ACTION_MOVE, 5 + pitch(), 5);
        assertEquals(1, lp(icon).cellX);
        touch(MotionEvent.ACTION_UP, 5 + pitch(), 5);
        assertEquals("1->0", savedRows());
        // a tap on an empty cell ends drag mode
        touch(MotionEvent.ACTION_DOWN, 5, 3 * pitch());
        touch(MotionEvent.ACTION_UP, 5, 3 * pitch());
        assertFalse(WidgetDragController.getInstance(launcher).isDragging());
    }

    @Test
    public void shortcutAddedWhileThePageShowsTakesItsFirstFreeCell() {
        // The existing shortcut fills cell 0, so the new one must take cell 1.
        save(shortcut(), 0, 0);
        start();
        assertTrue(shadowOf(launcher).clickMenuItem(R.id.menu_add));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The first result answers the chooser with a CREATE_SHORTCUT intent naming a maker
        // activity, which the launcher starts; the second result returns the name and intent as
        // that maker would.
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName("com.example.contacts", "Maker"));
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Uncle").putExtra(
                        Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_CALL, Uri.parse("tel:123"))));
        // The new shortcut is saved at the first free cell, 1, and appWidgetId 0 marks it as a
        // shortcut.
        assertEquals("0->0 1->0", savedRows());
        start(); // rebound from the model
        assertEquals("Call Uncle", ((BubbleTextView) layout.getChildAt(1)).getText().toString());
        assertEquals(1, lp(layout.getChildAt(1)).cellX);
    }

    @Test
    public void touchGivesClampedCellOrChildSpan() {
        start();
        touch(MotionEvent.ACTION_DOWN, 2 * pitch() + 5, pitch() + 5);
        // The layout's tag holds the DragState filled in on down; over an empty cell, child is
        // null and the cell comes from the touch point, so (2 pitches + 5, pitch + 5) gives (2,
        // 1).
        DragState state = (DragState) layout.getTag();
        assertTrue(state.valid);
        assertNull(state.child);
        assertEquals(2, state.cellX);
        assertEquals(1, state.cellY);
        // Dispatched to the layout itself: points far outside clamp to the last column and row,
        // and negative points clamp to 0.
        touch(layout, MotionEvent.ACTION_DOWN, 50 * pitch(), 50 * pitch());
        assertEquals(IconGridConfig.CELL_COUNT_X - 1, state.cellX);
        assertEquals(page.getCellCountY() - 1, state.cellY);
        touch(layout, MotionEvent.ACTION_DOWN, -3 * pitch(), -pitch());
        assertEquals(0, state.cellX);
        assertEquals(0, state.cellY);

        // Two cells wide with a 1 px minimum height; a down at (5, 9) lands on it, so the state
        // takes the widget as its child and copies its span.
        View widget = addThroughMenu(2 * page.getCellWidth(), 1);
        touch(MotionEvent.ACTION_DOWN, 5, 9);
        assertSame(widget, state.child);
        assertEquals(2, state.spanX);
        // Up clears the state: valid false, cellX -1 and spanX 0.
        touch(MotionEvent.ACTION_UP, 5, 9);
        assertFalse(state.valid);
        assertEquals(-1, state.cellX);
        assertEquals(0, state.spanX);
    }

    @Test
    public void fullPageRefusesWidget() {
        start();
        // The oversized minimum is clamped to the whole grid, leaving no free cell even for 1x1,
        // so the second add returns null and no row is saved for id 101.
        View full = addThroughMenu(10000, 10000);
        assertEquals(IconGridConfig.CELL_COUNT_X, lp(full).spanX);
        assertEquals(page.getCellCountY(), lp(full).spanY);
        assertNull(addThroughMenu(1, 1));
        assertEquals("0->100", savedRows());
    }

    private void measure(int height) {
        // Measures the page at exactly its current width and the given height, so a test can
        // compare the layout's own measured height against the height the page was given.
        int exactly = View.MeasureSpec.EXACTLY;
        page.measure(View.MeasureSpec.makeMeasureSpec(page.getWidth(), exactly),
                View.MeasureSpec.makeMeasureSpec(height, exactly));
    }

    @Test
    public void measuredHeightCoversRowsWithinLimits() {
        start();
        int cell = page.getCellWidth();
        int gap = page.getHeightGap();
        int rows = page.getCellCountY();
        measure(cell);
        // An empty layout takes exactly the one cell height it was given.
        assertEquals(cell, layout.getMeasuredHeight());

        View tall = addThroughMenu(cell, (rows - 2) * (cell + gap));
        measure(cell);
        // With a tall widget, the layout grows past the given height to cover rows - 1 cell rows
        // and their gaps plus the bottom padding; for example, 5 rows, cell 80, gap 10 and padding
        // 4 give 354.
        int content = (rows - 1) * cell + (rows - 2) * gap + page.getPaddingBottomExtra();
        assertEquals(content, layout.getMeasuredHeight());

        longPress(tall);
        // While a drag is active, the layout covers every row, for example 5 * 80 + 4 * 10 = 440,
        // so any cell is reachable as a drop target.
        measure(cell);
        assertEquals(rows * cell + (rows - 1) * gap, layout.getMeasuredHeight());
    }
}
