/*
 * A Runnable that can be posted to run later, and that then asks the search panel to show its
 * query input.
 */
package cn.belrotor.fmquicksearch.ui;

/**
 * Shows the input method of the search panel.
 */
public class ShowRunnable implements Runnable {
    private final SearchView view;

    public ShowRunnable(SearchView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.showQueryInput();
    }
}
