/*
 * Frame layout that hosts the dragged view and runs its animations. Pick-up grows and dims the
 * view, animateFade does the same or shrinks it, and animateDropToCell moves it from the drag
 * point to its drop rectangle. The layer registers with the DragController singleton when
 * constructed and reads the current DragSession for the drag view and drag point. During layout it
 * centres that view on the drag point. Touch interception never takes events, but it records the
 * down position and cancels a pending drag after 20 pixels of movement or on lift.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

/**
 * Frame layout that hosts the view being dragged.
 */
public class DragLayer extends FrameLayout {
    public Context context;
    private final int[] tmpLocation = new int[2];
    private ScaleAnimation scaleIn;
    private ScaleAnimation scaleBounce;
    private ScaleAnimation scaleShrink;
    private ScaleAnimation scaleShrinkFar;
    private AlphaAnimation alphaOut;
    private AlphaAnimation alphaIn;
    /**
     * Each animate call replaces this set with a new one, while the individual animations above
     * are shared and reconfigured on every use.
     */
    private AnimationSet animSet;
    /**
     * While true, dispatchTouchEvent passes no touches on to children.
     */
    private boolean blocked = false;
    DragController controller = null;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers with the shared DragController during construction; setDragController can
        // later point this layer at another controller without registering again.
        controller = DragController.getInstance();
        controller.setDragLayer(this);
        this.context = context;
        initAnimations();
    }

    /**
     * Every animation scales about the view's centre (0.5, 0.5 relative to itself); each caller
     * sets the duration and fill.
     */
    private void initAnimations() {
        scaleIn = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        alphaOut = new AlphaAnimation(1.0f, 0.8f);
        scaleIn.setInterpolator(new AccelerateInterpolator());
        alphaOut.setInterpolator(new AccelerateInterpolator());
        alphaIn = new AlphaAnimation(0.8f, 1.0f);
        scaleBounce = new ScaleAnimation(1.1f, 0.9f, 1.1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleShrink = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleShrinkFar = new ScaleAnimation(1.0f, 0.25f, 1.0f, 0.25f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    }

    /**
     * Returns null when no view is being dragged. The rectangle from source.getDragRect picks the
     * mode. null runs an empty set with zero duration. right 0 uses the drag point and the drag
     * view's size. right -1 recomputes the corner. Any other rectangle has its corner mapped out
     * of the source's coordinates by the controller. Rectangles other than -1 get a bounce from
     * 1.1 to 0.9, and -1 shrinks the view to a quarter. All of them fade back to full alpha and
     * translate over 300 ms.
     */
    public AnimationSet animateDropToCell(View itemView, DropTarget source, int x, int y) {
        DragSession session = controller.getDragSession();
        View view = session.dragView;
        if (view == null) {
            return null;
        }
        animSet = new AnimationSet(false);
        animSet.setDuration(300);
        animSet.setFillAfter(true);
        Point originPoint = session.getDragPoint();
        Rect dragRect = source.getDragRect(source, itemView, x, y, true);
        DragTranslateAnimation translate = null;
        if (dragRect == null) {
            animSet.setDuration(0);
            view.startAnimation(animSet);
            return animSet;
        } else {
            if (dragRect.right == 0) {
                dragRect.set(originPoint.x, originPoint.y, originPoint.x + view.getWidth(),
                        originPoint.y + view.getHeight());
            } else if (dragRect.right == -1) {
                // The corner becomes the drag point, minus half the item size, minus the point's
                // distance from the old corner. For example, point (300,400), item 100 x 120 and
                // corner (250,350) give (200,290). right and bottom stay -1 so the check below
                // takes the shrink branch.
                dragRect.set(
                        originPoint.x - itemView.getWidth() / 2 - (originPoint.x - dragRect.left),
                        originPoint.y - itemView.getHeight() / 2 - (originPoint.y - dragRect.top),
                        -1, -1);
            } else {
                tmpLocation[0] = dragRect.left;
                tmpLocation[1] = dragRect.top;
                controller.mapCoordinates((View) source, tmpLocation);
                dragRect.left = tmpLocation[0];
                dragRect.top = tmpLocation[1];
            }

            if (dragRect.right != -1) {
                scaleBounce.setDuration(300);
                scaleBounce.setFillAfter(true);
                animSet.addAnimation(scaleBounce);
            } else {
                scaleShrinkFar.setDuration(300);
                scaleShrinkFar.setFillAfter(true);
                animSet.addAnimation(scaleShrinkFar);
            }

            alphaIn.setDuration(300);
            alphaIn.setFillAfter(true);
            animSet.addAnimation(alphaIn);
            // Offset = drag point - half the item size - rect corner, e.g. point (300,400),
            // item 100 x 120, corner (200,300) gives (50,40).
            translate = new DragTranslateAnimation(this, view, 0f, originPoint.x
                    - itemView.getWidth() / 2 - dragRect.left, 0f, originPoint.y
                    - itemView.getHeight() / 2 - dragRect.top);
            translate.setDuration(300);
            translate.setFillAfter(true);
            animSet.addAnimation(translate);
            view.startAnimation(animSet);
            return animSet;
        }
    }

    /**
     * Grows the view from 0.9 to 1.1 and fades it to 0.8 alpha over 100 ms, holds the end state,
     * and raises the view above its siblings.
     */
    public void animatePickUp(View view) {
        animSet = new AnimationSet(false);
        animSet.setDuration(100);
        animSet.setFillAfter(true);
        alphaOut.setDuration(100);
        alphaOut.setFillAfter(true);
        animSet.addAnimation(alphaOut);
        scaleIn.setDuration(100);
        scaleIn.setFillAfter(true);
        animSet.addAnimation(scaleIn);
        view.startAnimation(animSet);
        view.bringToFront();
    }

    /**
     * When true, this plays the pick-up grow and dim for the given duration; when false, it dims
     * and shrinks the view from full size to 0.9. Both keep the final frame.
     */
    public void animateFade(View view, int duration, boolean isReturnNormal) {
        if (isReturnNormal) {
            animSet = new AnimationSet(false);
            animSet.setDuration(duration);
            animSet.setFillAfter(true);
            alphaOut.setDuration(duration);
            alphaOut.setFillAfter(true);
            animSet.addAnimation(alphaOut);
            scaleIn.setDuration(duration);
            scaleIn.setFillAfter(true);
            animSet.addAnimation(scaleIn);
            view.startAnimation(animSet);
        } else {
            animSet = new AnimationSet(false);
            animSet.setDuration(duration);
            animSet.setFillAfter(true);
            alphaOut.setDuration(duration);
            alphaOut.setFillAfter(true);
            animSet.addAnimation(alphaOut);
            scaleShrink.setDuration(duration);
            scaleShrink.setFillAfter(true);
            animSet.addAnimation(scaleShrink);
            view.startAnimation(animSet);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (blocked) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    // Position of the last touch down.
    private int downX;
    private int downY;

    /**
     * Touch-down is recorded only while no drag view exists, so a down during a drag leaves both
     * start points unchanged. Moving 20 pixels or more on either axis from that point, or lifting
     * the finger, cancels a pending drag. Returning false lets children keep every event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            DragSession session = controller.getDragSession();
            if (session.dragView == null) {
                session.setTouchDown((int) ev.getX(), (int) ev.getY());
                downX = (int) ev.getX();
                downY = (int) ev.getY();
            }

            break;
        }
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - downX) >= 20f || Math.abs(ev.getY() - downY) >= 20f) {
                controller.cancelPendingDrag();
            }
            break;
        case MotionEvent.ACTION_UP:
            controller.cancelPendingDrag();
            break;
        }
        return false;
    }

    /**
     * The drag view is centred on the session's drag point at the session's drag size; for
     * example, point (300,400) and size 100 x 120 give (250,340)-(350,460). Other children are
     * laid out by FrameLayout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        DragSession session = controller.getDragSession();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (session.dragView == child) {
                Point dragPt = session.getDragPoint();
                int width = session.getDragWidth();
                int height = session.getDragHeight();
                int left = dragPt.x - width / 2;
                int top = dragPt.y - height / 2;
                int right = dragPt.x + width / 2;
                int bottom = dragPt.y + height / 2;
                child.layout(left, top, right, bottom);
            } else {
                super.onLayout(changed, l, t, r, b);
            }
        }
    }

    public void setDragController(DragController dragController) {
        this.controller = dragController;
    }

}
