/*
 * Passes the chosen corpus name, where null means all corpora, to CorpusObserver.selectCorpus for
 * the search panel alone.
 */
package cn.belrotor.fmquicksearch.ui;

import cn.belrotor.fmquicksearch.SearchDialog;

/**
 * Searches the corpus chosen in the corpus dialog.
 */
public class DialogSuggestionListener implements SearchDialog.OnCorpusSelectedListener {
    private final SearchView view;

    public DialogSuggestionListener(SearchView view) {
        this.view = view;
    }

    @Override
    public void onCorpusSelected(String corpusName) {
        CorpusObserver.selectCorpus(view, null, corpusName);
    }
}
