/*
 * Writes session starts and suggestion clicks to the launcher log. Corpora are printed through
 * toString, which for a Corpus is its name.
 */
package cn.belrotor.fmquicksearch;

import java.util.Collection;
import java.util.Set;

import cn.belrotor.launcher2.util.LauncherLog;

/**
 * Logs search sessions and suggestion clicks.
 */
public class SuggestionLogger {
    private static final String TAG = "QSB.Logger";

    public void logStart(int sessionId, String referrer, Corpus corpus, Collection corpora) {
        LauncherLog.info(TAG, "start " + sessionId + " from " + referrer + " corpus " + corpus
                + " of " + corpora);
    }

    public void logClick(int position, Suggestion suggestion, Set corpora, int clickType) {
        // This moves the shared cursor to the clicked row as a side effect, so later readers of
        // the suggestion see that row.
        suggestion.moveTo(position);
        LauncherLog.info(TAG, "click " + clickType + " at " + position + ": "
                + suggestion.getSuggestionText1() + " in " + corpora);
    }
}
