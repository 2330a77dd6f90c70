/*
 * Collects the rows of one query as corpora answer, keeps the total within maxResults, and
 * notifies observers after each answer. The web corpus answers before the result is returned; the
 * others answer later on the main thread.
 */
package cn.belrotor.fmquicksearch;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The suggestions for one query, filled in as each corpus answers, up to a limit.
 */
public class SuggestionResult {
    private final Collection<Corpus> corpora;
    private final int maxResults;
    private final Suggestion suggestion = new Suggestion();
    /**
     * Insertion order keeps the order in which corpora answered, and a corpus that answers twice
     * is listed once.
     */
    private final Set<String> answered = new LinkedHashSet<String>();
    private final DataSetObservable observable = new DataSetObservable();

    public SuggestionResult(Collection<Corpus> corpora, int maxResults) {
        this.corpora = corpora;
        this.maxResults = maxResults;
    }

    void addRows(Corpus corpus, List<Suggestion.Row> rows) {
        answered.add(corpus.getName());
        for (Suggestion.Row row : rows) {
            // The cap is over all corpora. For example, with 12 allowed, one web row plus 12 app
            // rows keeps only 11 app rows, and contacts then add none but are still marked
            // answered.
            if (suggestion.getCount() >= maxResults) break;
            suggestion.add(row);
        }
        // This fires even when no row was added, so observers still learn that the corpus
        // answered.
        observable.notifyChanged();
    }

    public Collection<Corpus> getCorpora() {
        return corpora;
    }

    /** The names of the corpora that have answered. */
    public Set<String> getAnsweredCorpora() {
        return answered;
    }

    public Suggestion getTopSuggestion() {
        return suggestion;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
