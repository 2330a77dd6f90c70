/*
 * Accepts an item that is an AtomItemInfo or a FolderInfo, subclasses included; widgets and any
 * other item class are rejected.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemInfo;

/** Items shown on the pages: atom items and folders. */
class DisplayedTypeFilter extends TypeFilter {

    DisplayedTypeFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return item instanceof AtomItemInfo || item instanceof FolderInfo;
    }
}
