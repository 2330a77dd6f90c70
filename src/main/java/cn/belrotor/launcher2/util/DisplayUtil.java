/*
 * Holds the launcher's measured icon size and cell spacing in static fields that init fills from
 * the resources, plus stateless helpers for contexts, files, intents and bitmaps. Until init runs,
 * the getters return the fallback pixel values, and drawableToBitmap also sizes drawables that
 * lack an intrinsic size from iconSize. Call init early, before anything reads these values.
 */
package cn.belrotor.launcher2.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;

import cn.belrotor.launcher2.IconGridConfig;

import java.io.File;
import java.util.List;

/**
 * Icon size, spacing and bitmap helpers of the launcher's display.
 */
public final class DisplayUtil {

    /**
     * Fallback sizes in pixels, used until init replaces them.
     */
    private static int iconSize = 48;
    private static int cellSpacing = 8;

    public static void init(Context context) {
        iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        // Copies the measured size into IconGridConfig, so the grid sees the same value only after
        // init has run.
        IconGridConfig.iconSize = iconSize;
        // 8 dp converted to pixels. At density 2.0 this gives 16.
        cellSpacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public static int getIconSize() {
        return iconSize;
    }

    public static int getCellSpacing() {
        return cellSpacing;
    }

    public static Context getAppContext(Context context) {
        Context app = context.getApplicationContext();
        // Falls back to the given context when no application context is available.
        return app != null ? app : context;
    }

    public static String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null, which is checked before the entries are searched for this
        // process's pid.
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Null when no running entry carries this process's pid.
        return null;
    }

    /**
     * A path naming an existing file, absolute or under base (the files dir when null), resolves
     * to that file's path; anything else gives null.
     */
    public static String resolvePath(Context context, String path, String base) {
        if (path == null || path.length() == 0) {
            return null;
        }
        File file = new File(path);
        if (!file.isAbsolute()) {
            // A relative path is joined to base, so "a.png" with base "/x" is looked up as
            // "/x/a.png".
            file = new File(base != null ? new File(base) : context.getFilesDir(), path);
        }
        // Directories and missing files give null, as do empty paths.
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // Each side is rounded and kept at least 1 pixel. A 3-pixel width at scale 0.1 rounds to 0
        // and is raised to 1.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** Same action, data, type, component and categories; extras do not count. */
    public static boolean intentsMatch(Intent a, Intent b) {
        return a != null && b != null && a.filterEquals(b);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // The drawable's own bitmap is returned directly, not a copy, so changes to it show in
            // the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports a value of 0 or less and is drawn at the icon
        // size instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : iconSize;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : iconSize;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set before draw, since a drawable paints only inside its bounds.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** A copy with a red dot in the top right corner. */
    public static Bitmap markBitmap(Bitmap bitmap) {
        // Copying into a mutable bitmap leaves the original untouched. The copy gives null when it
        // cannot be made, and that null is passed on.
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (marked == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        // The radius is an eighth of the width, and the centre sits one radius in from the top and
        // right edges, so the dot touches both. A 48-pixel icon gets radius 6, centred at (42, 6).
        float r = marked.getWidth() / 8f;
        new Canvas(marked).drawCircle(marked.getWidth() - r, r, r, paint);
        return marked;
    }
}
