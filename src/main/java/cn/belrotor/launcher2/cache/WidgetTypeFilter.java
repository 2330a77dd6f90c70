/*
 * Accepts a list only when its first item is a LauncherAppWidgetInfo, so only widget lists are
 * visited.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.LauncherAppWidgetInfo;
import cn.belrotor.launcher2.ItemInfo;

/** Widgets. */
class WidgetTypeFilter extends TypeFilter {

    WidgetTypeFilter(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return item instanceof LauncherAppWidgetInfo;
    }
}
