/*
 * Arranges icon views in a grid of cells and lets them be dragged, dropped, reordered and merged
 * into folders. Two lists are kept: the ViewGroup's own children, in the order they were added,
 * and mChildren, whose list index is the cell index. Each child's pixel position is stored in
 * CellLayoutParams x/y and applied in onLayout. Insertions and removals edit mChildren and then
 * call relayoutChildren, which moves each BubbleTextView to its cell with staggered slide
 * animations. Touch interception records the touched child in a CellInfo used as the view tag.
 * Highlight mode shakes the icons and runs a pulse that dispatchDraw keeps redrawing.
 */
package cn.belrotor.launcher2;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.lib.ImageUtil;

import java.util.Iterator;
import java.util.LinkedList;

import mobi.ralvoto.launcher6pro.R;

public class CellLayout extends ViewGroup implements DropTarget, DragSource {

    /**
     * Static, so it affects every instance: while true, animateChildrenToPositions (and so
     * relayoutChildren) returns 0 without moving any child.
     */
    static boolean sSkipLayout = false;

    /**
     * Added to every cell coordinate in getCellRect and getCellCoords, and subtracted first in
     * getCellIndexAt and getTargetCell.
     */
    protected int mPaddingLeft;
    protected int mPaddingTop;

    /**
     * Cell pitch, the distance from one cell's origin to the next. Both values are divisors in
     * getCellIndexAt and getTargetCell, so setConfig must set them to non-zero values before any
     * pixel-to-cell conversion.
     */
    protected int mCellWidth;
    protected int mCellHeight;

    /**
     * Size of the view placed inside a cell. It can be smaller than the pitch; getCellRect and
     * onMeasure use it as the child's width and height.
     */
    protected int mChildWidth = 64;
    protected int mChildHeight = 64;
    protected int mSpacing = 10;

    /**
     * mCountX is the column count used to split a cell index into column and row. mMaxChildren is
     * the capacity checked by isFull and addViewAndEvict.
     */
    protected int mCountX = 4;
    protected int mCountY = 4;
    protected int mMaxChildren = 0;

    /**
     * Shared scratch rect. getCellRect, getDragRect and onInterceptTouchEvent overwrite it, so
     * callers must read a returned rect before the next such call.
     */
    protected final Rect mTempRect = new Rect();

    /**
     * Subtracted from the cell pitch when setConfig sizes the shared cell bitmap.
     */
    protected int mGapX = 0;
    protected int mGapY = 0;

    /**
     * One CellInfo reused for every touch. onInterceptTouchEvent refills it and sets it as this
     * view's tag.
     */
    private final CellInfo mTagHolder = new CellInfo();

    /**
     * Shared output arrays. getChildCellCoords returns mViewCoords and getCellCoords returns
     * mCellCoords, so each call overwrites the previous result. onLayout also writes mViewCoords
     * through getLocationOnScreen.
     */
    int[] mViewCoords = new int[2];
    int[] mCellCoords = new int[2];
    /**
     * Set when ACTION_DOWN hits no child. Cleared by a hit, by ACTION_UP, or by getCellTag once
     * the tag is valid.
     */
    private boolean mTagPending;

    protected int mSpanX;
    protected int mSpanY;

    private boolean mHasTouchTarget = false;

    /**
     * True while highlighted. Move animations then go through BubbleTextView.startMoveAnimation
     * instead of startAnimation.
     */
    private boolean mAnimating = false;
    protected boolean mHighlight = false;

    /**
     * animateReorder indexes this by half a cell's distance from the grid centre. With 6 entries,
     * column and row counts above 12 would index past the end (13 columns gives 12 / 2 = 6).
     */
    static final int[] sDistanceFactors = {2, 4, 8, 16, 32, 64}; /* dist factors for reorder animation */
    final static long MOVE_ANIMATION_DURATION = 200; /* move animation duration */
    /**
     * Each further moved child starts this much later; the fifth animated child starts 4 × 40 =
     * 160 ms after the first.
     */
    final static long DIFF_MOVE_ANIMATION_DURATION = 40; /* delay between each successive move animation */

    /**
     * Children in cell order; index i is cell i. It must hold the same views as the ViewGroup
     * children, so every add or remove here updates both lists.
     */
    protected LinkedList<View> mChildren = new LinkedList<View>();

    /**
     * Icon currently highlighted as a drop target. onDragOver and onDragExit release it through
     * clearActiveIcon.
     */
    protected BubbleTextView mActiveIcon;
    private final WallpaperManager mWallpaperManager;
    protected RectF mIconBounds = new RectF();
    protected Matrix mMatrix = new Matrix();

    /**
     * Slot 0 holds the cell last hovered in onDragOver. Slot 1 collects bits for that cell: 1 is
     * the left edge, 2 the right edge, 4 the centre. Slot 1 resets to 0 when the hovered cell
     * changes.
     */
    protected int[] mDragHint = new int[2];
    protected Rect mCellBounds = new Rect();

    /**
     * Advanced from dispatchDraw while highlighted; started by startPulse.
     */
    private PulseAnimation mPulseAnimation = new PulseAnimation(this, 0.0f, 0.0f, 0.0f, 0.0f);

    /**
     * A folder being built. createFolderFromIcon sets and clears it within the same call; onDrop
     * branches on whether it is non-null.
     */
    protected FolderInfo mTargetFolder = null; /* create folder target */
    protected String mDefaultFolderName; /* create folder default title */

    /**
     * When true, animateReorder slides icons in from an offset to their cells; when false, it
     * slides them from their cells out to the offset.
     */
    static boolean sAnimateReverse = true;
    protected static float sScale = 1.0f;

    public CellLayout(Context context) {
        this(context, null);
    }

    /**
     * spanX and spanY are used as the column and row counts. The config supplies the pixel
     * geometry the layout needs before any cell maths.
     */
    public CellLayout(Context context, int maxChildren, int spanX, int spanY,
            CellLayoutConfig config) {
        this(context);

        mSpanX = spanX;
        mSpanY = spanY;
        setCellCounts(maxChildren, spanX, spanY);
        setConfig(config);
    }

    public CellLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Every other constructor chains to this one, so the wallpaper manager and the default folder
     * title are always set.
     */
    public CellLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        // Children are not drawn from their drawing cache
        setAlwaysDrawnWithCacheEnabled(false);

        mWallpaperManager = WallpaperManager.getInstance(getContext());

        mDefaultFolderName = context.getResources().getString(R.string.default_folder_name);
    }

    /**
     * A negative index counts from the end: with 5 children, -1 becomes 5 (append) and -2 becomes
     * 4. Any other out-of-range value is clamped to the end. super.addView attaches the view
     * without regard to cell order; mChildren.add places it at its cell.
     */
    private void insertChild(View child, int cellIndex, boolean markPending) {

        final int childrenCount = mChildren.size();

        if (cellIndex < 0) {
            cellIndex = childrenCount + 1 + cellIndex;
        }
        if (cellIndex < 0 || cellIndex > childrenCount) {
            cellIndex = childrenCount;
        }

        CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
        if (lp != null) {
            lp.cellIndex = cellIndex;
        }

        super.addView(child);

        // Putting the new child at its cell's corner first means the relayout below sees no
        // difference for it and animates only the children it pushed along. Without this, the
        // child slides in from wherever its params last pointed.
        if (markPending) {
            Rect r = getCellRect(cellIndex);
            setChildPosition(child, r.left, r.top);
        }
        mChildren.add(cellIndex, child);

        // relayout here
        relayoutChildren();
    }

    /**
     * 400 ms on API level 14 and above, 300 ms below.
     */
    static final int getAnimationDuration() {
        return VersionUtil.getSdkVersion() >= 14 ? 400 : 300;
    }

    /**
     * These static helpers use the launcher-wide column count, not this instance's mCountX. With 4
     * columns, cell 9 is column 1, row 2, and getCellIndex(1, 2) is 9.
     */
    public static int getCellColumn(int cell) {
        return cell % getCountX();
    }

    public static int getCellRow(int cell) {
        return cell / getCountX();
    }

    public static int getCellIndex(int x, int y) {
        return y * getCountX() + x;
    }

    public static int getCountX() {
        return Launcher.isWideLayout() ? Launcher.sWideColumnCount : Launcher.sColumnCount;
    }

    /**
     * Converts a pixel point to a cell index, or -1 outside the grid. With padding 10 and cell
     * width 80, x = 175 gives (175 - 10) / 80 = column 2.
     */
    int getCellIndexAt(int x, int y) {

        x -= mPaddingLeft;
        int height = mCellHeight;
        int width = mCellWidth;

        y -= mPaddingTop;

        if (x < 0 || y < 0 || x >= width * mCountX || y >= height * mCountY) {
            return -1;
        } else {
            return (x / width) + ((y / height) * mCountX);
        }
    }

    public int indexOfView(View child) {
        return mChildren.indexOf(child);
    }

    /**
     * For each cell, compares the child's stored position with the cell's corner. On a mismatch it
     * stores the new position, marks the params moved, and (if animate is set) starts a slide from
     * the old spot, each start delayed a bit more than the last. Only BubbleTextViews move.
     * Returns the number of animations started.
     */
    int animateChildrenToPositions(boolean animate) {

        if (sSkipLayout) {
            return 0;
        }

        final int childCount = getItemCount();
        int delay = 0;
        int numAnimating = 0;
        for (int i = 0; i < childCount; i++) {
            // prevent casting cross view type
            if (!(getChildAtCell(i) instanceof BubbleTextView)) {
                continue;
            }

            BubbleTextView child = (BubbleTextView) getChildAtCell(i);
            int[] c = getChildCellCoords(child);

            Rect r = getCellRect(i);
            if (c[0] != r.left || c[1] != r.top) {

                int left = r.left;
                int top = r.top;

                setChildPosition(child, left, top);

                CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
                lp.moved = true;

                if (animate && child.getVisibility() != GONE) {
                    // The view is already laid out at its new place, so the slide starts at old
                    // minus new and ends at 0. From left 90 to left 10 it starts at +80.
                    TranslateAnimation anim = new TranslateAnimation(c[0] - left, 0.0f, c[1] - top,
                            0.0f);
                    anim.setDuration(MOVE_ANIMATION_DURATION);
                    anim.setStartOffset(delay);
                    if (mAnimating)
                        child.startMoveAnimation(anim);
                    else
                        child.startAnimation(anim);
                    delay += DIFF_MOVE_ANIMATION_DURATION;

                    numAnimating++;
                }
            }
        }
        return numAnimating;
    }

    /**
     * With mCountX 4, cell 6 is column 2, row 1, at (2 × cellWidth + paddingLeft, cellHeight +
     * paddingTop). The rect has the child's size, not the cell pitch. It is the shared mTempRect.
     */
    Rect getCellRect(int cell) {
        Rect r = mTempRect;
        int gridX = cell % mCountX;
        int gridY = cell / mCountX;
        int x = gridX * mCellWidth + mPaddingLeft;
        int y = gridY * mCellHeight + mPaddingTop;
        r.set(x, y, x + mChildWidth, y + mChildHeight);
        return r;
    }

    /**
     * Picks where a dragged icon should settle. The drop layout's cell under the pointer is looked
     * up among this layout's children. If that icon accepts drops, is not being dragged, and has
     * room (a plain icon counts as 1 item), the result is the next folder-preview slot on it, and
     * the icon starts shrinking. Otherwise the result is the dragged view's own cell in the drop
     * layout, or an empty rect when that layout does not hold it.
     */
    @Override
    public Rect getDragRect(DropTarget dropTarget, View dragView, int dragX, int dragY,
            boolean draggingFromTrashCan) {
        Rect r = mTempRect;
        CellLayout dropLayout = (CellLayout) dropTarget;
        int index = dropLayout.getTargetCell(dragX, dragY);
        BubbleTextView bubbleTextView = (BubbleTextView) getChildAtCell(index);
        if (bubbleTextView != null && bubbleTextView.isDropTargetActive() && !bubbleTextView.isDragging()) {
            // show dragging animated if target icon is folder
            // and move dragging icon's center point to target icon
            int itemCount = bubbleTextView.getTag() instanceof FolderInfo ? ((FolderInfo) bubbleTextView
                    .getTag()).getItemCount()
                    : 1;

            if (itemCount < FolderInfo.sMaxItemCount) {
                int[] offsets = FolderInfo.getPreviewOffsets(itemCount);
                Rect rect = bubbleTextView.getIconBounds();
                CellLayout iconLayout = (CellLayout) bubbleTextView.getParent();

                // Icon bounds inside the view, minus scroll, plus the preview offset for the item
                // about to be added, give the slot's corner.
                int left = bubbleTextView.getLeft() + rect.left - bubbleTextView.getScrollX()
                        + offsets[0];

                int top = bubbleTextView.getTop() + rect.top - bubbleTextView.getScrollY()
                        + offsets[1];

                // Only left and top carry a position here. Top also adds the icon's parent's top
                // offset, and right and bottom are set to -1 instead of a size.
                r.set(left, top + iconLayout.getTop(), -1, -1);
                bubbleTextView.startScaleAnimation(1.0f, 0.2f, null);
            } else {
                int dragIndex = dropLayout.indexOfView(dragView);
                if (dragIndex == -1) {
                    r.set(0, 0, 0, 0);
                } else {
                    r = dropLayout.getCellRect(dragIndex);
                }
            }
        } else {
            int dragIndex = dropLayout.indexOfView(dragView);
            if (dragIndex == -1) {
                r.set(0, 0, 0, 0);
            } else {
                r = dropLayout.getCellRect(dragIndex);
            }
        }
        return r;
    }

    /**
     * Clears both child lists together so they stay in step.
     */
    void removeAllCells() {
        removeAllViews();
        mChildren.clear();
    }

    /**
     * Does nothing when all three values are unchanged. It only requests layout when children
     * exist.
     */
    void setCellCounts(int maxChildren, int countX, int countY) {
        if (mMaxChildren != maxChildren || mCountX != countX || mCountY != countY) {
            mMaxChildren = maxChildren;
            mCountX = countX;
            mCountY = countY;

            if (getChildCount() > 0) {
                // Recalculate the positions of all children based on the new settings.
                requestLayout();
            }
        }
    }

    /**
     * Draws overlays for visible icons in cell order onto the given canvas.
     */
    public void drawIconsOverlay(Canvas canvas, int iconType) {
        Iterator<View> children = mChildren.iterator();
        while (children.hasNext()) {
            final View child = children.next();
            if (child.getVisibility() == View.VISIBLE && child instanceof BubbleTextView) {
                BubbleTextView icon = (BubbleTextView) child;
                icon.drawOverlay(canvas, iconType);
            }
        }
    }

    /**
     * upside draws icons whose top is strictly below splitPoint, and the other mode draws those at
     * or above it. Calling both modes covers every visible icon exactly once.
     */
    public void drawIconsSplit(Canvas canvas, int splitPoint, boolean upside, int iconType) {

        Iterator<View> children = mChildren.iterator();

        View child = null;

        if (upside) {
            while (children.hasNext()) {
                child = children.next();
                if (child.getVisibility() == View.VISIBLE && child instanceof BubbleTextView
                        && child.getTop() > splitPoint) {
                    BubbleTextView icon = (BubbleTextView) child;
                    icon.drawOverlay(canvas, iconType);
                }
            }
        } else {
            while (children.hasNext()) {
                child = children.next();
                if (child.getVisibility() == View.VISIBLE && child instanceof BubbleTextView
                        && child.getTop() <= splitPoint) {
                    BubbleTextView icon = (BubbleTextView) child;
                    icon.drawOverlay(canvas, iconType);
                }
            }
        }

    }

    /**
     * insertChild has already laid the child out at its cell. Its stored position is then
     * overwritten with the point just right of the last cell (index mMaxChildren - 1), so the next
     * relayout finds it off its cell and slides it in from there.
     */
    protected void addViewAtEnd(View child, int cellIndex) {

        insertChild(child, cellIndex, false);

        Rect r = getCellRect(mMaxChildren - 1);
        setChildPosition(child, r.right, r.top);
    }

    /**
     * Only records the position in the layout params and asks for layout; onLayout applies it.
     * Coordinates are in this layout's pixels.
     */
    void setChildPosition(View child, int left, int top) {

        CellLayoutParams cellParams = (CellLayoutParams) child.getLayoutParams();
        if (cellParams == null || !(cellParams instanceof CellLayoutParams)) {
            cellParams = new CellLayoutParams(0, 1, 1);
        }
        cellParams.x = left;
        cellParams.y = top;
        child.requestLayout();
    }

    void addChildAt(View child, int cellIndex, boolean markPending) {

        insertChild(child, cellIndex, markPending);
    }

    /**
     * Centre of the view in its parent's coordinates.
     */
    @Override
    public void getViewCenter(View view, int[] center) {
        center[0] = view.getLeft() + view.getWidth() / 2;
        center[1] = view.getTop() + view.getHeight() / 2;
    }

    /**
     * Scales the view to 20% around its centre and fades it to 10% alpha. fillAfter keeps that
     * final state after the animation ends.
     */
    public void playShrinkFade(BubbleTextView view, int duration) {
        AnimationSet set = new AnimationSet(false);
        set.setDuration(duration);
        set.setFillAfter(true);
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(duration);
        scale.setFillAfter(true);
        set.addAnimation(scale);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.1f);
        alpha.setDuration(duration);
        alpha.setFillAfter(true);
        set.addAnimation(alpha);
        view.startAnimation(set);
    }

    /**
     * The view is removed from the source and that layout is closed up before it is added here,
     * because a view that still has a parent cannot be added to another ViewGroup. Passing
     * markPending puts it straight at targetCell.
     */
    protected void moveChildToLayout(CellLayout cellLayout, View dragView, int targetCell) {
        cellLayout.removeCell(dragView);
        cellLayout.relayoutChildren();
        this.addChildAt(dragView, targetCell, true);
        this.relayoutChildren();
    }

    /**
     * The parent must be a Workspace. An existing folder is opened only if it has room and is not
     * already open. A plain item is turned into a new folder: the icon view is retagged with it,
     * retitled, refreshed and re-cached in place, and then the folder is opened.
     */
    public void createFolderFromIcon(ItemInfo itemInfo, View icon) {
        Launcher launcher = ((Workspace) getParent()).getLauncher();
        if (launcher == null) {
            return;
        }

        if (itemInfo instanceof FolderInfo) { // add icon to exist folder
            FolderInfo folderInfo = (FolderInfo) itemInfo;
            if (folderInfo.getItemCount() < FolderInfo.sMaxItemCount && !folderInfo.isOpened()) {
                launcher.openFolder(folderInfo, icon);
            }
        } else { // create from icon to folder
            mTargetFolder = FolderInfo.createFromItem(launcher, (AtomItemInfo) itemInfo,
                    mDefaultFolderName);
            mTargetFolder.initialize();
            // add new created folder in page, replace icon to folder
            FolderInfo folderIconInfo = mTargetFolder;
            mTargetFolder = null;
            ((BubbleTextView) icon).setTag(folderIconInfo);
            ((BubbleTextView) icon).setText(folderIconInfo.getTitle());
            ((BubbleTextView) icon).refreshState();
            // add folder icon to cache
            ItemCache.getInstance(null).refreshViewFor((BubbleTextView) icon, true);
            launcher.openFolder(folderIconInfo, icon);
        }
    }

    /**
     * With a pending folder, a drop back onto this same layout while the folder holds one item
     * undoes the folder. That item takes the folder's screen and cell and is moved through the
     * model. Otherwise the dragged view either joins a folder icon under the pointer or returns to
     * its old cell in the source.
     */
    @Override
    public void onDrop(DropTarget source, int x, int y, View dragView, Object dragInfo) {
        if (mTargetFolder != null) { // create folder from item, target is
                                     // folder

            // add first item to workspace when only one item in folder
            Launcher launcher = ((Workspace) getParent()).getLauncher();
            LauncherModel model = launcher.getModel();
            if (this == source && mTargetFolder.getItemCount() == 1) {
                AtomItemInfo firstItem = mTargetFolder.getItem(0);
                firstItem.setScreen(mTargetFolder.getScreen());
                firstItem.setCellIndex(mTargetFolder.getCellIndex());
                mTargetFolder.removeItem(firstItem);
                ItemCache.getInstance(null).cleanupFolder(mTargetFolder);
                model.moveItemToScreen(launcher, firstItem, firstItem.getScreen());
            }
            mTargetFolder = null;
        } else { // create folder from item, target is icon
            // The source must be a CellLayout that holds dragView; otherwise a RuntimeException is
            // thrown.
            CellLayout cellLayout = (CellLayout) source;
            int previousIndex = cellLayout.indexOfView(dragView);
            int targetCell = getTargetCell(x, y);

            if (previousIndex == -1) {
                throw new RuntimeException("CellLayout does not own the dragView");
            }

            BubbleTextView targetIcon = (BubbleTextView) getChildAtCell(targetCell);
            // Joining a folder needs a different cell or a different layout, an unlocked folder
            // icon that accepts drops, and that icon not being dragged itself.
            if (targetIcon != null && ((previousIndex != targetCell || this != source))
                    && targetIcon.getTag() instanceof FolderInfo && targetIcon.isDropTargetActive()
                    && !targetIcon.isDragging()
                    && !((FolderInfo) targetIcon.getTag()).isLocked()) {
                // in folder
                FolderInfo folderInfo = (FolderInfo) targetIcon.getTag();
                folderInfo.addItem((AtomItemInfo) dragView.getTag());
                targetIcon.refreshState();
                targetIcon.updateFolderIcon();
                folderInfo.setModified(true);
                cellLayout.removeCell(dragView);
                cellLayout.relayoutChildren();
            } else {
                // The way back uses the source layout's geometry. Visibility and position are
                // restored, and the view shakes again if highlight mode is on.
                Rect r = cellLayout.getCellRect(previousIndex);
                dragView.setVisibility(VISIBLE);
                setChildPosition(dragView, r.left, r.top);
                if (dragView instanceof BubbleTextView && mHighlight)
                    ((BubbleTextView) dragView).startShake(0);
                ((CellLayoutParams) dragView.getLayoutParams()).moved = true;
            }

            if (targetIcon != null && targetIcon.isDropTargetActive()) {
                targetIcon.refreshState();
            }
        }
    }

    /**
     * Returns false for every input.
     */
    @Override
    public boolean acceptDropEvent(DropTarget dragTo, int dragX, int dragY, View view,
            Object dragInfo, int status) {

        return false;
    }

    @Override
    public boolean acceptDragEvent(DropTarget dragTo, View view, int status) {
        return false;
    }

    /**
     * With padding 10, cell 80 × 100 and 4 columns, (250, 230) gives column 3, row 2, so cell 11.
     * Integer division truncates toward zero, so a point 30 px left of the padding still maps to
     * column 0. The result is clamped to [0, itemCount]; itemCount means "after the last icon".
     */
    int getTargetCell(int x, int y) {
        int cellX = (x - mPaddingLeft) / mCellWidth;
        int cellY = (y - mPaddingTop) / mCellHeight;
        // For a negative y the row is ignored and only the column is used.
        if (y >= 0) {
            cellX += cellY * mCountX;
        }

        if (cellX < 0) {
            cellX = 0;
        } else if (cellX > getItemCount()) {
            cellX = getItemCount();
        }

        return cellX;
    }

    /**
     * Inserts the child and, if the page is now over capacity, removes the last child in cell
     * order and returns it. Returns null otherwise. Only one view is evicted per call.
     */
    public View addViewAndEvict(View child, int cellIndex, boolean animate) {

        insertChild(child, cellIndex, animate);

        View evictedView = null;
        if (mChildren.size() > mMaxChildren) {
            evictedView = mChildren.removeLast();
            evictedView.clearAnimation();
            removeView(evictedView);
        }

        return evictedView;
    }

    @Override
    public void onDragEnter(DropTarget dragTo, int dragX, int dragY, View view, Object dragInfo) {

    }

    @Override
    public boolean acceptDragOver(DropTarget dragTo, View view, int status) {

        return false;
    }

    /**
     * Top-left corner of a cell, computed the same way as getCellRect, written into the shared
     * mCellCoords.
     */
    public int[] getCellCoords(int cellIndex) {

        int[] c = mCellCoords;
        int gridX = cellIndex % mCountX;
        int gridY = cellIndex / mCountX;

        c[0] = gridX * mCellWidth + mPaddingLeft;
        c[1] = gridY * mCellHeight + mPaddingTop;

        return c;
    }

    /**
     * Returns the stored target position from the layout params, which can differ from where the
     * view is drawn now.
     */
    public int[] getChildCellCoords(View child) {

        int[] c = mViewCoords;
        CellLayoutParams cellParams = (CellLayoutParams) child.getLayoutParams();
        c[0] = cellParams.x;
        c[1] = cellParams.y;

        return c;
    }

    public int getItemCount() {
        return mChildren.size();
    }

    /**
     * At or above mMaxChildren counts as full.
     */
    public boolean isFull() {
        return getItemCount() >= mMaxChildren;
    }

    /**
     * Returns null for any index outside the list, including itemCount, the "append" slot from
     * getTargetCell.
     */
    public View getChildAtCell(int cellIndex) {

        return (cellIndex >= 0 && cellIndex < mChildren.size()) ? mChildren.get(cellIndex)
                : null;
    }

    /**
     * Builds a synthetic event, switches it to ACTION_MOVE at (x, y), hands it to the parent
     * Workspace as drag motion, and then recycles it.
     */
    protected void sendTouchEvent(int x, int y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 1.0f, 1.0f, KeyEvent.META_SHIFT_ON);
        event.setAction(MotionEvent.ACTION_MOVE);
        event.setLocation(x, y);
        ((Workspace) getParent()).dispatchDragMotion(event, false);
        event.recycle();
    }

    /**
     * Works out which part of the hovered icon the pointer is over. The dragged view's old index
     * comes from dragTo, and the target cell from this layout. Hints build up only while the
     * pointer stays over one cell and is not over the dragged view's own cell. A dragged folder
     * produces none.
     */
    @Override
    public void onDragOver(DropTarget dragTo, int dragX, int dragY, View view, Object dragInfo) {

        CellLayout cellLayout = (CellLayout) dragTo;
        int previousIndex = cellLayout.indexOfView(view);

        int targetCell = getTargetCell(dragX, dragY);
        if (mDragHint[0] != targetCell) {
            mDragHint[0] = targetCell;
            mDragHint[1] = 0;
        }

        if (previousIndex != targetCell && targetCell != getItemCount()) {
            BubbleTextView targetIcon = (BubbleTextView) getChildAtCell(targetCell);

            // compute flow icon hint
            if (targetIcon != null) {
                mCellBounds.set(targetIcon.getLeft(), targetIcon.getTop(), targetIcon.getRight(),
                        targetIcon.getBottom());
                // >> 2 divides by 4: an icon 100 px tall gives 25, so only the middle 50 px band
                // counts.
                int yThreshold = mCellBounds.height() >> 2;
                int xThreshold = mCellBounds.width() >> 2;

                if (!(view.getTag() instanceof FolderInfo)) {
                    // Within that band, the left quarter sets bit 1, the right quarter sets bit 2,
                    // and the central region sets bit 4. Bits are OR-ed, so moving across the icon
                    // can set several.
                    if (dragY > mCellBounds.top + yThreshold
                            && dragY < mCellBounds.bottom - yThreshold) {
                        if (dragX > mCellBounds.left && dragX < (mCellBounds.left + xThreshold)) {
                            // hint: left edge of the target
                            mDragHint[1] |= 1;
                        } else if (dragX < mCellBounds.right
                                && dragX > (mCellBounds.right - xThreshold)) {
                            // hint: right edge of the target
                            mDragHint[1] |= 2;
                        } else if (DropRegion.isInRegion(mCellBounds, dragX, dragY, xThreshold,
                                mCellBounds.height() / 2)) {
                            // hint: center of the target
                            mDragHint[1] |= 4;
                        }
                    }
                }
            }
        }

        // The active icon is released once the pointer leaves its central region (a quarter of its
        // width, half its height) while it still accepts drops.
        if (mActiveIcon != null) {
            mIconBounds.set(mActiveIcon.getLeft(), mActiveIcon.getTop(), mActiveIcon.getRight(),
                    mActiveIcon.getBottom());

            if (mActiveIcon.isDropTargetActive()
                    && !DropRegion.isInRegionF(mIconBounds, dragX, dragY, mIconBounds.width() / 4.0f,
                            mIconBounds.height() / 2.0f)) {
                clearActiveIcon();
            } else {
                if (!mActiveIcon.isDropTargetActive()) {
                }

                if (DropRegion.isInRegionF(mIconBounds, dragX, dragY, mIconBounds.width() / 4.0f,
                        mIconBounds.height() / 2.0f)) {
                }
            }
        }
    }

    /**
     * Removes the view from both lists, stops its animation, and marks its params moved. Returns
     * true in every case. The view's params must be CellLayoutParams.
     */
    boolean removeCell(View view) {

        if (!mChildren.remove(view)) {
        }
        view.clearAnimation();
        removeView(view);
        CellLayoutParams lp = (CellLayoutParams) view.getLayoutParams();
        lp.moved = true;

        return true;
    }

    /**
     * Passes the cancel on to every view child as well.
     */
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();

        // Cancel long press for all children
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.cancelLongPress();
        }
    }

    /**
     * Returning false for other params makes ViewGroup convert them through
     * generateLayoutParams(LayoutParams).
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof CellLayoutParams;
    }

    /**
     * Reorders mChildren only; positions change at the next relayout. The index applies after
     * removal: with 5 children, moving 1 to 3 leaves the view at index 3. An index at or past the
     * shortened size appends.
     */
    void moveChildInOrder(int fromCellIndex, int toCellIndex) {
        View view = mChildren.get(fromCellIndex);
        mChildren.remove(view);
        if (toCellIndex >= mChildren.size()) {
            mChildren.addLast(view);
        } else {
            mChildren.add(toCellIndex, view);
        }
    }

    public void markChildLocked(View view) {
        ((CellLayoutParams) view.getLayoutParams()).locked = true;
    }

    /**
     * Leaving the layout drops any active drop-target icon.
     */
    @Override
    public void onDragExit(DropTarget dragTo, int dragX, int dragY, View view, Object dragInfo) {
        clearActiveIcon();
    }

    /**
     * Samples the pulse with the wall clock. While it reports that it is still running,
     * postInvalidate schedules another draw, so highlighted pages keep redrawing.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // keep redrawing while the highlight pulse runs
        if (Launcher.sPulseEnabled && mHighlight) {
            boolean doContinue = mPulseAnimation.getTransformation(System.currentTimeMillis(), null);
            if (doContinue) {
                postInvalidate();
            }

        }
        super.dispatchDraw(canvas);
    }

    /**
     * Flies each visible icon between its cell and a point beyond the grid edge on its side.
     * rearrangeChildren runs first so that cell order matches the stored positions. A centre
     * column or row, possible only with an odd count, gets no offset on that axis.
     */
    void animateReorder() {

        final boolean reverse = sAnimateReverse;

        final int count = getItemCount();
        final int xCount = mCountX;
        final int yCount = mCountY;
        final int width = mCellWidth;
        final int height = mCellHeight;

        int duration = getAnimationDuration();

        // prevent repeated children's position
        rearrangeChildren();

        for (int i = 0; i < count; i++) {
            View child = getChildAtCell(i);

            // prevent casting cross view type
            if (!(child instanceof BubbleTextView)) {
                continue;
            }
            if (child.getVisibility() != View.VISIBLE)
                continue;
            BubbleTextView view = (BubbleTextView) child;
            TranslateAnimation a;

            int xPos = i % xCount;
            // With 4 columns, columns 0 to 3 give -3, -1, 1, 3. At width 80, the offsets are -180,
            // -200, 200, 180, so inner columns travel slightly further.
            int xPosDiff = xPos * 2 - xCount + 1;
            int xOffset = 0;
            if (xPosDiff < 0) {
                // item is on left-half of row
                int distFactor = sDistanceFactors[-xPosDiff / 2];
                xOffset = -width * 2 - width / distFactor;
            } else if (xPosDiff > 0) {
                int distFactor = sDistanceFactors[xPosDiff / 2];
                xOffset = width * 2 + width / distFactor;
            }

            int yPos = i / xCount;
            int yPosDiff = yPos * 2 - yCount + 1;
            int yOffset = 0;
            if (yPosDiff < 0) {
                // item is on top-half of column
                int distFactor = sDistanceFactors[-yPosDiff / 2];
                yOffset = -height * 2 - height / distFactor;
            } else if (yPosDiff > 0) {
                int distFactor = sDistanceFactors[yPosDiff / 2];
                yOffset = height * 2 + height / distFactor;
            }

            if (reverse) {
                a = new TranslateAnimation(xOffset, 0.0f, yOffset, 0.0f);
            } else {
                a = new TranslateAnimation(0.0f, xOffset, 0.0f, yOffset);
            }
            a.setDuration(duration);
            if (mAnimating)
                view.startMoveAnimation(a);
            else
                view.startAnimation(a);
        }
    }

    /**
     * Animated form of animateChildrenToPositions. Returns the number of children that started
     * moving.
     */
    public int relayoutChildren() {

        return animateChildrenToPositions(true);
    }

    /**
     * Returning true makes onMeasure reset each child's position from its item's cell index; this
     * class returns false.
     */
    protected boolean allowRelayout(int width, int height) {
        return false;
    }

    /**
     * Snaps each icon to its cell without animating and without setting the moved flag.
     */
    void refreshChildPositions() {

        final int childCount = getItemCount();
        for (int i = 0; i < childCount; i++) {

            // prevent casting cross view type
            if (!(getChildAtCell(i) instanceof BubbleTextView)) {
                continue;
            }

            BubbleTextView child = (BubbleTextView) getChildAtCell(i);
            Rect r = getCellRect(i);
            setChildPosition(child, r.left, r.top);
        }
    }

    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CellLayoutParams(getContext(), attrs);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(
            android.view.ViewGroup.LayoutParams p) {
        return new CellLayoutParams(p);
    }

    /**
     * Makes getTag return the CellInfo tag. getCellTag reads super.getTag, since calling getTag
     * there would recurse.
     */
    @Override
    public Object getTag() {
        return getCellTag();
    }

    /**
     * Requests a redraw only for visible icons that have no cached bitmap.
     */
    public void invalidateEmptyIcons() {
        int childCount = getItemCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAtCell(i);
            if (child == null) {
                continue;
            }
            if (child instanceof BubbleTextView) {
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                BubbleTextView btv = (BubbleTextView) child;
                if (btv.getCachedBitmap() == null) {
                    btv.invalidate();
                }
            }
        }
    }

    /**
     * Frees the drawing cache of every icon that has a cached bitmap, whether visible or not.
     */
    public void destroyIconCaches() {
        int childCount = getItemCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAtCell(i);
            if (child == null) {
                continue;
            }
            if (child instanceof BubbleTextView) {
                BubbleTextView btv = (BubbleTextView) child;
                if (btv.getCachedBitmap() != null) {
                    btv.destroyDrawingCache();
                }
            }
        }
    }

    /**
     * mAnimating is set first so later moves use startMoveAnimation. Only visible icons shake,
     * with i % 3 giving neighbours the arguments 0, 1, 2, 0, …. mHighlight is set last.
     */
    public void startHighlight() {
        if (!mAnimating) {
            mAnimating = true;
        }
        int childrenCount = getItemCount();
        for (int i = 0; i < childrenCount; i++) {
            View child = getChildAtCell(i);
            if (child == null) {
                continue;
            }
            if (child instanceof BubbleTextView) {
                if (child.getVisibility() != View.VISIBLE)
                    continue;
                BubbleTextView btv = (BubbleTextView) child;
                btv.startShake((i % 3));
            }
        }
        if (Launcher.sPulseEnabled)
            startPulse();
        mHighlight = true;
    }

    /**
     * Does nothing unless highlighted. Stops the shake on every icon, including hidden ones.
     */
    public void stopHighlight() {
        if (mHighlight) {
            if (mAnimating) {
                mAnimating = false;
            }
            int childrenCount = getItemCount();
            for (int i = 0; i < childrenCount; i++) {
                View child = getChildAtCell(i);
                if (child == null) {
                    continue;
                }
                if (child instanceof BubbleTextView) {
                    BubbleTextView btv = (BubbleTextView) child;
                    btv.stopShake();
                }
            }
            if (Launcher.sPulseEnabled)
                onPulseEnd();
            mHighlight = false;
        }
    }

    /** The view pushed out of a full page, waiting to move on; a plain CellLayout holds none. */
    public View getPendingView() {
        return null;
    }

    public CellInfo getTagHolder() {
        return mTagHolder;
    }

    /**
     * Rebuilds mChildren from each child's stored position. It returns early unless some child's
     * position maps to an in-range cell other than its list index. It then places each child at
     * its cell. A child whose position falls outside the range goes to cell 0. On a clash, the
     * later child takes the first free slot and is snapped there: two children both at cell 2
     * leave the second at cell 0.
     */
    public void rearrangeChildren() {
        boolean sourceChanged = false;
        for (int i = 0; i < getChildCount(); i++) {
            View currentView = getChildAt(i);
            int index = indexOfView(currentView);
            int[] point = getChildCellCoords(currentView);
            int targetCell = getCellIndexAt(point[0], point[1]);
            if (targetCell != index && targetCell >= 0 && targetCell < getChildCount()) {
                // do rearrange
                sourceChanged = true;
                break;
            }
        }

        if (!sourceChanged) {
            return;
        }

        mChildren.clear();
        for (int i = 0; i < getChildCount(); i++) {
            mChildren.add(i, null);
        }

        for (int i = 0; i < getChildCount(); i++) {
            View currentView = getChildAt(i);

            int[] point = getChildCellCoords(currentView);
            int targetCell = getCellIndexAt(point[0], point[1]);
            if (targetCell < 0 || targetCell >= getChildCount()) {
                targetCell = 0;
            }

            if (mChildren.get(targetCell) != null) {
                for (int j = 0; j < getChildCount(); j++) {
                    if (mChildren.get(j) == null) {
                        mChildren.set(j, currentView);
                        int[] coords = getCellCoords(j);
                        setChildPosition(currentView, coords[0], coords[1]);
                        break;
                    }
                }
            } else {
                mChildren.set(targetCell, currentView);
                int[] coords = getCellCoords(targetCell);
                setChildPosition(currentView, coords[0], coords[1]);
            }
        }

        for (int i = 0; i < mChildren.size(); i++) {
            if (mChildren.get(i) == null) {
                mChildren.remove(i);
            }
        }
        invalidate();
        return;
    }

    /**
     * A pending miss is cleared once the tag holds a valid hit.
     */
    public CellInfo getCellTag() {
        CellInfo ti = (CellInfo) super.getTag();
        if (mTagPending && ti.valid) {
            // Switch mode
            mTagPending = false;
        }
        return ti;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Never intercepts; it only records what was touched. On ACTION_DOWN, children are scanned
     * from the last added down to the first, so the topmost drawn child wins. Both the touch and
     * the hit rects use scrolled coordinates. ACTION_UP resets the tag, and other actions leave it
     * as set on the last ACTION_DOWN.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        CellInfo cellTag = mTagHolder;
        if (action == MotionEvent.ACTION_DOWN) {

            Rect frame = mTempRect;
            final int x = (int) ev.getX() + getScrollX();
            final int y = (int) ev.getY() + getScrollY();
            int count = getChildCount();
            boolean found = false;
            for (int i = count - 1; i >= 0; i--) {
                final View child = getChildAt(i);
                // Children that are hidden but still animating can still be hit.
                if ((child.getVisibility() == VISIBLE) || (child.getAnimation() != null)) {
                    child.getHitRect(frame);
                    if (frame.contains(x, y)) {
                        final CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
                        cellTag.cell = child;
                        // cellIndex is taken from the layout params, where insertChild sets it.
                        cellTag.cellIndex = lp.cellIndex;
                        cellTag.valid = true;
                        mTagPending = false;
                        found = true;
                        break;
                    }
                }
            }
            mHasTouchTarget = found;

            if (!found) {
                cellTag.cell = null;
                mTagPending = true;
                cellTag.valid = false;
            }
            setTag(cellTag);
        } else if (action == MotionEvent.ACTION_UP) {
            cellTag.cell = null;
            cellTag.cellIndex = -1;
            cellTag.valid = false;
            mTagPending = false;
            setTag(cellTag);
        }

        return false;
    }

    /**
     * Places each non-GONE child at its stored position, using the size set in onMeasure.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE) {

                CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();

                int x = lp.x;
                int y = lp.y;

                child.layout(x, y, x + lp.width, y + lp.height);

                // One-shot: the flag is cleared, and the wallpaper is sent a drop command at the
                // child's centre in screen coordinates.
                if (lp.dropped) {
                    lp.dropped = false;
                    getLocationOnScreen(mViewCoords);
                    int wx = x + mViewCoords[0] + lp.width / 2;
                    int wy = y + mViewCoords[1] + lp.height / 2;
                    mWallpaperManager.sendWallpaperCommand(getWindowToken(),
                            WallpaperManager.COMMAND_DROP, wx, wy, 0, null);
                }
            }
        }
    }

    /**
     * Takes the incoming spec sizes as this view's size, whatever the mode. Every child's tag must
     * be an ItemInfo.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int count = getChildCount();

        boolean canReLayout = allowRelayout(widthSpecSize, heightSpecSize);

        for (int i = 0; i < count; i++) {

            View child = getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();

            ItemInfo itemInfo = (ItemInfo) child.getTag();
            if (canReLayout) {
                int[] coord = getCellCoords(itemInfo.getCellIndex());
                lp.x = coord[0];
                lp.y = coord[1];
            }

            // A size change makes any cached bitmap stale, so it is destroyed and the child is
            // redrawn.
            if (lp.width != mChildWidth || lp.height != mChildHeight) {
                child.destroyDrawingCache();
                child.invalidate();
            }

            // Children are measured exactly at the child size, 10 px taller when tall children are
            // configured.
            lp.height = mChildHeight;
            if (LauncherConfig.sTallChildren) {
                lp.height = mChildHeight + 10;
            }
            lp.width = mChildWidth;

            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width,
                    MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height,
                    MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    int getCellHeight() {
        return mCellHeight;
    }

    /**
     * 200 ms sweeps that repeat forever, each reversing the last. startNow plus postInvalidate
     * starts the redraw loop in dispatchDraw.
     */
    public void startPulse() {
        mPulseAnimation.setDuration(200L);
        mPulseAnimation.setRepeatCount(Animation.INFINITE);
        mPulseAnimation.setRepeatMode(Animation.REVERSE);

        // start at the beginning
        mPulseAnimation.startNow();
        postInvalidate();
    }

    /** Called when highlighting stops. */
    public void onPulseEnd() {
    }

    /**
     * Asks ancestors to scroll so that the focused child's drawing rectangle comes into view.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (child != null) {
            Rect r = new Rect();
            child.getDrawingRect(r);
            requestRectangleOnScreen(r);
        }
    }

    /**
     * Whether the last ACTION_DOWN landed on a child.
     */
    public boolean hasTouchTarget() {
        return mHasTouchTarget;
    }

    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
        // children drawing cache is intentionally left untouched
    }

    @Override
    protected void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    /**
     * Copies the pixel geometry; it must run before any cell maths, since the cell sizes start at
     * 0. It also sizes the shared cell bitmap to pitch minus gap: 80 × 100 with gaps of 8 gives 72
     * × 92.
     */
    void setConfig(CellLayoutConfig config) {
        mCellWidth = config.cellWidth;
        mCellHeight = config.cellHeight;
        mChildWidth = config.childWidth;
        mChildHeight = config.childHeight;
        mSpacing = config.spacing;
        mGapX = config.gapX;
        mGapY = config.gapY;
        mPaddingLeft = config.paddingLeft;
        mPaddingTop = config.paddingTop;
        ImageUtil.initCellBitmap(mCellWidth - mGapX, mCellHeight - mGapY, Bitmap.Config.ARGB_8888);
    }

    /**
     * Resets the icon's look and returns the drag controller to normal mode with no drag bitmap.
     * Does nothing when there is no active icon.
     */
    protected void clearActiveIcon() {
        if (mActiveIcon != null) {
            DragController dragController = DragController.getInstance();
            mActiveIcon.refreshState();
            mActiveIcon = null;
            dragController.setDragBitmap(null);
            dragController.setDragMode(DragController.MODE_NORMAL);
        }
    }

    /**
     * Returns the child recorded by the last ACTION_DOWN, or null once ACTION_UP has cleared it or
     * the child is no longer in this layout.
     */
    public View getTaggedChild() {
        Object ti = getCellTag();
        if (ti instanceof CellInfo) {
            CellInfo cellInfo = (CellInfo) ti;
            if (cellInfo.cell != null && cellInfo.cell.getParent() == this) {
                return cellInfo.cell;
            }
        }
        return null;
    }
}
