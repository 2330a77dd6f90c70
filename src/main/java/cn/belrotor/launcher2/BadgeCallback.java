/*
 * Listener that BadgeDrawer calls with the item and its new count.
 */
package cn.belrotor.launcher2;

/**
 * Told when an item's badge count changes.
 */
public interface BadgeCallback {

    void onBadgeChanged(AtomItemInfo item, int count);
}
