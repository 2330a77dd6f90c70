/*
 * Holds layout params for the widget page's children. resolve turns a child's cell and span into a
 * pixel position and size, using the cell size, gaps and extra padding passed to it.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Holds the layout params of the widget page's children.
 */
public final class WidgetContainer {

    /**
     * Not instantiable; only the nested params class is used.
     */
    private WidgetContainer() {
    }

    /**
     * A child's cell and span; resolve turns them into its pixel position and size.
     */
    public static class WidgetLayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        /**
         * Spans default to one cell, for params built from XML attributes or copied from other
         * params.
         */
        public int spanX = 1;
        public int spanY = 1;
        /**
         * Pixel origin within the page; it is meaningful only after resolve has run.
         */
        public int x;
        public int y;
        public boolean needsId;

        public WidgetLayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }

        public WidgetLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public WidgetLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * The child fills its cells, less the extra padding at their top and bottom. A span uses
         * one gap fewer than it has cells.
         */
        public void resolve(int cellWidth, int cellHeight, int widthGap, int heightGap,
                int paddingTopExtra, int paddingBottomExtra) {
            // Example with cellWidth 100, widthGap 10, cellX 2 and spanX 3: x = 2 * 110 = 220 and
            // width = 3 * 110 - 10 = 320.
            x = cellX * (cellWidth + widthGap);
            y = cellY * (cellHeight + heightGap) + paddingTopExtra;
            width = spanX * (cellWidth + widthGap) - widthGap;
            // Both extras come out of the height, while only the top extra shifts y, so the child
            // is inset at the top and the bottom.
            height = spanY * (cellHeight + heightGap) - heightGap - paddingTopExtra - paddingBottomExtra;
        }
    }
}
