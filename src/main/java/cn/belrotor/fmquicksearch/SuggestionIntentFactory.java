/*
 * Turns the current row of a Suggestion into a launch intent, so the caller must move the
 * suggestion to that row first.
 */
package cn.belrotor.fmquicksearch;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Builds the intent that a suggestion launches.
 */
public class SuggestionIntentFactory {

    public static Intent createIntent(Context context, Suggestion suggestion, Bundle appSearchData) {
        Intent intent = new Intent(suggestion.getIntentAction());
        String data = suggestion.getIntentData();
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        if (suggestion.getIntentComponent() != null) {
            intent.setComponent(suggestion.getIntentComponent());
            // App rows name their activity and add the launcher category, the same pairing that
            // Corpus used to find them.
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.putExtra(SearchManager.QUERY, suggestion.getSuggestionQuery());
        if (appSearchData != null) {
            intent.putExtra(SearchManager.APP_DATA, appSearchData);
        }
        // NEW_TASK lets the intent start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }
}
