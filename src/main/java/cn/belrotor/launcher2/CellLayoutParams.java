/*
 * Layout params that add a cell index, a stored x and y, and moved, dropped and locked flags to
 * the standard width and height. The three constructors follow the usual ViewGroup.LayoutParams
 * forms, and only the first sets the cell index.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Layout params of a CellLayout child: its cell and its stored top-left position.
 */
public class CellLayoutParams extends ViewGroup.LayoutParams {
    public int cellIndex;
    public int x;
    public int y;
    public boolean moved;
    public boolean dropped;
    public boolean locked;

    public CellLayoutParams(int cellIndex, int width, int height) {
        super(width, height);
        this.cellIndex = cellIndex;
    }

    public CellLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
