/*
 * Lays out its children as full-screen pages in a row and scrolls between them with a Scroller.
 * Touch events are judged in onInterceptTouchEvent and onTouchEvent: once a drag passes the touch
 * slop, the view drags the content and takes the gesture from its children. On release it snaps to
 * the nearest page. Each snap sends a delayed message to GardenHandler, numbered with
 * requestLastLayoutIndexCount. computeScroll moves the view during the animation, and onLayout
 * puts it back on currentPage whenever no snap is running.
 */
package cn.belrotor.launcher2.garden;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, one screen wide each, flipped by a horizontal swipe. After each page change
 * it asks its GardenHandler to focus the new page's pending view once scrolling has stopped.
 */
public class GardenView extends ViewGroup {
    static final int TOUCH_STATE_REST = 0;
    static final int TOUCH_STATE_SCROLLING = 1;
    /**
     * Length of a snap animation in milliseconds; also the delay before the focus message, so the
     * message arrives about when the snap ends.
     */
    static final int SNAP_TIME = 300;

    /** Counts focus requests; GardenHandler acts only on the latest. */
    int requestLastLayoutIndexCount;
    private int currentPage;
    private int touchState = TOUCH_STATE_REST;
    private float downX;
    private float lastX;
    /**
     * Distance in pixels the finger must move from downX before a drag counts as scrolling.
     */
    private final int touchSlop;
    private final Scroller scroller;
    private final GardenHandler handler;

    public GardenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        handler = new GardenHandler(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    public int getTouchState() {
        return touchState;
    }

    public boolean isIdle() {
        // Advances the scroller first, so an animation whose time is up reads as finished even if
        // no draw pass has run since.
        computeScroll();
        return scroller.isFinished();
    }

    /** Focuses view even in touch mode, e.g. an icon held off its page, so it shows where it goes. */
    public void focusView(View view) {
        boolean touchFocusable = view.isFocusableInTouchMode();
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setFocusableInTouchMode(touchFocusable);
    }

    public void snapToPage(int page) {
        // Clamps to a valid page, e.g. with 5 pages a request for 7 becomes 4 and -1 becomes 0;
        // with no children, min gives -1 and max lifts it to 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        // The distance is the target minus where the view is now, e.g. width 720, page 2, scrollX
        // 1000 gives dx 440.
        scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, SNAP_TIME);
        currentPage = page;
        invalidate();
        // A fresh count goes in arg1 of message 100, sent after SNAP_TIME, so an earlier snap's
        // message can be told apart from the latest.
        requestLastLayoutIndexCount++;
        handler.sendMessageDelayed(handler.obtainMessage(100, requestLastLayoutIndexCount, 0),
                SNAP_TIME);
    }

    @Override
    public void computeScroll() {
        // While the animation runs, each draw moves the view and asks for another draw, so this
        // repeats until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every page is measured to exactly the view's own size, which is what makes each page one
        // screen.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Page i spans from i widths to i+1 widths, e.g. width 720 puts page 2 at 1440 to
            // 2160.
            getChildAt(i).layout(i * (r - l), 0, (i + 1) * (r - l), b - t);
        }
        // The view only jumps to currentPage when no snap is running, so a relayout during a snap
        // does not cut the animation short.
        if (scroller.isFinished()) {
            scrollTo(currentPage * (r - l), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = ev.getX();
            // A touch that lands while a snap is still moving starts out as scrolling, so the view
            // takes the gesture at once instead of letting a child have it.
            touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - downX) > touchSlop) {
                touchState = TOUCH_STATE_SCROLLING;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            touchState = TOUCH_STATE_REST;
            break;
        }
        // Returning true steals the rest of the gesture from the children once a drag is in
        // progress.
        return touchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = ev.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - downX) > touchSlop) {
                touchState = TOUCH_STATE_SCROLLING;
            }
            if (touchState == TOUCH_STATE_SCROLLING) {
                // The content moves by the finger's step since the last event, so moving left
                // raises scrollX and shows the next page.
                scrollBy((int) (lastX - ev.getX()), 0);
            }
            lastX = ev.getX();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (touchState == TOUCH_STATE_SCROLLING && getWidth() > 0) {
                // The view rounds to the nearest page, e.g. width 720: scrollX 1000 gives 1360/720
                // = 1, and 1100 gives 2. The width check avoids dividing by zero before layout.
                snapToPage((getScrollX() + getWidth() / 2) / getWidth());
            }
            touchState = TOUCH_STATE_REST;
            break;
        }
        // Always consuming keeps the remaining events of the gesture coming here.
        return true;
    }
}
