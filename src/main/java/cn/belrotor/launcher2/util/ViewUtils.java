/*
 * Both edges come from the view's own padding: the column runs from the left edge to where the
 * left padding ends. A view with 24 pixels of left padding gives a column from 0 to 24.
 */
package cn.belrotor.launcher2.util;

import android.view.View;

/**
 * Edges of the column that a view keeps in its left padding, in the view's own coordinates: a
 * list of suggestions draws its section icons there, beside its rows.
 */
public class ViewUtils {

    public static int getContentLeft(View view) {
        return 0;
    }

    public static int getContentRight(View view) {
        return view.getPaddingLeft();
    }
}
