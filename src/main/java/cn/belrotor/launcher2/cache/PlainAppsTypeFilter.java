/*
 * Compares the exact runtime class, so any subclass of AppItemInfo is rejected, unlike the
 * instanceof test in AppTypeFilter.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.AppItemInfo;
import cn.belrotor.launcher2.ItemInfo;

/** Plain app items, not their subclasses. */
class PlainAppsTypeFilter extends TypeFilter {

    PlainAppsTypeFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return item.getClass() == AppItemInfo.class;
    }
}
