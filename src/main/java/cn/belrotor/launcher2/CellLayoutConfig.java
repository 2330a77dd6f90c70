/*
 * Plain mutable holder of pixel sizes for cells, children, spacing, gaps and padding, with no
 * logic of its own.
 */
package cn.belrotor.launcher2;

/**
 * Sizes of the cells and icons of a CellLayout, in pixels.
 */
public class CellLayoutConfig {
    public int cellWidth;
    public int cellHeight;
    public int childWidth;
    public int childHeight;
    public int spacing;
    public int gapX;
    public int gapY;
    public int paddingLeft;
    public int paddingTop;
}
