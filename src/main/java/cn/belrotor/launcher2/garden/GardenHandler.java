/*
 * Runs delayed focus requests for a GardenView that it gets through getTarget(). Message 100 moves
 * focus to the pending view of the current CellLayout page. It does so only when the message's
 * arg1 still matches the view's nonzero request counter, the workspace is visible, and the view is
 * idle with touch at rest. Every message, handled or not, is passed on to the superclass.
 */
package cn.belrotor.launcher2.garden;

import android.os.Message;
import android.view.View;

import cn.belrotor.launcher2.CellLayout;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.util.WeakRefHandler;

class GardenHandler extends WeakRefHandler {

    public GardenHandler(GardenView target) {
        super(target);
    }

    @Override
    public void handleMessage(Message msg) {
        GardenView view = (GardenView) getTarget();
        // When getTarget() returns null there is no view to act on, so the message goes straight
        // to the superclass.
        if (view == null) {
            super.handleMessage(msg);
            return;
        }
        switch (msg.what) {
            case 100: {

                // The request counter guards against stale messages: a message sent with arg1 3 is
                // dropped if the counter has since moved to 4, and a counter of 0 means nothing is
                // pending.
                if (view.requestLastLayoutIndexCount != 0
                    && view.requestLastLayoutIndexCount == msg.arg1) {
                    if (Launcher.isWorkspaceVisible()) {
                        if (view.isIdle() && view.getTouchState() == GardenView.TOUCH_STATE_REST) {
                            int index = view.getCurrentPage();
                            View layout = view.getPageAt(index);
                            // Pages that are not CellLayouts have no pending view, so nothing is
                            // focused.
                            if ((layout instanceof CellLayout)) {
                                CellLayout cellLayout = (CellLayout) layout;
                                View pendingView = cellLayout.getPendingView();
                                if (pendingView != null) {
                                    view.focusView(pendingView);
                                }
                            }
                        }

                    }

                }

            }
            break;
        }
        super.handleMessage(msg);
    }

}
