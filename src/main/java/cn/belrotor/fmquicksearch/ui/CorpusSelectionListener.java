/*
 * Passes the chosen corpus name, where null means all corpora, to CorpusObserver.selectCorpus for
 * the search bar alone.
 */
package cn.belrotor.fmquicksearch.ui;

import cn.belrotor.fmquicksearch.SearchDialog;

/**
 * Searches the corpus chosen in the corpus dialog.
 */
public class CorpusSelectionListener implements SearchDialog.OnCorpusSelectedListener {
    private final WidgetSearchView view;

    public CorpusSelectionListener(WidgetSearchView view) {
        this.view = view;
    }

    @Override
    public void onCorpusSelected(String corpusName) {
        CorpusObserver.selectCorpus(null, view, corpusName);
    }
}
