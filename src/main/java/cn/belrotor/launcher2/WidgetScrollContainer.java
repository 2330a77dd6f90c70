/*
 * Scrolls a single WidgetScrollLayout and owns what it needs: cell metrics derived from the
 * measured width, an app widget host created in setLauncher, and the geometry of the current drag.
 * A long press calls beginDrag, which records the child's bounds and cell and starts the shared
 * drag controller. The layout feeds finger positions through the setters, getDropCell turns them
 * into a cell, and updateCell moves the child there when the grid has room, saving it to the item
 * cache. setLauncher must run before widgets, shortcuts or saved items are added, since all of
 * these use the launcher or the host.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import cn.belrotor.launcher2.WidgetContainer.WidgetLayoutParams;
import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.grid.CellGrid;
import mobi.ralvoto.launcher6pro.R;

/**
 * The widget page: scrolls a WidgetScrollLayout, gives it the cell metrics, hosts its app widgets
 * and keeps the state of a drag on it. IconGridConfig.CELL_COUNT_X columns of square cells fill the
 * width; the row count comes from resources.
 */
public class WidgetScrollContainer extends ScrollView implements View.OnLongClickListener {
    /**
     * Request codes for startActivityForResult; handleActivityResult handles only these two.
     */
    public static final int REQUEST_PICK_APPWIDGET = 9;
    public static final int REQUEST_CREATE_APPWIDGET = 5;
    /**
     * Id of the host under which this page allocates its widget ids.
     */
    public static final int APPWIDGET_HOST_ID = 1024;
    /**
     * Container value stored with every item on this page, which sets its items apart from those
     * on workspace screens.
     */
    public static final long CONTAINER_WIDGET_PAGE = -300L;

    private final WidgetDragController dragController;
    private final WidgetScrollLayout layout;
    private final int cellCountY;
    private final int widthGap;
    private final int heightGap;
    private final int paddingTopExtra;
    private final int paddingBottomExtra;
    private int cellWidth;
    private int cellHeight;
    /**
     * Height inside the padding from the last measure spec; it is 0 until the first onMeasure.
     */
    private int minMeasuredHeight;

    private Launcher launcher;
    private AppWidgetHost appWidgetHost;
    /**
     * -1 means no id is pending. pickWidget sets it, and handleActivityResult falls back to it
     * when a result carries no id extra.
     */
    private int pendingAppWidgetId = -1;

    private View dragView;
    /**
     * The drag view's bounds, in the layout's coordinates, captured by beginDrag and shifted by
     * updateCell.
     */
    private int dragLeft, dragTop, dragWidth, dragHeight;
    /**
     * The touch-down point and the finger's latest point, both set from outside through the
     * setters.
     */
    private int dragDownX, dragDownY, dragCurX, dragCurY;
    /**
     * The drag view's target cell, encoded as row * CELL_COUNT_X + column.
     */
    private int currentCell;
    /**
     * Set when updateCell moves the drag view, so that applyPendingLayout requests a layout once
     * instead of on every move.
     */
    private boolean pendingLayout;

    public WidgetScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        cellCountY = res.getInteger(R.integer.widget_cell_count_y);
        widthGap = res.getDimensionPixelSize(R.dimen.widget_width_gap);
        heightGap = res.getDimensionPixelSize(R.dimen.widget_height_gap);
        paddingTopExtra = res.getDimensionPixelSize(R.dimen.widget_padding_top_extra);
        paddingBottomExtra = res.getDimensionPixelSize(R.dimen.widget_padding_bottom_extra);
        // The display width stands in until onMeasure supplies the real width.
        setCellWidth(res.getDisplayMetrics().widthPixels);
        dragController = WidgetDragController.getInstance(context);
        // The controller is shared, so ending its drag here drops any drag state left by an
        // earlier page.
        dragController.endDrag();
        layout = new WidgetScrollLayout(context, this);
        // WRAP_CONTENT lets the layout grow taller than this view, which is what makes it scroll.
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Creates the page's app widget host, whose views are LauncherAppWidgetHostViews.
     */
    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        // Every widget view becomes a LauncherAppWidgetHostView, which is the type startDrag
        // checks to tell a widget drag from a shortcut drag.
        appWidgetHost = new AppWidgetHost(launcher, APPWIDGET_HOST_ID) {
            @Override
            protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
                return new LauncherAppWidgetHostView(context);
            }
        };
    }

    public AppWidgetHost getAppWidgetHost() {
        return appWidgetHost;
    }

    public WidgetScrollLayout getLayout() {
        return layout;
    }

    public Workspace getWorkspace() {
        return launcher.getWorkspace();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cell sizes are recomputed from the width inside the padding before super measures the
        // layout that uses them.
        setCellWidth(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
        minMeasuredHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Square cells fill the width; before the first measure the screen's width is taken.
     */
    private void setCellWidth(int width) {
        // Example with 4 columns, width 1080 and widthGap 20: (1080 - 60) / 4 = 255, so cells are
        // 255 x 255. The max with 0 covers widths smaller than the gaps.
        cellWidth = Math.max(0, (width - (IconGridConfig.CELL_COUNT_X - 1) * widthGap) / IconGridConfig.CELL_COUNT_X);
        cellHeight = cellWidth;
    }

    /**
     * In drag mode the page, not the scroll, gets the moves.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Outside drag mode, the ScrollView's own rules decide whether to take the gesture.
        return !dragController.isDragging() && super.onInterceptTouchEvent(ev);
    }

    public int getCellCountY() {
        return cellCountY;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getWidthGap() {
        return widthGap;
    }

    public int getHeightGap() {
        return heightGap;
    }

    public int getPaddingTopExtra() {
        return paddingTopExtra;
    }

    public int getPaddingBottomExtra() {
        return paddingBottomExtra;
    }

    public int getMinMeasuredHeight() {
        return minMeasuredHeight;
    }

    public int getCellSpanX() {
        // Without a drag view, the span reported is 1.
        return dragView == null ? 1 : ((WidgetLayoutParams) dragView.getLayoutParams()).spanX;
    }

    public View getDragView() {
        return dragView;
    }

    public void setDragDownX(int x) {
        dragDownX = x;
    }

    public void setDragDownY(int y) {
        dragDownY = y;
    }

    public void setDragCurX(int x) {
        dragCurX = x;
    }

    public void setDragCurY(int y) {
        dragCurY = y;
    }

    public void setDragLeft(int left) {
        dragLeft = left;
    }

    public void setDragTop(int top) {
        dragTop = top;
    }

    public void setDragWidth(int width) {
        dragWidth = width;
    }

    public void setDragHeight(int height) {
        dragHeight = height;
    }

    /**
     * The finger's last position; the preview keeps its offset from the touch-down point.
     */
    public int getDragStartX() {
        return dragCurX;
    }

    public int getDragStartY() {
        return dragCurY;
    }

    public int getTouchOffsetX() {
        return dragDownX;
    }

    public int getTouchOffsetY() {
        return dragDownY;
    }

    public int getWidgetLeft() {
        return dragLeft;
    }

    public int getWidgetTop() {
        return dragTop;
    }

    public int getResizeWidth() {
        return dragWidth;
    }

    public int getResizeHeight() {
        return dragHeight;
    }

    /**
     * A resize frame that would pass the page's right edge is drawn at the alternate position,
     * against that edge.
     */
    public boolean isLeftAligned() {
        // Example with layout width 1000, dragLeft 700 and dragWidth 400: 1100 > 1000, so the
        // frame is not left-aligned and the alternate left is 600.
        return dragLeft + dragWidth <= layout.getWidth();
    }

    public int getAltWidgetLeft() {
        return layout.getWidth() - dragWidth;
    }

    public int getAltWidgetTop() {
        return dragTop;
    }

    public boolean isInsideCell(int x, int y) {
        // The ranges are half-open, so a point exactly at dragLeft + dragWidth is outside.
        return x >= dragLeft && x < dragLeft + dragWidth && y >= dragTop && y < dragTop + dragHeight;
    }

    /**
     * Makes the view the drag view, turning drag mode on.
     */
    public void beginDrag(View view) {
        boolean wasDragging = dragController.isDragging();
        dragView = view;
        // The bounds come from the view's last layout.
        dragLeft = view.getLeft();
        dragTop = view.getTop();
        dragWidth = view.getWidth();
        dragHeight = view.getHeight();
        WidgetLayoutParams lp = (WidgetLayoutParams) view.getLayoutParams();
        // Example with 4 columns: cell (1, 2) encodes as 2 * 4 + 1 = 9.
        currentCell = lp.cellY * IconGridConfig.CELL_COUNT_X + lp.cellX;
        dragController.startDrag(view);
        // Switching to another drag view while drag mode is already on skips the relayout.
        if (!wasDragging) {
            // the page measures taller in drag mode
            layout.requestLayout();
        }
    }

    /**
     * Long press on a child: it becomes the drag view, held by the finger.
     */
    @Override
    public boolean onLongClick(View view) {
        beginDrag(view);
        // FLAG_HELD makes isDragEnabled true, so the next finishDrag treats the release as a drop.
        dragController.setFlags(WidgetDragController.FLAG_HELD);
        layout.invalidate();
        return true;
    }

    /**
     * Ends a gesture of drag mode. A held drag view is dropped: dragged above the page it is
     * removed, else a widget goes to its drop cell (a shortcut is already there). A tap on an
     * empty cell ends drag mode.
     */
    public void finishDrag() {
        if (dragView != null && dragController.isDragEnabled()) {
            // Every bit except FLAG_HELD is kept, so drag mode and the drag view remain while the
            // view is no longer held.
            dragController.clearFlags(~WidgetDragController.FLAG_HELD);
            // The threshold follows the scroll: it is the scroll offset, not the layout's top.
            if (dragCurY < getScrollY()) {
                removeItem(dragView);
            } else if (dragController.isWidgetDrag()) {
                // Only widgets are moved here; a shortcut is already at its cell.
                setCurrentCell(getDropCell());
                updateCell();
            }
        } else {
            // The layout's tag is a DragState. A valid state with no child means the touch landed
            // on an empty cell.
            DragState state = (DragState) layout.getTag();
            if (state != null && state.valid && state.child == null) {
                endDragMode();
            }
        }
        layout.invalidate();
    }

    /**
     * Turns drag mode off; false when it was off.
     */
    public boolean endDragMode() {
        if (!dragController.isDragging()) {
            return false;
        }
        dragController.endDrag();
        dragView = null;
        // The layout is measured again so it can return to its height outside drag mode.
        layout.requestLayout();
        return true;
    }

    /**
     * The cell (row * CELL_COUNT_X + column) nearest the preview's top left, where the drag view
     * still fits.
     */
    public int getDropCell() {
        WidgetLayoutParams lp = (WidgetLayoutParams) dragView.getLayoutParams();
        // The max with 1 prevents division by zero when cells and gaps are still 0 before the
        // first measure.
        int pitchX = Math.max(1, cellWidth + widthGap);
        int pitchY = Math.max(1, cellHeight + heightGap);
        // The preview's left is dragLeft + (dragCurX - dragDownX), and adding half a pitch rounds
        // it to the nearest column. Example with pitch 110, dragLeft 220 and a 60 px move: (280 +
        // 55) / 110 = 3.
        int x = (dragCurX - dragDownX + dragLeft + pitchX / 2) / pitchX;
        int y = (dragCurY - dragDownY + dragTop - paddingTopExtra + pitchY / 2) / pitchY;
        // Clamping keeps the whole span on the grid: on 4 columns, a 2-wide widget starts no later
        // than column 2.
        x = Math.max(0, Math.min(x, IconGridConfig.CELL_COUNT_X - lp.spanX));
        y = Math.max(0, Math.min(y, cellCountY - lp.spanY));
        return y * IconGridConfig.CELL_COUNT_X + x;
    }

    public void setCurrentCell(int cell) {
        currentCell = cell;
    }

    /**
     * Moves the drag view to the current cell when its cells there are free; the preview keeps
     * its place under the finger.
     */
    public void updateCell() {
        WidgetLayoutParams lp = (WidgetLayoutParams) dragView.getLayoutParams();
        int x = currentCell % IconGridConfig.CELL_COUNT_X;
        int y = currentCell / IconGridConfig.CELL_COUNT_X;
        CellGrid grid = layout.getMapGrid();
        // The view's own cells are freed first so isFree does not count the view against itself.
        // They are marked occupied again at the end in every case.
        grid.markFree(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
        // If the cell is unchanged or the target cells are taken, the view stays where it is.
        if ((x != lp.cellX || y != lp.cellY) && grid.isFree(x, y, lp.spanX, lp.spanY)) {
            lp.cellX = x;
            lp.cellY = y;
            lp.resolve(cellWidth, cellHeight, widthGap, heightGap, paddingTopExtra, paddingBottomExtra);
            // dragDown shifts by the same amount as the view's origin, so dragCur - dragDown +
            // dragLeft, the preview's left, is unchanged and the preview does not jump.
            dragDownX += lp.x - dragLeft;
            dragDownY += lp.y - dragTop;
            dragLeft = lp.x;
            dragTop = lp.y;
            pendingLayout = true;
            saveItem(dragView);
        }
        grid.markOccupied(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
    }

    public boolean hasPendingLayout() {
        return pendingLayout;
    }

    public void applyPendingLayout() {
        if (pendingLayout) {
            pendingLayout = false;
            layout.requestLayout();
        }
    }

    /**
     * Starts the widget picker with a newly allocated widget id; the result comes to
     * onActivityResult.
     */
    public void pickWidget() {
        // The id is allocated before the picker opens so the picker can bind a provider to it.
        pendingAppWidgetId = appWidgetHost.allocateAppWidgetId();
        Intent pick = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingAppWidgetId);
        launcher.startActivityForResult(pick, REQUEST_PICK_APPWIDGET);
    }

    /**
     * Takes the picker's and the widget configuration's results; false for other requests.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_APPWIDGET && requestCode != REQUEST_CREATE_APPWIDGET) {
            return false;
        }
        // A result without data falls back to the pending id.
        int id = data == null ? pendingAppWidgetId
                : data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingAppWidgetId);
        if (resultCode != Activity.RESULT_OK) {
            // On a cancelled or failed result the id goes back to the host, so no unused
            // allocation remains.
            if (id != -1) {
                appWidgetHost.deleteAppWidgetId(id);
            }
            return true;
        }
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(getContext()).getAppWidgetInfo(id);
        // A provider with a configure activity is placed only after that activity returns
        // REQUEST_CREATE_APPWIDGET with RESULT_OK. Any other provider is placed right away.
        if (requestCode == REQUEST_PICK_APPWIDGET && info != null && info.configure != null) {
            Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            configure.setComponent(info.configure);
            configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            launcher.startActivityForResult(configure, REQUEST_CREATE_APPWIDGET);
        } else {
            // info can be null here; addAppWidget then gives the id back.
            addAppWidget(id, info);
        }
        return true;
    }

    /**
     * Places the widget on the first free cells its size needs; without room (or provider) the
     * id is given back. Returns the new view, or null.
     */
    public View addAppWidget(int appWidgetId, AppWidgetProviderInfo info) {
        int[] cell = new int[2];
        // A span of 0 is only a placeholder for a null info, which returns below before the spans
        // are used.
        int spanX = info == null ? 0 : spanFor(info.minWidth, cellWidth, widthGap, IconGridConfig.CELL_COUNT_X);
        int spanY = info == null ? 0 : spanFor(info.minHeight, cellHeight, heightGap, cellCountY);
        if (info == null || !layout.getMapGrid().findFreeCells(spanX, spanY, cell)) {
            appWidgetHost.deleteAppWidgetId(appWidgetId);
            return null;
        }
        Intent intent = new Intent();
        // The extra names the item class for createItemFromIntent. Its result is cast to
        // LauncherAppWidgetInfo, so it must be of that type.
        intent.putExtra("mobi.ralvoto.launcher.shortcut", LauncherAppWidgetInfo.class.getName());
        LauncherAppWidgetInfo item = (LauncherAppWidgetInfo) getItemCache().createItemFromIntent(intent);
        item.setAppWidgetId(appWidgetId);
        View view = addItemView(createWidgetView(item, info), cell[0], cell[1], spanX, spanY);
        // The new widget fades in over 300 ms.
        WidgetDragController.animateView(view, WidgetDragController.ANIMATE_IN, 300);
        // Saving comes after addItemView because saveItem reads the cell from the view's layout
        // params.
        saveItem(view);
        return view;
    }

    /**
     * Moves a new shortcut to the first free cell of the page and saves it there; false without
     * room.
     */
    public boolean addShortcut(ItemInfo item) {
        int[] cell = new int[2];
        if (!layout.getMapGrid().findFreeCells(1, 1, cell)) {
            return false;
        }
        // The cell is stored row-major, so bindItem decodes it back to the free cell that was
        // found.
        item.setCellIndex(cell[1] * IconGridConfig.CELL_COUNT_X + cell[0]);
        bindItem(item);
        // addWidget with index -1 appends, so the view added by bindItem is the last child.
        saveItem(layout.getChildAt(layout.getChildCount() - 1));
        return true;
    }

    private View createWidgetView(LauncherAppWidgetInfo item, AppWidgetProviderInfo info) {
        AppWidgetHostView view = appWidgetHost.createView(getContext(), item.getAppWidgetId(), info);
        view.setTag(item);
        return view;
    }

    private View addItemView(View view, int cellX, int cellY, int spanX, int spanY) {
        // Every child added here gets this page as its long-click listener, which is how a drag
        // starts.
        view.setOnLongClickListener(this);
        layout.addWidget(view, -1, new WidgetLayoutParams(cellX, cellY, spanX, spanY));
        return view;
    }

    /**
     * Puts a saved item of the page back at its cell: a widget (when its provider is still
     * there) or a shortcut.
     */
    public void bindItem(ItemInfo item) {
        // Row-major decoding: with 4 columns, index 9 is column 1, row 2.
        int cellX = item.getCellIndex() % IconGridConfig.CELL_COUNT_X;
        int cellY = item.getCellIndex() / IconGridConfig.CELL_COUNT_X;
        if (item instanceof LauncherAppWidgetInfo) {
            int id = ((LauncherAppWidgetInfo) item).getAppWidgetId();
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(getContext()).getAppWidgetInfo(id);
            // A widget whose provider is no longer found gets no view, and its item is left in the
            // cache.
            if (info != null) {
                addItemView(createWidgetView((LauncherAppWidgetInfo) item, info), cellX, cellY,
                        spanFor(info.minWidth, cellWidth, widthGap, IconGridConfig.CELL_COUNT_X),
                        spanFor(info.minHeight, cellHeight, heightGap, cellCountY));
            }
        } else if (item instanceof ShortcutInfo) {
            BubbleTextView view = new BubbleTextView(getContext());
            view.setTag(item);
            view.setText(((ShortcutInfo) item).getTitle());
            view.setOnClickListener(launcher);
            getItemCache().refreshViewFor(view, true);
            addItemView(view, cellX, cellY, 1, 1);
        }
    }

    /**
     * Cells needed for a size in pixels: each cell after the first also brings a gap.
     */
    static int spanFor(int size, int cell, int gap, int max) {
        // This equals ceil((size + gap) / (cell + gap)). With cell 100 and gap 10, size 200 gives
        // 319 / 110 = 2, and size 100 gives 219 / 110 = 1.
        int span = (size + gap + cell + gap - 1) / Math.max(1, cell + gap);
        // The result is clamped to 1..max, so very small or very large providers still get a span
        // on the grid.
        return Math.max(1, Math.min(span, max));
    }

    /**
     * Removes a child with its animation; a widget's id is given back to the host.
     */
    public void removeItem(View view) {
        if (view == dragView) {
            // Clearing dragView keeps later drag calls from using a view that has been removed.
            dragView = null;
        }
        layout.removeWidget(view);
        if (view instanceof AppWidgetHostView) {
            appWidgetHost.deleteAppWidgetId(((AppWidgetHostView) view).getAppWidgetId());
        }
        getItemCache().removeItem((ItemInfo) view.getTag());
    }

    /**
     * Stores the view's item at its cell of the page; a new item is inserted.
     */
    private void saveItem(View view) {
        ItemInfo item = (ItemInfo) view.getTag();
        WidgetLayoutParams lp = (WidgetLayoutParams) view.getLayoutParams();
        item.setContainer(CONTAINER_WIDGET_PAGE);
        // The page has a single screen, so the screen is always 0.
        item.setScreen(0);
        item.setCellIndex(lp.cellY * IconGridConfig.CELL_COUNT_X + lp.cellX);
        ContentValues values = new ContentValues();
        values.put("container", CONTAINER_WIDGET_PAGE);
        values.put("screen", 0);
        // The stored cell index comes from the view's current params, so the cache reflects any
        // move made by updateCell.
        values.put("cellIndex", item.getCellIndex());
        if (item instanceof LauncherAppWidgetInfo) {
            values.put("appWidgetId", ((LauncherAppWidgetInfo) item).getAppWidgetId());
        }
        getItemCache().updateItemValues(item, values);
    }

    private ItemCache getItemCache() {
        return launcher.getModel().getItemCache();
    }
}
