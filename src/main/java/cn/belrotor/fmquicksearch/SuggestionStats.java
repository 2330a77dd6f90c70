/*
 * Keeps a click count per row in private preferences. reportClick increments the count, and
 * getClickCount feeds the ranking in SuggestionsProvider.
 */
package cn.belrotor.fmquicksearch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts clicks on suggestions, so that often used ones come first.
 */
public class SuggestionStats {
    private final SharedPreferences prefs;

    SuggestionStats(Context context) {
        prefs = context.getSharedPreferences("qsb_clicks", Context.MODE_PRIVATE);
    }

    private static String key(Suggestion.Row row) {
        // The key is the corpus name plus the flattened component for apps, or the lookup URI for
        // contacts. Web rows have neither, so they all share the key "web:null".
        String target = row.component != null ? row.component.flattenToShortString() : row.intentData;
        return row.corpus.getName() + ":" + target;
    }

    public void reportClick(Suggestion suggestion, int position) {
        suggestion.moveTo(position);
        String key = key(suggestion.row());
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    int getClickCount(Suggestion.Row row) {
        return prefs.getInt(key(row), 0);
    }
}
