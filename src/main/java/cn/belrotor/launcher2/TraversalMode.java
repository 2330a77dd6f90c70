/*
 * Names the sets of items a traversal can visit, from system items only to a single assigned page.
 */
package cn.belrotor.launcher2;

/**
 * Which items ItemCache.traverseItems walks over.
 */
public enum TraversalMode {
    TRAVERSAL_ALL_SYSTEM, TRAVERSAL_ALL_NON_SYSTEM, TRAVERSAL_ALL_SHORTCUT, TRAVERSAL_ALL_APP,
    TRAVERSAL_ALL, TRAVERSAL_ASSIGNED_PAGE
}
