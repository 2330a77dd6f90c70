/*
 * Keeps SystemTypeFilter's type decision unchanged for traversals, bound to the given cache.
 */
package cn.belrotor.launcher2.cache;

class TraversalSystemTypeFilter extends SystemTypeFilter {

    TraversalSystemTypeFilter(ItemCache cache) {
        super(cache);
    }
}
