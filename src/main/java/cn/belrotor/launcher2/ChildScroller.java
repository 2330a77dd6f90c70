/*
 * Gives indexed access to a view's items and their count.
 */
package cn.belrotor.launcher2;

import android.view.View;

/**
 * A view whose items can be walked by index.
 */
public interface ChildScroller {
    View childAtIndex(int index);

    int getItemCount();
}
