/*
 * Accepts ShortcutInfo instances, subclasses included, and rejects every other item class.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ShortcutInfo;
import cn.belrotor.launcher2.ItemInfo;

/** Shortcuts. */
class ShortcutsTypeFilter extends TypeFilter {

    ShortcutsTypeFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return item instanceof ShortcutInfo;
    }
}
