/*
 * Rejects only LauncherAppWidgetInfo and its subclasses; every other item class, folders included,
 * passes on.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.LauncherAppWidgetInfo;
import cn.belrotor.launcher2.ItemInfo;

/** Every item but widgets. */
class FilteredItemsTypeFilter extends TypeFilter {

    FilteredItemsTypeFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return !(item instanceof LauncherAppWidgetInfo);
    }
}
