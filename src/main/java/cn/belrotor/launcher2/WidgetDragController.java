/*
 * Keeps the widget page's drag state in one instance per application context: whether drag mode is
 * on, whether the drag view is an app widget, the flag bits, and a bitmap snapshot of the dragged
 * view. startDrag takes the snapshot and endDrag clears everything. Between them, setFlags and
 * clearFlags toggle the held and unhandled-move bits, and isDragEnabled needs both drag mode and
 * the held bit. The page draws the snapshot at offsets it computes, through drawWidget or
 * drawResizableWidget.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import mobi.ralvoto.launcher6pro.R;

/**
 * Drag mode of the widget page. While it is on, one child is the drag view; a picture of it (the
 * preview) is drawn by the page over its children. Flag 16: the finger holds the drag view.
 * Flag 32: no child handled the last move.
 */
public class WidgetDragController {
    /**
     * The flag values must stay distinct bits, because flags are combined with OR and tested with
     * AND.
     */
    public static final int FLAG_HELD = 16;
    public static final int FLAG_MOVE_UNHANDLED = 32;
    public static final int ANIMATE_IN = 1;
    public static final int ANIMATE_OUT = 2;

    private static WidgetDragController instance;

    private final Context app;
    private final Resources res;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dragging;
    private boolean widgetDrag;
    private int flags;
    private BitmapDrawable dragView;

    private WidgetDragController(Context context) {
        app = context;
        res = context.getResources();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(res.getDimension(R.dimen.widget_resize_frame_width));
        framePaint.setColor(res.getColor(R.color.widget_resize_frame));
    }

    public static synchronized WidgetDragController getInstance(Context context) {
        // Activities of the same application share one instance. A different application context
        // replaces it and drops all the old drag state.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new WidgetDragController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Negative screens are no workspace page: they hold the hotseat.
     */
    public static boolean isHotseatScreen(int screen) {
        return screen < 0;
    }

    /**
     * Type ANIMATE_OUT shrinks and fades the view out; any other type fades it in.
     */
    public static void animateView(View view, int type, int duration) {
        Animation animation;
        if (type == ANIMATE_OUT) {
            // Passing true makes the scale and the fade share one interpolator. The scale pivots
            // at the view's centre, so the view shrinks toward its middle as it fades.
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(new ScaleAnimation(1f, 0f, 1f, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
            set.addAnimation(new AlphaAnimation(1f, 0f));
            animation = set;
        } else {
            animation = new AlphaAnimation(0f, 1f);
        }
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    /**
     * Turns drag mode on (if off) with the view as drag view, and takes its picture.
     */
    public void startDrag(View view) {
        dragging = true;
        widgetDrag = view instanceof LauncherAppWidgetHostView;
        // A view that is not yet laid out has size 0, which createBitmap rejects. Clamping gives a
        // 1x1 bitmap instead.
        int w = Math.max(view.getWidth(), 1);
        int h = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The snapshot is fixed at this moment; later changes to the view do not show in the
        // preview until startDrag runs again.
        view.draw(new Canvas(bitmap));
        dragView = new BitmapDrawable(res, bitmap);
        dragView.setBounds(0, 0, w, h);
    }

    public void endDrag() {
        dragging = false;
        widgetDrag = false;
        // Resetting the flags means the next drag always starts with neither bit set.
        flags = 0;
        dragView = null;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isWidgetDrag() {
        return widgetDrag;
    }

    public boolean isDragEnabled() {
        return dragging && (flags & FLAG_HELD) != 0;
    }

    /**
     * The held preview follows the finger.
     */
    public boolean isOverTarget() {
        return isDragEnabled() && dragView != null;
    }

    public void setFlags(int flag) {
        // OR adds the bit and keeps any already set.
        flags |= flag;
    }

    /**
     * Keeps only the flags in mask.
     */
    public void clearFlags(int mask) {
        // The argument says which bits survive: clearFlags(~FLAG_HELD) drops only FLAG_HELD, and
        // clearFlags(0) drops all.
        flags &= mask;
    }

    public BitmapDrawable getDragView() {
        return dragView;
    }

    public void drawWidget(Canvas canvas, int left, int top) {
        if (dragView != null) {
            Rect bounds = dragView.getBounds();
            // Only the origin moves and the snapshot's size is kept. Because bounds persist, the
            // next call reads that same size back from them.
            dragView.setBounds(left, top, left + bounds.width(), top + bounds.height());
            dragView.draw(canvas);
        }
    }

    /**
     * Draws the preview in a width by height frame with a handle on each side it can be resized
     * along.
     */
    public void drawResizableWidget(Canvas canvas, int left, int top, int resizeMode, int width, int height) {
        drawWidget(canvas, left, top);
        canvas.drawRect(left, top, left + width, top + height, framePaint);
        // The handle radius is three stroke widths, so a 2 px frame gets 6 px circles.
        float r = framePaint.getStrokeWidth() * 3;
        if ((resizeMode & AppWidgetProviderInfo.RESIZE_HORIZONTAL) != 0) {
            // Horizontal handles sit on the left and right edges at mid-height; dividing by 2f
            // keeps the half pixel when the height is odd.
            canvas.drawCircle(left, top + height / 2f, r, framePaint);
            canvas.drawCircle(left + width, top + height / 2f, r, framePaint);
        }
        if ((resizeMode & AppWidgetProviderInfo.RESIZE_VERTICAL) != 0) {
            canvas.drawCircle(left + width / 2f, top, r, framePaint);
            canvas.drawCircle(left + width / 2f, top + height, r, framePaint);
        }
    }
}
