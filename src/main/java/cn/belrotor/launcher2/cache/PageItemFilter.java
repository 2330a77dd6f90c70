/*
 * A null page accepts everything; otherwise screen and container must both match, so screen 2 in
 * container 7 fails against a page on screen 2 in container -100.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

/** Items in the same container and on the same screen as the given item (all when it is null). */
class PageItemFilter extends ItemFilter {

    private final ItemInfo page;

    PageItemFilter(ItemCache cache, ItemInfo page) {
        super(cache);
        this.page = page;
    }

    @Override
    boolean accept(ItemInfo item) {
        return page == null || (item.getScreen() == page.getScreen()
                && item.getContainer() == page.getContainer());
    }
}
