/*
 * Creates empty cell bitmaps, raising any side of 0 or less to 1 because createBitmap rejects
 * empty sizes.
 */
package cn.belrotor.lib;

import android.graphics.Bitmap;

public final class ImageUtil {

    /** A blank bitmap for a cell of the given size (at least 1 x 1). */
    public static Bitmap initCellBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), config);
    }
}
