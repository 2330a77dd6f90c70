/*
 * Lets a source write a view's centre point into the given two-element array.
 */
package cn.belrotor.launcher2;

import android.view.View;

/**
 * A view that dragged views are picked up from.
 */
public interface DragSource {
    void getViewCenter(View view, int[] center);
}
