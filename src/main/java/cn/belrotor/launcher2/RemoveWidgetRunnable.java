/*
 * Asks the held WidgetScrollLayout for a new measure and layout pass and a redraw whenever it is
 * run; it keeps no other state.
 */
package cn.belrotor.launcher2;

/**
 * Runs when the remove animation has ended: the page measures and lays out again without the
 * removed view.
 */
public class RemoveWidgetRunnable implements Runnable {
    private final WidgetScrollLayout layout;

    public RemoveWidgetRunnable(WidgetScrollLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.requestLayout();
        layout.invalidate();
    }
}
