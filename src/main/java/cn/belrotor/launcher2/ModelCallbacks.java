/*
 * A full load calls startBinding, bindItems and finishBindingItems in order; removal and update
 * lists arrive alone and are never empty.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * What LauncherModel tells the launcher (Launcher implements it). Called on the main thread.
 */
public interface ModelCallbacks {
    void startBinding();

    void bindItems(ArrayList<ItemInfo> items);

    void finishBindingItems();

    void bindItemsRemoved(ArrayList<ItemInfo> items);

    void bindItemsUpdated(ArrayList<ItemInfo> items);
}
