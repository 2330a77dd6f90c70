/*
 * Starts a query over one corpus or all of them and returns a SuggestionResult that fills in as
 * answers arrive. Each non-web corpus is wrapped in a CorpusTask, posted to the main looper and
 * kept in pending until it runs. That list lets a new query or cancelPendingTasks withdraw what
 * has not yet run. Click counts from the shared SuggestionStats decide the order of each corpus's
 * rows.
 */
package cn.belrotor.fmquicksearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Queries the corpora. The web row is answered at once; the other corpora are queried in turn
 * on the main thread after the current event, so typing stays quick, and a newer query or
 * cancelPendingTasks drops the queries not yet run.
 */
public class SuggestionsProvider {
    private final Context context;
    private final SuggestionStats stats;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<Runnable>();

    SuggestionsProvider(Context context, SuggestionStats stats) {
        this.context = context;
        this.stats = stats;
    }

    public SuggestionResult getSuggestions(String query, Corpus corpus, int maxResults) {
        // Earlier tasks are withdrawn first, so an older result gets no more rows once a new query
        // starts; rows already added stay.
        cancelPendingTasks();
        Collection<Corpus> corpora = corpus == null
                ? SearchApp.get(context).getCorpusRegistry().getAllCorpora()
                : Collections.singletonList(corpus);
        SuggestionResult result = new SuggestionResult(corpora, maxResults);
        for (Corpus c : corpora) {
            if (c.isWebCorpus()) {
                // Web rows are already in the result, and already notified, when it is returned.
                result.addRows(c, c.query(query, maxResults));
            } else {
                // maxResults limits each corpus query as well as the total the result keeps.
                Runnable task = new CorpusTask(result, c, query, maxResults);
                pending.add(task);
                // Tasks run in the order they are posted, so when all corpora are searched, apps
                // answer before contacts.
                handler.post(task);
            }
        }
        return result;
    }

    public void cancelPendingTasks() {
        for (Runnable task : pending) {
            handler.removeCallbacks(task);
        }
        pending.clear();
    }

    private class CorpusTask implements Runnable {
        private final SuggestionResult result;
        private final Corpus corpus;
        private final String query;
        private final int maxResults;

        CorpusTask(SuggestionResult result, Corpus corpus, String query, int maxResults) {
            this.result = result;
            this.corpus = corpus;
            this.query = query;
            this.maxResults = maxResults;
        }

        @Override
        public void run() {
            // The task removes itself first, so pending holds only tasks that are still waiting.
            pending.remove(this);
            List<Suggestion.Row> rows = corpus.query(query, maxResults);
            // Most clicked first; equal counts keep the corpus order.
            Collections.sort(rows, new Comparator<Suggestion.Row>() {
                @Override
                public int compare(Suggestion.Row a, Suggestion.Row b) {
                    // Higher counts sort first. For example, a row with 3 clicks against one with
                    // 1 gives 1 - 3 = -2, which puts it ahead.
                    return stats.getClickCount(b) - stats.getClickCount(a);
                }
            });
            result.addRows(corpus, rows);
        }
    }
}
