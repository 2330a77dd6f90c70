/*
 * Inherits AllTypeFilter's test unchanged, accepting only AtomItemInfo instances.
 */
package cn.belrotor.launcher2.cache;

class TraversalAllTypeFilter extends AllTypeFilter {

    TraversalAllTypeFilter(ItemCache cache) {
        super(cache);
    }
}
