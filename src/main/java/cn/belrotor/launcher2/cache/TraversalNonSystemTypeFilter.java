/*
 * Keeps NonSystemTypeFilter's type decision unchanged for traversals, bound to the given cache.
 */
package cn.belrotor.launcher2.cache;

class TraversalNonSystemTypeFilter extends NonSystemTypeFilter {

    TraversalNonSystemTypeFilter(ItemCache cache) {
        super(cache);
    }
}
