/*
 * Widens AllTypeFilter so that a list whose first item is a FolderInfo is also visited.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemInfo;

/** Atom items and, when kept or opened up, folders. */
class TraversalPageTypeFilter extends AllTypeFilter {

    TraversalPageTypeFilter(ItemCache cache, boolean keepFolders) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return super.accept(item) || item instanceof FolderInfo;
    }
}
