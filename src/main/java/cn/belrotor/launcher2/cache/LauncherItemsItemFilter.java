/*
 * Keeps items whose container id is below zero and that are not temporary: container -100 passes,
 * container 5 fails.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

/** Items placed on a page: not in a folder and not temporary. */
class LauncherItemsItemFilter extends ItemFilter {

    LauncherItemsItemFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return item.getContainer() < 0L && !cache.isTemporary(item);
    }
}
