package cn.belrotor.launcher2;

/**
 * Icon size and column count of the launcher's cell grids.
 */
public final class IconGridConfig {

    public static final int CELL_COUNT_X = 4;
    /** Icon side in px, set by DisplayUtil.init. */
    public static int iconSize = 48;
}
