/*
 * Desktop screen grid, sized from Launcher.cellCountX by cellCountY, that handles drag-over and
 * drops on its cells. As the pointer moves, acceptDropEvent decides one of three things: the
 * dragged icon is reordered in this grid, moved in from another layout, or hovered over a target
 * icon to prepare a merge. onDrop then either builds a folder from the two icons or hands the drop
 * to CellLayout. A child pushed out of a full grid is held in pendingView. onDrop and
 * flushPendingView move it to the next screen, while removeCell puts it back at this grid's end;
 * in each case it is dropped when it is an empty folder. Grid type 4 uses its own column lookup in
 * getTargetCell.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.util.DisplayUtil;
import cn.belrotor.launcher2.util.LauncherLog;
import mobi.ralvoto.launchercommon.appclassifier.AppClassifier;

/**
 * Workspace中的每个CellLayout,用来存放item。 主要实现了拖放参数的计算和拖放事件的处理。
 */
public class DesktopLayout extends CellLayout {

    /**
     * Capacity is columns times rows; for example, 4 x 5 gives 20 cells. setConfig recomputes the
     * same counts when the configuration changes.
     */
    public DesktopLayout(Context context, CellLayoutConfig config) {
        super(context, Launcher.cellCountX * Launcher.cellCountY, Launcher.cellCountX,
                Launcher.cellCountY, config);
    }

    /**
     * Holds at most one view evicted by addChildAt until it is placed elsewhere; null means
     * nothing is waiting.
     */
    private View pendingView = null;

    @Override
    public void addChildAt(View child, int index, boolean markPending) {
        // A non-null result means a child was pushed out. Only one is held, so a second eviction
        // first sends the earlier one on to the next screen.
        View removed = super.addViewAndEvict(child, index, markPending);

        if (removed != null) {
            if (pendingView != null) {
                flushPendingView();
            }
            pendingView = removed;
        }
    }

    @Override
    public View getPendingView() {
        return pendingView;
    }

    private int flags = 0x00000001;

    @Override
    protected boolean allowRelayout(int width, int height) {
        return false;
    }

    /**
     * Walks the screens after this one, highlighting every full screen and then the first screen
     * that is not full. The walk ends when getScreenAt returns null.
     */
    private void flushFollowingLayouts(Workspace workspace) {
        // 查看其后是否有满的CellLayout,如果有则高亮
        int index = workspace.indexOfScreen(this) + 1;
        CellLayout current = workspace.getScreenAt(index);

        while (current != null && current.isFull()) {
            current.startHighlight();
            index++;
            current = workspace.getScreenAt(index);
        }

        if (current != null) {
            current.startHighlight();
        }
    }

    /**
     * If the cell under (x, y) holds a different icon whose tag is an AtomItemInfo and which is
     * already merge-ready, the two icons become a new folder in the target's place. Any other drop
     * goes to CellLayout. Either way, a view evicted during the drag is then placed on the next
     * screen and the screens are refreshed.
     */
    @Override
    public void onDrop(DropTarget source, int x, int y, View dragView, Object dragInfo) {
        final CellLayout sourceLayout = (CellLayout)source;
        int target = this.getTargetCell(x, y);
        int fromIndex = sourceLayout.indexOfView(dragView);

        // A result of -1 from indexOfView means the source does not hold the dragged view, so the
        // drop is aborted with an exception.
        if (fromIndex == -1) {
            throw new RuntimeException("CellLayout does not own the dragView");
        }

        BubbleTextView targetView = (BubbleTextView)getChildAtCell(target);

        // 位置不同，并且为一个shortcut的时候直接添加进行合并成文件夹
        if (targetView != null && fromIndex != target && targetView.getTag() instanceof AtomItemInfo
                && targetView.isMergeReady()) {
            // The dragged icon leaves its old layout before the folder is built, so afterwards it
            // exists only inside the folder.
            sourceLayout.removeCell(dragView);

            if (sourceLayout != this) {
                // 从其他的CellLayout拖来，源CellLayout要重新排列
                sourceLayout.relayoutChildren();
            }

            Workspace workspace = (Workspace)this.getParent();
            Launcher launcher = workspace.getLauncher();
            AtomItemInfo targetInfo = (AtomItemInfo)targetView.getTag();
            FolderInfo destInfo = FolderInfo.createFromItem(launcher, targetInfo,
                    mDefaultFolderName);

            destInfo.markNew();
            destInfo.setDirty(true);

            AtomItemInfo draggedInfo = (AtomItemInfo)dragView.getTag();
            destInfo.addItem(draggedInfo);

            // The existing target view is reused for the folder by swapping its tag, so the cell
            // keeps its position and no new view is added.
            targetView.setTag(destInfo);

            targetView.setText(mDefaultFolderName);

            // 生成图标
            targetView.rebuildIcon();
            ItemCache.getInstance(null).refreshViewFor(targetView, true);

            // The folder name comes from the category of the target's package first, then from the
            // dragged item's package if the target gives none. It replaces the default name only
            // when auto naming is enabled. For example, two items whose intents have no component
            // leave category null and keep mDefaultFolderName.
            AppClassifier classifier = AppClassifier.getInstance(super.getContext());
            String category = null;
            if (targetInfo.getIntent().getComponent() != null
                    && targetInfo.getIntent().getComponent().getPackageName() != null) {
                category = classifier.getCategory(targetInfo.getIntent().getComponent().getPackageName());
            }
            if (category == null && draggedInfo.getIntent().getComponent() != null
                    && draggedInfo.getIntent().getComponent().getPackageName() != null) {
                category = classifier.getCategory(draggedInfo.getIntent().getComponent().getPackageName());
            }
            if (Launcher.isAutoFolderNameEnabled() && category != null) {
                destInfo.setTitle(category);
                targetView.setText(category);
            }

            super.createFolderFromIcon(destInfo, targetView);
            LauncherLog.info("LAUNCHER", "create a new folder");
        } else {
            super.onDrop(source, x, y, dragView, dragInfo);
        }

        // 处理pendingView,将其放到下一屏
        final Workspace workspace = (Workspace)this.getParent();

        // pendingView is cleared before the view is placed, so this layout no longer tracks it
        // whichever branch follows.
        if (pendingView != null) {
            View temp = pendingView;
            pendingView = null;

            // Empty folders are not put back.
            boolean isEmptyFolder = false;
            // Views whose tag is not a FolderInfo count as non-empty here and are always moved on.
            if ( temp.getTag() instanceof FolderInfo ) {
                FolderInfo folder = (FolderInfo) temp.getTag();
                isEmptyFolder = ( folder.getItemCount() <= 0 );
            }
            if ( !isEmptyFolder ) {
                temp.setVisibility(View.VISIBLE);
                // The next screen is counted from this layout, which held the view.
                workspace.addItemToScreen(temp, workspace.indexOfScreen(this) + 1);
                flushFollowingLayouts(workspace);
            }
        }

        workspace.refreshScreens();
    }

    // Decides whether the dragged item is swapped, moved or merged into a folder.
    @Override
    public boolean acceptDropEvent(DropTarget dropTarget, int x, int y, View item, Object dragInfo,
            int flags) {
        if (dropTarget == null) {
            return false;
        }
        // x is clamped to 2 pixels inside the layout's width, so a pointer past either side still
        // maps to an edge column; for example, width 720 and x 730 becomes 718. y is not clamped
        // here.
        if (x < 0) {
            x = 2;
        }
        if (x > getWidth()) {
            x = getWidth() - 2;
        }
        final CellLayout source = (CellLayout)dropTarget;
        int fromIndex = source.indexOfView(item);
        int toIndex = getTargetCell(x, y);

        // Rejects a view that the source does not hold, and any target cell outside 0 to
        // mMaxChildren - 1.
        if (-1 == fromIndex || toIndex >= mMaxChildren || toIndex < 0) {
            LauncherLog.warn("lnx", "onDragOver: the dragView is not in CellLayout!");
            return false;
        }

        // Hovering over its own cell in the same layout changes nothing.
        if (fromIndex == toIndex && this == source) {
            return false;
        }

        LauncherLog.verbose("LAUNCHER", "DragOver append at (" + x + ", " + y + "), dragView width = "
                + item.getWidth());

        // A toIndex equal to getItemCount is the empty slot after the last icon; only an occupied
        // cell gets the crossing checks below.
        if (toIndex != this.getItemCount()) {
            BubbleTextView targetView = (BubbleTextView)this.getChildAtCell(toIndex);

            if (targetView != null) {

                mCellBounds.set(targetView.getLeft(), targetView.getTop(), targetView.getRight(),
                        targetView.getBottom());

                // Shifting right by 2 takes a quarter of the cell's height and width as margins.
                // For example, a 160 x 200 cell gives offsetWidth 40 and offsetHeight 50, so the
                // middle band runs from top + 50 to bottom - 50.
                int offsetHeight = mCellBounds.height() >> 2;
                int offsetWidth = mCellBounds.width() >> 2;

                // 在当前item内的处理
                if (!(item.getTag() instanceof FolderInfo)
                        && y > (mCellBounds.top + offsetHeight)
                        && y < (mCellBounds.bottom - offsetHeight)) {
                    // 查看是否交叉了，符合交叉条件的，不做处理
                    if ((mDragHint[1] & 2) == 0
                            && (fromIndex + 1) == toIndex
                            && (x > (mCellBounds.left) && x < (mCellBounds.left + offsetWidth))) {

                        // The icon is moving onto the neighbour just after its source, is still in
                        // that neighbour's left quarter, and bit 2 of mDragHint[1] is clear. This
                        // does not count as crossing it yet, so nothing moves.
                        LauncherLog.debug("LAUNCHER", "cross icon, keep go on...");
                        return false;
                    }

                    else if ((mDragHint[1] & 1) == 0
                            && (fromIndex - 1) == toIndex
                            && (x < mCellBounds.right && x > (mCellBounds.right - offsetWidth))) {

                        // The mirror case: the neighbour just before the source, in its right
                        // quarter, with bit 1 clear.
                        LauncherLog.debug("LAUNCHER", "cross icon, keep go on...");
                        return false;
                    }

                }
            }
        }

        // 拖到图标中部时准备合并为文件夹
        if (!(item.getTag() instanceof FolderInfo) && toIndex != this.getItemCount()
                && DropRegion.isInCenterArea(mCellBounds, x, y, item.getWidth() >> 2, item.getHeight() >> 1)) {
            // Reached when a non-folder item is over an occupied cell's center area. The area test
            // is given a quarter of the dragged view's width and half its height as margins.
            BubbleTextView targetView = (BubbleTextView)this.getChildAtCell(toIndex);
            ItemInfo itemInfo = (ItemInfo)targetView.getTag();

            // 不允许放入到已满或只读的文件夹
            if (itemInfo instanceof FolderInfo
                    && (((FolderInfo)itemInfo).getItemCount() >= FolderInfo.MAX_ITEMS || ((FolderInfo)itemInfo)
                            .isReadOnly())) {
                return false;
            }

            // The first hover over a target does four things: it starts the target's folder or
            // merge hover, sets the dragged icon, records the target as mActiveIcon, and replays a
            // touch at the point carried in dragInfo, which must be a Point. Once the target is
            // merge-ready, later calls return false and leave it as it is.
            if (!targetView.isMergeReady()) {
                if (itemInfo instanceof FolderInfo) {
                    targetView.startFolderHover();
                } else {
                    targetView.startMergeHover();
                }
                DragController.getInstance().setDragIcon(((BubbleTextView)item).getIconHolder().getIcon());
                mActiveIcon = targetView;
                sendTouchEvent(((Point)dragInfo).x, ((Point)dragInfo).y);

                return true;
            } else {
                LauncherLog.debug("xhmao", "waiting for the open-folder message");
                return false;
            }

        } else {
            // 交换或者移动到其他的cellLayout上
            if (this != dropTarget) {
                // A drag from another layout is inserted at toIndex at once and reported as
                // accepted.
                this.moveChildToLayout(source, item, toIndex);
                return true;
            }

            // The empty slot after the last icon is pulled back onto the last occupied cell; for
            // example, 7 icons and toIndex 7 becomes 6.
            final int lastIndex = getItemCount();
            if (toIndex == lastIndex) {
                toIndex = lastIndex - 1;
            }

            LauncherLog.debug("LAUNCHER", "source=" + fromIndex + ", target=" + toIndex + ". flag = "
                    + mDragHint[1]);
            // A value of 7 in mDragHint[1] takes the plain move. Otherwise, jumping back more than
            // one cell with bit 2 set lands one cell later: 5 to 2 becomes 5 to 3. Jumping forward
            // more than one cell with bit 1 set lands one cell earlier: 2 to 6 becomes 2 to 5.
            if (mDragHint[1] == 7) {
                this.moveChildInOrder(fromIndex, toIndex);
                LauncherLog.debug("LAUNCHER", "simple postion swap.");

            } else if (((toIndex - fromIndex) < -1) && (0 != (mDragHint[1] & 2))
                    && toIndex < lastIndex) {

                toIndex++;
                this.moveChildInOrder(fromIndex, toIndex);
                LauncherLog.debug("LAUNCHER", "swap with back one.");
            } else if (((toIndex - fromIndex) > 1) && (0 != (mDragHint[1] & 1))
                    && toIndex > 0) {

                toIndex--;
                this.moveChildInOrder(fromIndex, toIndex);
                LauncherLog.debug("LAUNCHER", "swap with front one.");
            } else {
                this.moveChildInOrder(fromIndex, toIndex);
                LauncherLog.debug("LAUNCHER", "cross over, simple postion swap.");
            }

            // Same-layout reorders are applied and relaid out at once, but the method returns
            // false, unlike the cross-layout move above.
            this.relayoutChildren();

            return false;
        }

    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
    }

    /**
     * Re-reads the grid size from Launcher after the base configuration is applied, then
     * repositions the children to fit it.
     */
    @Override
    void setConfig(CellLayoutConfig config) {
        super.setConfig(config);

        setCellCounts(Launcher.cellCountX * Launcher.cellCountY, Launcher.cellCountX,
                Launcher.cellCountY);

        refreshChildPositions();
    }

    /**
     * Drag events are accepted unless the hovered icon has become merge-ready.
     */
    @Override
    public boolean acceptDragEvent(DropTarget source, View overView, int index) {
        return mActiveIcon == null || !mActiveIcon.isMergeReady();
    }

    /**
     * Removing the pending view only clears the slot and returns true. Any other removal frees a
     * cell, which the pending view fills at this grid's end unless it is an empty folder.
     */
    @Override
    public boolean removeCell(View view) {
        if ( view == pendingView ) {
            pendingView = null;
            return true;
        }

        boolean result = super.removeCell(view);

        // Add the pendingView if exist.
        if ( pendingView != null ) {
            View temp = pendingView;
            pendingView = null;

            boolean isEmptyFolder = false;
            if ( temp.getTag() instanceof FolderInfo ) {
                FolderInfo folder = (FolderInfo) temp.getTag();
                isEmptyFolder = ( folder.getItemCount() <= 0 );
            }

            if ( !isEmptyFolder ) {
                super.addViewAtEnd(temp, -1);
            }
        }

        return result;
    }

    // 拖放事件处理
    @Override
    public boolean acceptDragOver(DropTarget source, View dragView, int toLayoutIndex) {
        // Nothing moves between screens while a merge is pending.
        if (mActiveIcon != null && mActiveIcon.isMergeReady()) {
            return false;
        }

        // 需要时将item移动到下一屏
        Workspace workspace = (Workspace)this.getParent();
        // When the workspace asks for a spill, the view leaves its source, which is relaid out,
        // and goes into the next screen at that screen's end. If the next screen already holds
        // mMaxChildren or more, the view goes into its last cell instead; for example, with 20
        // cells and 20 children it goes in at 19.
        if (workspace.shouldMoveToNextScreen(this, toLayoutIndex)) {
            dragView.clearAnimation();
            ((CellLayout)source).removeCell(dragView);
            ((CellLayout)source).relayoutChildren();

            int nextScreenIndex = workspace.getNextScreenIndex();
            // A result of -1 means there is no next screen even though shouldMoveToNextScreen
            // asked for one, and this is treated as fatal.
            if (nextScreenIndex == -1) {
                throw new RuntimeException("NextScreen is not exsit!!!");
            }

            CellLayout nextLayout = workspace.getScreenAt(nextScreenIndex);
            int size = nextLayout.getChildCount();
            nextLayout.addChildAt(dragView, size >= mMaxChildren ? (mMaxChildren - 1) : size, true);
            nextLayout.relayoutChildren();

            return true;
        }

        return false;
    }

    @Override
    public void onDragOver(DropTarget source, int x, int y, View dragView, Object dragInfo) {
        super.onDragOver(source, x, y, dragView, dragInfo);
    }

    @Override
    public void onDragExit(DropTarget source, int x, int y, View dragView, Object dragInfo) {
        super.onDragExit(source, x, y, dragView, dragInfo);
    }

    /**
     * Sends the pending view to the screen after this one and highlights the screens it reaches; a
     * folder with no items is removed from this layout instead. Screens are refreshed only when
     * there was a pending view. addChildAt calls this before it holds a newer eviction.
     */
    public void flushPendingView() {
        if ( pendingView != null ) {
            View temp = pendingView;
            pendingView = null;

            Workspace workspace = (Workspace) getParent();
            boolean isEmptyFolder = false;
            if ( temp.getTag() instanceof FolderInfo ) {
                FolderInfo folder = (FolderInfo) temp.getTag();
                isEmptyFolder = ( folder.getItemCount() <= 0 );
            }
            if ( !isEmptyFolder ) {
                temp.setVisibility(View.VISIBLE);
                workspace.addItemToScreen(temp, workspace.indexOfScreen(this) + 1);
                flushFollowingLayouts(workspace);
            }
            else {
                removeView(temp);
            }
            workspace.refreshScreens();
        }
    }

    @Override
    int getTargetCell(int x, int y) {
        // In grid type 4 the columns have their own edges, so the column is looked up from them.
        int index = 0;

        if (4 == GridConfig.getGridType()) {
            int itemCount = getItemCount();
            int spacing = DisplayUtil.getCellSpacing();
            int[] cellEdges = GridConfig.cellEdges;
            // Each pass subtracts one column edge plus spacing from x and counts a column; the
            // count less one, floored at 0, is the column. For example, with child width 100,
            // spacing 20 and every edge 120, x 260 shifts to 300. It passes two edges (300, then
            // 160) and stops at 20, giving column 1.
            x += (mChildWidth - spacing) / 2;
            int column = 0;

            while (column < mCountX) {
                if (x >= cellEdges[column + 12]) {
                    x -= (cellEdges[column + 12] + spacing);
                    column++;
                } else {
                    break;
                }
            }
            column = column - 1;
            if (column < 0) {
                column = 0;
            }
            // The row is clamped to 0 through mCountY - 1; for example, cell height 200, padding
            // 30 and y 650 give row 3. The index is then capped at the item count, so a point past
            // the last icon maps to the slot just after it.
            int row = (y - mPaddingTop) / mCellHeight;
            if (row < 0) {
                row = 0;
            } else if (row >= mCountY) {
                row = mCountY - 1;
            }

            index = column + mCountX * row;
            if (index > itemCount) {
                index = itemCount;
            }
        } else {
            index = super.getTargetCell(x, y);
        }
        return index;
    }
}
