/*
 * Any click on the attached view makes the search panel's hot words view refresh; which view was
 * clicked does not matter.
 */
package cn.belrotor.fmquicksearch.ui;

import android.view.View;

/**
 * Shows the next hot words of the search panel.
 */
public class HotwordsClickListener implements View.OnClickListener {
    private final SearchView view;

    public HotwordsClickListener(SearchView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.hotWordsView.refresh();
    }
}
