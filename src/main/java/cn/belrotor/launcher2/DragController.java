/*
 * A singleton that owns the one DragSession and the DragLayer the drag is drawn in. prepareDrag
 * posts a delayed pick-up; startDrag snapshots the view, hides it and adds a floating ImageView;
 * moveTo maps points into the layer and stores them in the session; endDrag clears the session and
 * removes the floating view later. setDragLayer must come before any drag, since every step posts
 * to the layer or adds views to it.
 */
package cn.belrotor.launcher2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Starts and ends icon drags: a touch held on an icon picks it up after the long-press time,
 * unless the DragLayer cancels it first. The picked icon is shown as a floating copy in the
 * DragLayer while the original stays hidden in its CellLayout.
 */
public class DragController {
    /**
     * MODE_NORMAL shows the drag bitmap or the pick-up snapshot; MODE_ICON shows dragIcon when one
     * is set.
     */
    static final int MODE_NORMAL = 101;
    static final int MODE_ICON = 102;

    private static DragController sInstance;

    DragLayer dragLayer;
    private DragSession session = new DragSession();
    private Bitmap snapshot;
    private Bitmap dragBitmap;
    private Bitmap dragIcon;
    private int dragMode = MODE_NORMAL;
    private Runnable pendingDrag;

    public static DragController getInstance() {
        if (sInstance == null) {
            sInstance = new DragController();
        }
        return sInstance;
    }

    public void setDragLayer(DragLayer layer) {
        dragLayer = layer;
        // A new layer starts a fresh session, so no drag state carries over from the old layer.
        session = new DragSession();
    }

    public DragSession getDragSession() {
        return session;
    }

    public boolean isDragging() {
        return session.dragView != null;
    }

    /** Picks up item after the long-press time unless cancelPendingDrag comes first. */
    void prepareDrag(final View item, final CellLayout source) {
        // Cancels any earlier pending pick-up, so only the latest touch can start a drag.
        cancelPendingDrag();
        pendingDrag = new Runnable() {
            public void run() {
                // Cleared before startDrag runs, so a later cancelPendingDrag finds nothing to
                // remove.
                pendingDrag = null;
                startDrag(item, source);
            }
        };
        dragLayer.postDelayed(pendingDrag, ViewConfiguration.getLongPressTimeout());
    }

    public void cancelPendingDrag() {
        if (pendingDrag != null) {
            dragLayer.removeCallbacks(pendingDrag);
            pendingDrag = null;
        }
    }

    void startDrag(View item, CellLayout source) {
        // Ignores a second drag while one runs, and views not laid out yet, since a bitmap cannot
        // be created with zero width or height.
        if (isDragging() || item.getWidth() <= 0 || item.getHeight() <= 0) {
            return;
        }
        // The snapshot is the view's look at pick-up; it stays the fallback image in setDragMode.
        snapshot = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(snapshot));
        ImageView floating = new ImageView(dragLayer.getContext());
        session.item = item;
        session.source = source;
        session.target = null;
        session.dragView = floating;
        dragBitmap = null;
        setDragMode(MODE_NORMAL);
        // The original stays in its layout but is hidden, so it keeps its cell while the copy
        // moves.
        item.setVisibility(View.INVISIBLE);
        dragLayer.addView(floating, new FrameLayout.LayoutParams(item.getWidth(), item.getHeight()));
        dragLayer.animatePickUp(floating);
    }

    /** Moves the floating view to (x, y) given in the coordinates of view. */
    void moveTo(View view, int x, int y) {
        int[] xy = {x, y};
        mapCoordinates(view, xy);
        // The point is stored in the session, and requestLayout makes the DragLayer lay out again
        // with it.
        session.getDragPoint().set(xy[0], xy[1]);
        dragLayer.requestLayout();
    }

    /** Ends the drag; the floating view leaves once its drop animation has run. */
    void endDrag() {
        final View floating = session.dragView;
        // The session fields are cleared at once, so isDragging turns false immediately while the
        // floating view lingers.
        session.dragView = null;
        session.item = null;
        session.source = null;
        session.target = null;
        dragIcon = null;
        if (floating != null) {
            // The 300 ms delay gives the drop animation time to run before the view is removed.
            dragLayer.postDelayed(new Runnable() {
                public void run() {
                    floating.clearAnimation();
                    dragLayer.removeView(floating);
                }
            }, 300);
        }
    }

    /** Maps a point in view's coordinates into the DragLayer's. */
    public void mapCoordinates(View view, int[] xy) {
        View v = view;
        // Adds each view's offset minus its scroll while walking up to the DragLayer. For example,
        // (10, 10) in a child at left 50, whose parent sits at left 0 in the layer and is scrolled
        // by 20, gives (40, 10). A view outside the layer is mapped up to its root.
        while (v != null && v != dragLayer) {
            xy[0] += v.getLeft() - v.getScrollX();
            xy[1] += v.getTop() - v.getScrollY();
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
    }

    /** Shows only this icon in the floating view, as over a folder target. */
    public void setDragIcon(Bitmap icon) {
        dragIcon = icon;
        setDragMode(MODE_ICON);
    }

    /** A null bitmap goes back to the picked-up view's own image. */
    public void setDragBitmap(Bitmap bitmap) {
        dragBitmap = bitmap;
        // Applies the current mode again so the new bitmap shows at once.
        setDragMode(dragMode);
    }

    public void setDragMode(int mode) {
        dragMode = mode;
        // Does nothing when there is no floating ImageView, that is, when no drag runs.
        if (session.dragView instanceof ImageView) {
            // Picks in order: the icon in MODE_ICON when set, then the drag bitmap, then the
            // pick-up snapshot.
            Bitmap shown = mode == MODE_ICON && dragIcon != null ? dragIcon
                    : dragBitmap != null ? dragBitmap : snapshot;
            ((ImageView) session.dragView).setImageBitmap(shown);
        }
    }
}
