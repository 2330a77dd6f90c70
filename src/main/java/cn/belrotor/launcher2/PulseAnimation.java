/*
 * Translates a view's drawing from one offset to another over the animation's run and invalidates
 * the view on every frame.
 */
package cn.belrotor.launcher2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a highlighted view between two offsets and redraws it at each step.
 */
public class PulseAnimation extends Animation {
    private final View view;
    private final float fromX;
    private final float toX;
    private final float fromY;
    private final float toY;

    public PulseAnimation(View view, float fromX, float toX, float fromY, float toY) {
        this.view = view;
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (t != null) {
            // Each axis moves linearly with the interpolated time: fromX 0 and toX 10 at 0.5 give
            // 5. setTranslate replaces the matrix rather than adding to it.
            t.getMatrix().setTranslate(fromX + (toX - fromX) * interpolatedTime,
                    fromY + (toY - fromY) * interpolatedTime);
        }
        view.invalidate();
    }
}
