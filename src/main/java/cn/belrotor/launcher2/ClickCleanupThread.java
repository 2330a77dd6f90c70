/*
 * Background thread that cleans the click history and may refresh one item's rate.
 */
package cn.belrotor.launcher2;

import android.content.Context;

/**
 * After an item's taskbar order changes: drops clicks older than 30 days and, while the item is
 * in the taskbar, recomputes its click rate.
 */
class ClickCleanupThread extends Thread {

    private final AtomItemInfo item;
    private final Context context;
    private final long order;

    ClickCleanupThread(AtomItemInfo item, Context context, long order) {
        this.item = item;
        this.context = context;
        this.order = order;
    }

    @Override
    public void run() {
        // 2592000000 ms is 30 days (30 x 86,400,000 ms). A negative order means the item is not in
        // the taskbar, so its click rate is left as it was.
        AtomItemInfo.cleanOldClicks(context, 2592000000L);
        if (order >= 0) {
            item.clickRate = item.computeClickRate(context);
        }
    }
}
