/*
 * Redraws an icon into a new ARGB_8888 bitmap of the same size and never changes the source. The
 * steps run in a fixed order: the mask, then the source, then the shadow band, then the frame.
 * process chains two rules, so the second rule works on the first rule's output.
 */
package cn.belrotor.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Applies icon rules: a rounded mask, a white frame and a shadow band at the bottom.
 */
public class IconProcessor {

    private static final IconProcessor instance = new IconProcessor();

    public static IconProcessor getInstance() {
        return instance;
    }

    /** Applies the first rule, then the second; null rules are skipped. */
    public Bitmap process(Bitmap bitmap, IconRule first, IconRule second) {
        // With both rules null, the input bitmap itself comes back, not a copy.
        return apply(apply(bitmap, first), second);
    }

    private Bitmap apply(Bitmap src, IconRule rule) {
        if (src == null || rule == null) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, w, h);
        if (rule.masked) {
            // The corner radius is a fifth of each side, 9.6 pixels for a 48-pixel icon.
            canvas.drawRoundRect(rect, w / 5f, h / 5f, paint);
            // SRC_IN keeps the source only where the rounded rectangle was drawn, which cuts off
            // the corners. Without the mask the source is drawn in full.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(src, 0, 0, paint);
        if (rule.shadowed) {
            Paint shadow = new Paint();
            shadow.setColor(0x40000000);
            // The band covers the bottom twelfth, 4 pixels of a 48-pixel icon, and darkens
            // whatever lies beneath it.
            canvas.drawRect(0, h - h / 12f, w, h, shadow);
        }
        if (rule.framed) {
            Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
            frame.setStyle(Paint.Style.STROKE);
            // The stroke is a 24th of the width, at least 1 pixel. The inset below is a 48th, half
            // the stroke, so the stroke's outer edge lies on the bitmap edge.
            frame.setStrokeWidth(Math.max(1f, w / 24f));
            frame.setColor(Color.WHITE);
            rect.inset(w / 48f, h / 48f);
            canvas.drawRoundRect(rect, w / 5f, h / 5f, frame);
        }
        return out;
    }
}
