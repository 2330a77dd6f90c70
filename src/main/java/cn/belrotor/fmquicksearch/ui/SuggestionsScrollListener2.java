package cn.belrotor.fmquicksearch.ui;

import android.widget.AbsListView;

/**
 * Hides the input method when the search panel's list is scrolled by touch.
 */
public class SuggestionsScrollListener2 implements AbsListView.OnScrollListener {
    private final SearchView view;

    public SuggestionsScrollListener2(SearchView view) {
        this.view = view;
    }

    @Override
    public void onScrollStateChanged(AbsListView list, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) view.hideQueryKeyboard();
    }

    @Override
    public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
