/*
 * Accepts AtomItemInfo instances and subclasses; folders and widgets fail, the same test
 * AllTypeFilter makes.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.ItemInfo;

/** Atom items, whose icons follow the theme. */
class ReloadTypeFilter extends TypeFilter {

    ReloadTypeFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return item instanceof AtomItemInfo;
    }
}
