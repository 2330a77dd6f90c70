/*
 * Holds the action strings of the launcher's own item intents as shared constants.
 */
package cn.belrotor.launcher2;

/**
 * Intent actions of the launcher's own items.
 */
public final class LauncherIntents {

    /**
     * Saved items keep their intents as text in the items table, so changing a value here leaves
     * stored items with the old action.
     */
    public static final String HOME_FOLDER_ACTION = "mobi.ralvoto.launcher.action.HOME_FOLDER";
    public static final String SKIP_SHORTCUT_ACTION = "mobi.ralvoto.launcher.action.SKIP_SHORTCUT";
    /** The one quick search item. */
    public static final String SEARCH_ITEM_ACTION = "mobi.ralvoto.launcher.action.SEARCH";
    /** The one hub item. */
    public static final String HUB_ITEM_ACTION = "mobi.ralvoto.launcher.action.HUB";
}
