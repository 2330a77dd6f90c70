package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A widget's host view on the widget page. The widget's own views take the touches, so a long
 * press is watched for here; once it fires, the rest of the gesture is kept from the widget.
 */
public class LauncherAppWidgetHostView extends AppWidgetHostView {
    private boolean longPressed;
    private final Runnable checkLongPress = new Runnable() {
        @Override
        public void run() {
            if (getParent() != null && !longPressed && performLongClick()) {
                longPressed = true;
            }
        }
    };

    public LauncherAppWidgetHostView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                postDelayed(checkLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(checkLongPress);
                break;
        }
        return longPressed;
    }

    /**
     * Keeps the gesture when no view of the widget takes it, so its end reaches the watch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(checkLongPress);
        }
        return true;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        longPressed = false;
        removeCallbacks(checkLongPress);
    }
}
