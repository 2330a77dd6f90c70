/*
 * Static hit tests that check whether a drop point lies near a target's centre; isInCenterArea is
 * the same test as isInRegion.
 */
package cn.belrotor.launcher2;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Tests whether a point lies within dx, dy of a rectangle's centre.
 */
public class DropRegion {

    public static boolean isInRegion(Rect r, int x, int y, int dx, int dy) {
        // Both comparisons are strict: for a rect centred at (50, 50) with dx 10, x 59 is inside
        // and x 60 is not.
        return Math.abs(x - r.exactCenterX()) < dx && Math.abs(y - r.exactCenterY()) < dy;
    }

    public static boolean isInCenterArea(Rect r, int x, int y, int dx, int dy) {
        return isInRegion(r, x, y, dx, dy);
    }

    public static boolean isInRegionF(RectF r, float x, float y, float dx, float dy) {
        return Math.abs(x - r.centerX()) < dx && Math.abs(y - r.centerY()) < dy;
    }
}
