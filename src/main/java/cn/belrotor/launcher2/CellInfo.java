/*
 * Plain holder of the last touched cell; cellIndex -1 and valid false mean none yet.
 */
package cn.belrotor.launcher2;

import android.view.View;

/**
 * The cell last touched in a CellLayout.
 */
public class CellInfo {
    public View cell;
    public int cellIndex = -1;
    public boolean valid;
}
