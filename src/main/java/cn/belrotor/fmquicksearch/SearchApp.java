/*
 * Keeps one set of quick search components per application context: settings, corpus registry,
 * click stats, suggestion provider and logger, all built together. The provider is given the same
 * stats object, so its ranking follows the clicks that SuggestionStats records. getQueryExecutor
 * returns that same provider.
 */
package cn.belrotor.fmquicksearch;

import android.content.Context;

import cn.belrotor.fmquicksearch.ui.DefaultSuggestionViewFactory;
import cn.belrotor.fmquicksearch.ui.SuggestionsAdapter;
import cn.belrotor.launcher2.util.LauncherLog;

/**
 * Holds the quick search components of one application.
 */
public class SearchApp {
    private static SearchApp instance;

    private final Context context;
    private final SearchSettings settings = new SearchSettings();
    private final CorpusRegistry corpusRegistry;
    private final SuggestionStats suggestionStats;
    private final SuggestionsProvider suggestionsProvider;
    private final SuggestionLogger suggestionLogger = new SuggestionLogger();

    private SearchApp(Context context) {
        this.context = context;
        corpusRegistry = new CorpusRegistry(context);
        suggestionStats = new SuggestionStats(context);
        suggestionsProvider = new SuggestionsProvider(context, suggestionStats);
    }

    /**
     * The method is synchronized so that two threads calling at first use cannot build two sets.
     */
    public static synchronized SearchApp get(Context context) {
        Context app = context.getApplicationContext();
        // A different application context builds a new set, while objects handed out earlier keep
        // pointing at the old one.
        if (instance == null || instance.context != app) {
            instance = new SearchApp(app);
        }
        return instance;
    }

    public SearchSettings getSettings() {
        return settings;
    }

    public CorpusRegistry getCorpusRegistry() {
        return corpusRegistry;
    }

    public SuggestionStats getSuggestionStats() {
        return suggestionStats;
    }

    public SuggestionsProvider getSuggestionsProvider() {
        return suggestionsProvider;
    }

    public SuggestionsProvider getQueryExecutor() {
        return suggestionsProvider;
    }

    public SuggestionLogger getSuggestionLogger() {
        return suggestionLogger;
    }

    public SuggestionsAdapter createSuggestionsAdapter() {
        // A new adapter is made on each call, and nothing here keeps it.
        return new SuggestionsAdapter(new DefaultSuggestionViewFactory(context));
    }

    public void onSearchStarted() {
        LauncherLog.info("QSB.SearchApp", "search session started");
    }
}
