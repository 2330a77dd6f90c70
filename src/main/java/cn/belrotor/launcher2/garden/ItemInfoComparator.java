/*
 * Orders ItemInfo objects by cellX first and then by cellY, so a sort gives columns from left to
 * right, each one read from top to bottom.
 */
package cn.belrotor.launcher2.garden;

import cn.belrotor.launcher2.ItemInfo;

import java.util.Comparator;

// 根据 ItemInfo 的 x、y 进行比较
class ItemInfoComparator implements Comparator {

    final GardenView gardenView;

    ItemInfoComparator(GardenView gardenView) {
        this.gardenView = gardenView;
    }

    // 从左到右，从上到下。
    public int compareItems(ItemInfo o1, ItemInfo o2) {
        if (o1.getCellX() > o2.getCellX()) {
            return 1;
        } else {
            if (o1.getCellX() == o2.getCellX()) {
                if (o1.getCellY() > o2.getCellY()) {
                    return 1;
                } else {
                    return o1.getCellY() == o2.getCellY() ? 0 : -1;
                }
            } else {
                return -1;
            }
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Elements arrive as raw Objects and are cast, so any element that is not an ItemInfo
        // throws ClassCastException.
        return compareItems((ItemInfo) o1, (ItemInfo) o2);
    }
}
