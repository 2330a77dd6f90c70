/*
 * Chooses the web search URL: the static searchUrl when it is set and non-empty, otherwise the
 * resource default, which is read again on each call.
 */
package cn.belrotor.launcher2;

import android.content.Context;

import mobi.ralvoto.launcher6pro.R;

/**
 * The web search URL; the URL-encoded query is appended to it.
 */
public class WebSearchConfig {
    /** The chosen search URL; null or empty means the default one. */
    public static String searchUrl;

    public static String getDefaultSearchUrl(Context context) {
        return context.getString(R.string.search_default_url);
    }

    public static String getSearchUrl(Context context) {
        return searchUrl == null || searchUrl.length() == 0 ? getDefaultSearchUrl(context) : searchUrl;
    }
}
