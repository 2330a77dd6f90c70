/*
 * Picks the items a page traversal should visit, using the reference item's screen and container
 * and the cache's temporary marks.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Items on the screen of the given item (all screens when it is null). Strictly, only those in
 * the same container; otherwise any placed on a page. Without keepFolders, empty folders are left
 * out, as their place is taken by their (no) contents.
 */
class TraversalPageItemFilter extends ItemFilter {

    private final boolean strict;
    private final boolean keepFolders;
    private final ItemInfo page;

    TraversalPageItemFilter(ItemCache cache, boolean strict, boolean keepFolders, ItemInfo page) {
        super(cache);
        this.strict = strict;
        this.keepFolders = keepFolders;
        this.page = page;
    }

    @Override
    boolean accept(ItemInfo item) {
        // The empty-folder check runs before the null-page check, so empty folders are dropped
        // even when every screen is accepted.
        if (!keepFolders && item instanceof FolderInfo && ((FolderInfo) item).isEmpty()) {
            return false;
        }
        if (page == null) {
            return true;
        }
        // Non-strict mode keeps any item with a negative container on that screen, but only if it
        // is not temporary; strict mode instead needs the same container value as page and ignores
        // temporary marks.
        return item.getScreen() == page.getScreen() && (strict
                ? item.getContainer() == page.getContainer()
                : item.getContainer() < 0L && !cache.isTemporary(item));
    }
}
