/*
 * Uses instanceof, so subclasses of AppItemInfo pass too, unlike the exact class check in
 * PlainAppsTypeFilter.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.AppItemInfo;
import cn.belrotor.launcher2.ItemInfo;

/** App items. */
class AppTypeFilter extends TypeFilter {

    AppTypeFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return item instanceof AppItemInfo;
    }
}
