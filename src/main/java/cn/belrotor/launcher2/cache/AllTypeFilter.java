/*
 * Accepts AtomItemInfo instances, subclasses included; TraversalAllTypeFilter inherits this test
 * unchanged.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.ItemInfo;

/** Atom items. */
class AllTypeFilter extends TypeFilter {

    AllTypeFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return item instanceof AtomItemInfo;
    }
}
