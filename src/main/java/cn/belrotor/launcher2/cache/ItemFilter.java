/*
 * Subclasses read the shared ItemCache through cache, mostly to ask isTemporary; the field is set
 * once in the constructor.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Decides for one item of a list that its TypeFilter accepted.
 */
abstract class ItemFilter {

    final ItemCache cache;

    ItemFilter(ItemCache cache) {
        this.cache = cache;
    }

    abstract boolean accept(ItemInfo item);
}
