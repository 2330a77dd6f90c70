/*
 * Delegates entirely to the static ItemCache.isHotseatShortcut, so whether the item is temporary
 * is not checked here.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

/** Shortcuts in the hotseat. */
class HotseatItemFilter extends ItemFilter {

    HotseatItemFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return ItemCache.isHotseatShortcut(item);
    }
}
