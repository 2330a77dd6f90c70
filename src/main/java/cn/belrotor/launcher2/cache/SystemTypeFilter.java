/*
 * Accepts any item reporting itself built in or custom, whatever its class, folders and widgets
 * included.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

/** The launcher's own items: built-in and custom items. */
class SystemTypeFilter extends TypeFilter {

    SystemTypeFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return item.isBuiltIn() || item.isCustomItem();
    }
}
