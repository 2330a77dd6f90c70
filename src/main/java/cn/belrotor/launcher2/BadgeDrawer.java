/*
 * Holds an item's badge count and tells one optional callback only when the count really changes.
 */
package cn.belrotor.launcher2;

import android.content.Context;

/**
 * An item's badge: a count shown on its icon.
 */
public class BadgeDrawer {

    private final AtomItemInfo item;
    private BadgeCallback callback;
    private int count;

    public BadgeDrawer(Context context, AtomItemInfo item) {
        this.item = item;
    }

    public void setCallback(BadgeCallback callback) {
        this.callback = callback;
    }

    public void setCount(int count) {
        // Setting the same count again fires nothing; the count starts at 0, so a first
        // setCount(0) is silent.
        if (this.count != count) {
            this.count = count;
            if (callback != null) {
                callback.onBadgeChanged(item, count);
            }
        }
    }
}
