/*
 * Tracks which cells of a countX by countY grid are taken. Marking clips spans to the grid, while
 * isFree rejects any span that leaves it. findFreeCells scans places with isFree until it finds
 * the first free one.
 */
package cn.belrotor.launcher2.grid;

/**
 * Which cells of a countX by countY grid are taken. Cells outside the grid are ignored.
 */
public class CellGrid {
    private final boolean[][] cells;
    private final int countX;
    private final int countY;

    public CellGrid(int countX, int countY) {
        this.countX = countX;
        this.countY = countY;
        // Indexed as [x][y], column first.
        this.cells = new boolean[countX][countY];
    }

    public void markOccupied(int cellX, int cellY, int spanX, int spanY) {
        mark(cellX, cellY, spanX, spanY, true);
    }

    public void markFree(int cellX, int cellY, int spanX, int spanY) {
        mark(cellX, cellY, spanX, spanY, false);
    }

    private void mark(int cellX, int cellY, int spanX, int spanY, boolean value) {
        // Out-of-grid parts are clipped, e.g. cellX -1 with spanX 3 marks only columns 0 and 1.
        for (int x = Math.max(cellX, 0); x < cellX + spanX && x < countX; x++) {
            for (int y = Math.max(cellY, 0); y < cellY + spanY && y < countY; y++) {
                cells[x][y] = value;
            }
        }
    }

    /**
     * True when every cell of the span lies in the grid and is free.
     */
    public boolean isFree(int cellX, int cellY, int spanX, int spanY) {
        // The bounds are checked first, so the loops below never index outside the array.
        if (cellX < 0 || cellY < 0 || cellX + spanX > countX || cellY + spanY > countY) {
            return false;
        }
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (cells[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Finds the first free place for the span, row by row from the top left, into out. Returns
     * false when there is none.
     */
    public boolean findFreeCells(int spanX, int spanY, int[] out) {
        // The bounds keep each candidate span inside the grid. y is the outer loop, so a higher
        // row wins over a column further left. out needs room for at least two values.
        for (int y = 0; y + spanY <= countY; y++) {
            for (int x = 0; x + spanX <= countX; x++) {
                if (isFree(x, y, spanX, spanY)) {
                    out[0] = x;
                    out[1] = y;
                    return true;
                }
            }
        }
        return false;
    }
}
