/*
 * Keeps ShortcutTypeFilter's type decision unchanged for traversals, bound to the given cache.
 */
package cn.belrotor.launcher2.cache;

class TraversalShortcutTypeFilter extends ShortcutTypeFilter {

    TraversalShortcutTypeFilter(ItemCache cache) {
        super(cache);
    }
}
