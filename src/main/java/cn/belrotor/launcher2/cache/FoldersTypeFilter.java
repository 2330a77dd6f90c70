/*
 * Accepts FolderInfo instances, subclasses included, and rejects every other item class.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemInfo;

/** Folders. */
class FoldersTypeFilter extends TypeFilter {

    FoldersTypeFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return item instanceof FolderInfo;
    }
}
