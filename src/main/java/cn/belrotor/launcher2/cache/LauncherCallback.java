/*
 * Accepts every item regardless of class, so only the item filter decides what is kept.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

/** Every item type. */
class LauncherCallback extends TypeFilter {

    LauncherCallback(ItemCache cache) {
        super(cache);
    }

    @Override
    boolean accept(ItemInfo item) {
        return true;
    }
}
