/*
 * Accepts an item that is an AtomItemInfo or a FolderInfo, subclasses included; widgets and other
 * classes are rejected.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemInfo;

/** Atom items and folders, the items a page holds. */
class PageTypeFilter extends TypeFilter {

    PageTypeFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return item instanceof AtomItemInfo || item instanceof FolderInfo;
    }
}
