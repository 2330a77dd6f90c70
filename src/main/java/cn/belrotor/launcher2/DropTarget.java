/*
 * Contract for drop targets. A drag reports enter, over and exit, then drop, each with a point,
 * the dragged view and its drag info. The accept methods let a target decline a drag, a hover or a
 * drop. getDragRect returns a rectangle for the dragged view at a point.
 */
package cn.belrotor.launcher2;

import android.graphics.Rect;
import android.view.View;

/**
 * A view that dragged views can be dropped on. Coordinates are in the target's own space.
 */
public interface DropTarget {
    Rect getDragRect(DropTarget dropTarget, View dragView, int x, int y, boolean fromTrash);

    void onDragEnter(DropTarget source, int x, int y, View dragView, Object dragInfo);

    void onDragOver(DropTarget source, int x, int y, View dragView, Object dragInfo);

    void onDragExit(DropTarget source, int x, int y, View dragView, Object dragInfo);

    void onDrop(DropTarget source, int x, int y, View dragView, Object dragInfo);

    boolean acceptDragEvent(DropTarget source, View dragView, int index);

    boolean acceptDragOver(DropTarget source, View dragView, int index);

    boolean acceptDropEvent(DropTarget source, int x, int y, View dragView, Object dragInfo,
            int flags);
}
