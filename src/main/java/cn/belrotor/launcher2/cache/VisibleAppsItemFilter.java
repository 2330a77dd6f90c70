/*
 * Accepts only items that have an id other than -1 and are not marked temporary by the cache.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

/** Saved items that are not temporary. */
class VisibleAppsItemFilter extends ItemFilter {

    VisibleAppsItemFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return item.getId() != -1L && !cache.isTemporary(item);
    }
}
