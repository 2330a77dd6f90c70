/*
 * Plain mutable holder filled by its users; valid stays false until one of them sets it.
 */
package cn.belrotor.launcher2;

import android.view.View;

/**
 * The cell and span under the last touch of the widget page, and the child found there (null for
 * an empty cell).
 */
public class DragState {
    public View child;
    public int cellX;
    public int cellY;
    public int spanX;
    public int spanY;
    public boolean valid;
}
