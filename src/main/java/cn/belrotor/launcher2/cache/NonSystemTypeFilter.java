/*
 * All three tests must hold: the item is an AtomItemInfo, is not built in and is not custom; any
 * folder fails.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.ItemInfo;

/** Atom items that are neither built in nor custom. */
class NonSystemTypeFilter extends TypeFilter {

    NonSystemTypeFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return item instanceof AtomItemInfo && !item.isBuiltIn() && !item.isCustomItem();
    }
}
