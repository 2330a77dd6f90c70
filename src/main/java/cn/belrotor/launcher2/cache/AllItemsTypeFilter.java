/*
 * Accepts every item regardless of its class, so only the item filter decides.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

/** Every item. */
class AllItemsTypeFilter extends TypeFilter {

    AllItemsTypeFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return true;
    }
}
