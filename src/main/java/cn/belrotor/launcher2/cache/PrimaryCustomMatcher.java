/*
 * Matches only a non-null intent whose action equals LauncherIntents.SEARCH_ITEM_ACTION; data,
 * extras and component are ignored.
 */
package cn.belrotor.launcher2.cache;

import android.content.Intent;

import cn.belrotor.launcher2.LauncherIntents;

/** The search item. */
class PrimaryCustomMatcher extends CustomItemMatcher {

    @Override
    boolean matches(Intent intent) {
        return intent != null && LauncherIntents.SEARCH_ITEM_ACTION.equals(intent.getAction());
    }
}
