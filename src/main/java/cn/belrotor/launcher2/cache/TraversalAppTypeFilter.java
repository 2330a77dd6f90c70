/*
 * Keeps AppTypeFilter's type decision unchanged for traversals, bound to the given cache.
 */
package cn.belrotor.launcher2.cache;

class TraversalAppTypeFilter extends AppTypeFilter {

    TraversalAppTypeFilter(ItemCache cache) {
        super(cache);
    }
}
