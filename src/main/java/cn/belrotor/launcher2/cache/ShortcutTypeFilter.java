/*
 * Accepts an item that is a ShortcutInfo or a CustomShortcutInfo, subclasses included; either test
 * alone is enough to pass.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.CustomShortcutInfo;
import cn.belrotor.launcher2.ShortcutInfo;
import cn.belrotor.launcher2.ItemInfo;

/** Shortcuts and custom shortcuts. */
class ShortcutTypeFilter extends TypeFilter {

    ShortcutTypeFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return item instanceof ShortcutInfo || item instanceof CustomShortcutInfo;
    }
}
