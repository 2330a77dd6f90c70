/*
 * Static grid settings: gridType starts at 0, and cellEdges holds 12 leading entries plus
 * CELL_COUNT_X more.
 */
package cn.belrotor.launcher2;

/**
 * Desktop grid layout: the grid type and, for type 4, the column edges (from index 12 on).
 */
public final class GridConfig {

    public static int[] cellEdges = new int[12 + IconGridConfig.CELL_COUNT_X];
    private static int gridType = 0;

    public static int getGridType() {
        return gridType;
    }
}
