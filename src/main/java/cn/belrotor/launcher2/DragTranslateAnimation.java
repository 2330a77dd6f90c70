/*
 * Translate animation that, on every frame, also invalidates the drag layer over the view's
 * bounds.
 */
package cn.belrotor.launcher2;

import android.view.View;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * Moves the dragged view to its drop place, redrawing the drag layer under it at each step.
 */
public class DragTranslateAnimation extends TranslateAnimation {
    private final DragLayer layer;
    private final View view;

    public DragTranslateAnimation(DragLayer layer, View view, float fromX, float toX, float fromY,
            float toY) {
        super(fromX, toX, fromY, toY);
        this.layer = layer;
        this.view = view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // The bounds are the view's layout position, not its translated one, taken in the layer's
        // coordinates as though the view were its direct child.
        layer.invalidate(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }
}
