/*
 * Lays out home pages as CellLayout children of a paged GardenView and connects them to the shared
 * DragController. Pages are created on demand, each with a CellLayoutConfig computed from the
 * current size and recomputed in onSizeChanged. A touch-down on an icon prepares a drag. Once the
 * controller is dragging, every event is intercepted and passed to dispatchDragMotion, which
 * drives the session's enter, over, exit and drop calls on the current page and switches pages at
 * a side edge. refreshScreens writes each icon's final screen and cell back to its item and the
 * model.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.garden.GardenView;
import cn.belrotor.launcher2.util.DisplayUtil;

import mobi.ralvoto.launcher6pro.R;

/**
 * The home screen pages (DesktopLayouts). A touch held on an icon starts a drag; the drag is fed
 * to the page under it, and an icon held at a side edge moves to the page beside it. A touch on
 * empty space stops the pages' highlight.
 */
public class Workspace extends GardenView {
    private Launcher launcher;
    /**
     * -1 until shouldMoveToNextScreen accepts a move; dispatchDragMotion snaps to the page stored
     * here.
     */
    private int nextScreenIndex = -1;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public Launcher getLauncher() {
        return launcher;
    }

    public int indexOfScreen(View screen) {
        return indexOfChild(screen);
    }

    public CellLayout getScreenAt(int index) {
        // An index out of range gives null rather than throwing.
        return index >= 0 && index < getChildCount() ? (CellLayout) getChildAt(index) : null;
    }

    public void removeAllScreens() {
        removeAllViews();
    }

    /** Cells fill the workspace (the display before it is laid out) on the launcher's grid. */
    private CellLayoutConfig newConfig() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        CellLayoutConfig config = new CellLayoutConfig();
        config.paddingLeft = res.getDimensionPixelSize(R.dimen.workspace_padding_left);
        config.paddingTop = res.getDimensionPixelSize(R.dimen.workspace_padding_top);
        config.spacing = DisplayUtil.getCellSpacing();
        config.gapX = config.spacing;
        config.gapY = config.spacing;
        // getWidth is 0 before layout, so the display size stands in.
        int width = getWidth() > 0 ? getWidth() : dm.widthPixels;
        int height = getHeight() > 0 ? getHeight() : dm.heightPixels;
        // Example with 4 columns, width 1080 and paddingLeft 20: (1080 - 40) / 4 = 260 px per
        // cell.
        config.cellWidth = (width - 2 * config.paddingLeft) / Launcher.cellCountX;
        config.cellHeight = (height - 2 * config.paddingTop) / Launcher.cellCountY;
        // The child is one gap smaller than its cell, which keeps the spacing between neighbours.
        config.childWidth = config.cellWidth - config.gapX;
        config.childHeight = config.cellHeight - config.gapY;
        return config;
    }

    private CellLayout addScreen() {
        CellLayout screen = new DesktopLayout(getContext(), newConfig());
        addView(screen);
        return screen;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < getChildCount(); i++) {
            // Each page gets a new config so its cell sizes follow the new size.
            getScreenAt(i).setConfig(newConfig());
        }
    }

    /**
     * Adds pages up to screen as needed. An item already placed on that screen goes to its
     * cellIndex; one coming from another screen goes first, pushing the others along.
     */
    public void addItemToScreen(View view, int screen) {
        // Pages are appended until index screen exists; asking for screen 2 with one page adds two
        // pages.
        while (getChildCount() <= screen) {
            addScreen();
        }
        Object tag = view.getTag();
        // An item counts as placed only when its stored screen equals the target screen.
        boolean placed = tag instanceof ItemInfo && ((ItemInfo) tag).getScreen() == screen;
        // Index 0 places an item arriving from another screen first on the page.
        getScreenAt(screen).addChildAt(view, placed ? ((ItemInfo) tag).getCellIndex() : 0, false);
    }

    /** Shows item as an icon on its screen; a tap goes to the launcher. */
    public void bindItem(ItemInfo item) {
        BubbleTextView view = new BubbleTextView(getContext());
        view.setTag(item);
        view.setText(item.getTitle());
        view.setOnClickListener(launcher);
        ItemCache.getInstance(null).refreshViewFor(view, true);
        addItemToScreen(view, item.getScreen());
    }

    public void removeItem(ItemInfo item) {
        // Looping over a toArray snapshot keeps the loop apart from any change the removal makes
        // to the view collection.
        for (Object view : item.getViews().toArray()) {
            // Views that are not currently on a page are skipped.
            if (((View) view).getParent() instanceof CellLayout) {
                CellLayout screen = (CellLayout) ((View) view).getParent();
                screen.removeCell((View) view);
                // The relayout closes the gap left by the removed icon.
                screen.relayoutChildren();
            }
        }
    }

    public void updateItem(ItemInfo item) {
        for (Object view : item.getViews().toArray()) {
            ((BubbleTextView) view).setText(item.getTitle());
            ItemCache.getInstance(null).refreshViewFor((BubbleTextView) view, true);
        }
    }

    /** Closes the gaps on every page and stores each item's screen and cell. */
    public void refreshScreens() {
        for (int s = 0; s < getChildCount(); s++) {
            CellLayout screen = getScreenAt(s);
            // The relayout runs first so the cell indexes read below are the compacted ones.
            screen.relayoutChildren();
            for (int i = 0; i < screen.getItemCount(); i++) {
                Object tag = screen.getChildAtCell(i).getTag();
                if (tag instanceof ItemInfo) {
                    ((ItemInfo) tag).setScreen(s);
                    ((ItemInfo) tag).setCellIndex(i);
                    // Without a launcher, only the item objects are updated and nothing is stored
                    // in the model.
                    if (launcher != null) {
                        launcher.getModel().moveItemToScreen(launcher, (ItemInfo) tag, s);
                    }
                }
            }
        }
    }

    /** A page past the last is added when the icon leaves others behind on its page. */
    public boolean shouldMoveToNextScreen(CellLayout screen, int toIndex) {
        int from = indexOfScreen(screen);
        // Rejects the same page, indexes out of range, and any move while the pages are not idle.
        // An index equal to the page count means a new page after the last.
        if (toIndex == from || toIndex < 0 || toIndex > getChildCount() || !isIdle()) {
            return false;
        }
        if (toIndex == getChildCount()) {
            // An icon alone on its page would leave that page empty, so no new page is added for
            // it.
            if (screen.getItemCount() <= 1) {
                return false;
            }
            addScreen();
        }
        // Stored for dispatchDragMotion, which snaps to this page.
        nextScreenIndex = toIndex;
        return true;
    }

    public int getNextScreenIndex() {
        return nextScreenIndex;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        DragController controller = DragController.getInstance();
        if (controller.isDragging()) {
            // Once a drag runs, every event goes to onTouchEvent, so children and paging never see
            // it.
            return true;
        }
        CellLayout screen = getScreenAt(getCurrentPage());
        if (ev.getAction() == MotionEvent.ACTION_DOWN && screen != null) {
            View icon = screen.getChildAtCell(screen.getCellIndexAt(
                    (int) ev.getX() + getScrollX() - screen.getLeft(), (int) ev.getY()));
            if (icon != null) {
                // The drag is only prepared here; the controller decides when it actually starts.
                controller.prepareDrag(icon, screen);
            } else {
                for (int i = 0; i < getChildCount(); i++) {
                    // A touch on empty space stops the highlight on every page, not just the
                    // current one.
                    getScreenAt(i).stopHighlight();
                }
            }
        }
        // With no drag running, the superclass still decides, so paging keeps working.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (DragController.getInstance().isDragging()) {
            dispatchDragMotion(ev, true);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Moves the dragged view to the event's point; with handleDrop the page under it also gets
     * the drag once the pages have settled, and an up or cancel drops the icon there.
     */
    public void dispatchDragMotion(MotionEvent ev, boolean handleDrop) {
        DragController controller = DragController.getInstance();
        DragSession session = controller.getDragSession();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // moveTo receives workspace content coordinates, with the scroll added to x.
        controller.moveTo(this, x + getScrollX(), y);
        CellLayout screen = getScreenAt(getCurrentPage());
        // With handleDrop false, or with no item or page, only the dragged view moves.
        if (!handleDrop || session.item == null || screen == null) {
            return;
        }
        // lx uses the same page-local conversion as onInterceptTouchEvent.
        int lx = x + getScrollX() - screen.getLeft();
        Point info = new Point(x, y);
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // On release the order is: animate to the cell, drop, exit, then end the drag.
            controller.dragLayer.animateDropToCell(session.item, session.source, lx, y);
            screen.onDrop(session.source, lx, y, session.item, info);
            screen.onDragExit(session.source, lx, y, session.item, info);
            controller.endDrag();
            return;
        }
        // While the pages scroll, no enter or over calls are made, so a page sliding past gets no
        // drag events.
        if (!isIdle()) {
            return;
        }
        // When the drag reaches a new page, the old target gets its exit before the new one gets
        // its enter.
        if (session.target != screen) {
            if (session.target != null) {
                session.target.onDragExit(session.source, lx, y, session.item, info);
            }
            screen.onDragEnter(session.source, lx, y, session.item, info);
            session.target = screen;
        }
        screen.onDragOver(session.source, lx, y, session.item, info);
        // Each edge zone is a tenth of the width: at 1080 px that is 108, so x < 108 means left
        // and x > 972 means right.
        int edge = getWidth() / 10;
        int to = getCurrentPage() + (x < edge ? -1 : x > getWidth() - edge ? 1 : 0);
        if (to != getCurrentPage() && screen.acceptDragOver(session.source, session.item, to)) {
            // The session's source becomes the page held in nextScreenIndex before the pager snaps
            // to it.
            session.source = getScreenAt(nextScreenIndex);
            snapToPage(nextScreenIndex);
        } else if (screen.acceptDragEvent(session.source, session.item, screen.getTargetCell(lx, y))
                && screen.acceptDropEvent(session.source, lx, y, session.item, info, 0)
                && screen.indexOfView(session.item) >= 0) {
            // The current page becomes the source only when it accepts the drag at the target
            // cell, accepts the drop, and already holds the item's view.
            session.source = screen;
        }
    }
}
