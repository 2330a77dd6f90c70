/*
 * Drops temporary items; in strict mode it also drops any item whose id is -1, while non-strict
 * mode ignores the id.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

/** Items that are not temporary; strictly, only saved ones. */
class TraversalAppItemFilter extends ItemFilter {

    private final boolean strict;

    TraversalAppItemFilter(ItemCache cache, boolean strict) {
        super(cache);
        this.strict = strict;
    }

    @Override
    boolean accept(ItemInfo item) {
        return !cache.isTemporary(item) && (!strict || item.getId() != -1L);
    }
}
