/*
 * Accepts ShortcutInfo instances, subclasses included; every other item is rejected before any
 * item filter runs.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ShortcutInfo;
import cn.belrotor.launcher2.ItemInfo;

/** Shortcuts. */
class HotseatTypeFilter extends TypeFilter {

    HotseatTypeFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return item instanceof ShortcutInfo;
    }
}
