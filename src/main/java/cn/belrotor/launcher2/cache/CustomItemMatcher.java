/*
 * Subclasses decide by the intent's action alone, and treat a null intent as no match.
 */
package cn.belrotor.launcher2.cache;

import android.content.Intent;

/**
 * Matches the intents of one kind of custom item; there is at most one custom item per kind.
 */
abstract class CustomItemMatcher {

    abstract boolean matches(Intent intent);
}
