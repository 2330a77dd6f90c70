/*
 * Casts to FolderInfo, so it must only see items a folder type test accepted; any other item
 * throws ClassCastException.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemInfo;

/** Folders that hold items. */
class FoldersItemFilter extends ItemFilter {

    FoldersItemFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return !((FolderInfo) item).isEmpty();
    }
}
