/*
 * Checks the query when it runs, so text typed since it was posted keeps the input method open.
 */
package cn.belrotor.fmquicksearch.ui;

/**
 * Hides the input method of the search panel when no query has been typed.
 */
public class HideRunnable implements Runnable {
    private final SearchView view;

    public HideRunnable(SearchView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.getQueryText().length() == 0) view.dismissQueryInput();
    }
}
