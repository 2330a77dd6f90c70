/*
 * Keeps an item only when the shared ItemCache does not report it as temporary.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

/** Items that are not temporary. */
class ShortcutItemFilter extends ItemFilter {

    ShortcutItemFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return !cache.isTemporary(item);
    }
}
