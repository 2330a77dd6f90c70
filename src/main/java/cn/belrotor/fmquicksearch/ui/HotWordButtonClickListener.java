/*
 * Any click on the attached view makes the search bar's hot words view refresh; which view was
 * clicked does not matter.
 */
package cn.belrotor.fmquicksearch.ui;

import android.view.View;

/**
 * Shows the next hot words of the search bar.
 */
public class HotWordButtonClickListener implements View.OnClickListener {
    private final WidgetSearchView view;

    public HotWordButtonClickListener(WidgetSearchView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.hotWordsView.refresh();
    }
}
