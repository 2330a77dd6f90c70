/*
 * createNoticeDrawable picks the badge size, and CountDrawable paints a disc and the count into
 * whatever bounds a view gives it. The intrinsic size only suggests how large the badge should be.
 * Drawing always scales the disc and the text to the actual bounds, so one drawable works at any
 * size.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The unread notice badge: a red disc with the count in white.
 */
public class NoticeImageUtil {

    /** No badge for a count of 0; width and height of 0 take the default badge size. */
    public static Drawable createNoticeDrawable(Context context, int count, int width, int height) {
        if (count <= 0)
            return null;
        // 22 dp in pixels, for example 66 at density 3.0.
        int size = (int) (22 * context.getResources().getDisplayMetrics().density);
        return new CountDrawable(count, width > 0 ? width : size, height > 0 ? height : size);
    }

    public static class CountDrawable extends Drawable {

        /**
         * Fixed when the drawable is built, so showing a different count needs a new drawable.
         */
        public final int count;
        private final int width;
        private final int height;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CountDrawable(int count, int width, int height) {
            this.count = count;
            this.width = width;
            this.height = height;
        }

        @Override
        public void draw(Canvas canvas) {
            // The drawing follows the bounds, not the intrinsic size, so a badge given a wider
            // rectangle becomes an oval.
            Rect b = getBounds();
            paint.setColor(0xFFE53935);
            canvas.drawOval(b.left, b.top, b.right, b.bottom, paint);
            paint.setColor(0xFFFFFFFF);
            // The text is 60% of the bounds height, about 40 pixels for a 66-pixel badge.
            paint.setTextSize(b.height() * 0.6f);
            paint.setTextAlign(Paint.Align.CENTER);
            // ascent is negative and descent is positive, so subtracting half their sum from the
            // centre moves the baseline down until the digits sit vertically centred.
            canvas.drawText(String.valueOf(count), b.exactCenterX(),
                    b.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // The filter stays on the shared paint, so it applies to both the disc and the digits.
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because everything outside the disc is left transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
