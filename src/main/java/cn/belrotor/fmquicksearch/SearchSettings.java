/*
 * Returns fixed values that nothing here changes: at most 12 results over all corpora, 30 for one
 * corpus, and two delays.
 */
package cn.belrotor.fmquicksearch;

/**
 * Limits and delays of quick search.
 */
public class SearchSettings {

    public int getMaxResultsForAllCorpora() {
        return 12;
    }

    public int getMaxResultsForSingleCorpus() {
        return 30;
    }

    public long getHideDelay() {
        return 5000;
    }

    public long getSuggestionDelayMillis() {
        return 150;
    }
}
