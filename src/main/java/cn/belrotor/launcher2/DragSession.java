/*
 * Mutable state of one drag, shared through DragController. The drag position is a single Point
 * that callers update in place rather than replace.
 */
package cn.belrotor.launcher2;

import android.graphics.Point;
import android.view.View;

/**
 * State of one drag: the floating view in the DragLayer, the icon it stands for and where it is.
 */
public class DragSession {
    /** The floating copy shown in the DragLayer, null when no drag runs. */
    public View dragView;
    /** The icon being moved; it stays a child of {@link #source}. */
    View item;
    CellLayout source;
    CellLayout target;
    private final Point dragPoint = new Point();

    public Point getDragPoint() {
        return dragPoint;
    }

    public void setTouchDown(int x, int y) {
        dragPoint.set(x, y);
    }

    /**
     * Sizes are 0 while no item is set, so callers get an empty size between drags.
     */
    public int getDragWidth() {
        return item == null ? 0 : item.getWidth();
    }

    public int getDragHeight() {
        return item == null ? 0 : item.getHeight();
    }
}
