/*
 * Resizes a bitmap to exact dimensions with filtering, without keeping the aspect ratio.
 */
package cn.belrotor.lib;

import android.graphics.Bitmap;

public final class BitmapScaler {

    /** The bitmap at the given size; null stays null, a bitmap of that size is returned as is. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // A width or height of 0 or less also returns the input unchanged.
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
