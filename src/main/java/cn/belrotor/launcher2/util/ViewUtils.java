package cn.belrotor.launcher2.util;

import android.view.View;

/**
 * Edges of a view's content area, in the view's own coordinates.
 */
public class ViewUtils {

    public static int getContentLeft(View view) {
        return view.getPaddingLeft();
    }

    public static int getContentRight(View view) {
        return view.getWidth() - view.getPaddingRight();
    }
}
