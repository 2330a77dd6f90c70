/*
 * Base for filters that judge one item's class and share the cache they were built with.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Decides for a whole list of ItemCache (one item class) from its first item.
 */
abstract class TypeFilter {

    final ItemCache cache;

    TypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    abstract boolean accept(ItemInfo item);
}
