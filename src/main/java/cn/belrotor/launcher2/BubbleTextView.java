/*
 * Draws an item's icon above its single-line, centred title and runs the view side of a drag. The
 * tag binds the view to its ItemInfo, and icon refreshes go through the shared ItemCache. A hover
 * is a one-shot scale-up whose start time decides, through isMergeReady, whether a drop merges.
 * refreshState ends the hover and restarts the edit-mode shake, which startMoveAnimation also
 * keeps running during moves.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import cn.belrotor.launcher2.cache.ItemCache;

/**
 * An icon on a page: the item's icon above its title. It also shows the drag states: shaking in
 * edit mode, and hovering when a dragged icon waits over it to make or fill a folder.
 */
public class BubbleTextView extends TextView {
    /** How long a dragged icon must hover before a drop merges it. */
    static final int HOVER_TIME = 400;

    private IconDrawable icon;
    /**
     * Uptime in ms when the current hover began; -1 means no hover. startHover sets it and
     * refreshState resets it.
     */
    private long hoverStart = -1;
    /**
     * The running wobble, kept so refreshState and startMoveAnimation can restart it; null outside
     * edit mode.
     */
    private Animation shake;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setSingleLine(true);
    }

    /** Keeps the item's list of views in step with the tag. */
    @Override
    public void setTag(Object tag) {
        // The view is removed from the old item's list before it is bound to the new one, so a
        // reused view never stays listed under an item it no longer shows.
        Object old = getTag();
        if (old instanceof ItemInfo) {
            ((ItemInfo) old).getViews().remove(this);
        }
        if (tag instanceof ItemInfo) {
            ((ItemInfo) tag).bindView(this);
        }
        super.setTag(tag);
    }

    public void setBitmapDrawable(IconDrawable drawable) {
        icon = drawable;
        setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    public IconDrawable getIconHolder() {
        return icon;
    }

    public Bitmap getCachedBitmap() {
        return icon == null ? null : icon.getIcon();
    }

    /** Drops the icon so the next refresh builds it again from the current tag. */
    public void rebuildIcon() {
        setBitmapDrawable(null);
    }

    public void refreshIcon() {
        ItemCache.getInstance(null).refreshViewFor(this, false);
    }

    public void updateFolderIcon() {
        ItemCache.getInstance(null).refreshView(this);
    }

    /** The icon's place within this view. */
    public Rect getIconBounds() {
        // Index 1 is the top compound drawable, where setBitmapDrawable puts the icon. The rect is
        // centred across the width and starts at the top padding, e.g. width 100, icon 60 x 60 and
        // padding 8 give (20, 8, 80, 68).
        Drawable d = getCompoundDrawables()[1];
        int w = d == null ? 0 : d.getIntrinsicWidth();
        int h = d == null ? 0 : d.getIntrinsicHeight();
        int left = (getWidth() - w) / 2;
        return new Rect(left, getPaddingTop(), left + w, getPaddingTop() + h);
    }

    public boolean isDragging() {
        // Compares against the shared drag session, so only the view that DragController picked up
        // counts.
        return DragController.getInstance().getDragSession().item == this;
    }

    public void startMergeHover() {
        startHover(1.2f);
    }

    public void startFolderHover() {
        startHover(1.1f);
    }

    private void startHover(float scale) {
        // Only the first call of a hover starts the clock and the animation; repeated calls keep
        // the first start time, so isMergeReady counts from it.
        if (hoverStart < 0) {
            hoverStart = SystemClock.uptimeMillis();
            startScaleAnimation(1.0f, scale, null);
            // Fill-after holds the enlarged scale after the 200 ms animation ends, until
            // refreshState clears it.
            getAnimation().setFillAfter(true);
        }
    }

    public boolean isDropTargetActive() {
        return hoverStart >= 0;
    }

    public boolean isMergeReady() {
        // True once the hover has lasted HOVER_TIME, e.g. a hover started at 1000 ms is ready from
        // 1400 ms.
        return hoverStart >= 0 && SystemClock.uptimeMillis() - hoverStart >= HOVER_TIME;
    }

    /** Ends any hover and returns to the plain (or shaking) look. */
    public void refreshState() {
        hoverStart = -1;
        // clearAnimation also stops the shake, so the shake is started again when one is set.
        clearAnimation();
        if (shake != null) {
            startAnimation(shake);
        }
    }

    public void startScaleAnimation(float from, float to, Animation.AnimationListener listener) {
        ScaleAnimation a = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Runs for 200 ms, half of HOVER_TIME, pivoting on the view's centre.
        a.setDuration(HOVER_TIME / 2);
        a.setAnimationListener(listener);
        startAnimation(a);
    }

    /** Edit-mode wobble; the phase (0..2) offsets neighbours so they are out of step. */
    public void startShake(int phase) {
        shake = new RotateAnimation(-2f, 2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        shake.setDuration(120);
        // Phase 0, 1 or 2 delays the start by 0, 40 or 80 ms within a 120 ms swing from -2 to 2
        // degrees that reverses forever.
        shake.setStartOffset(phase * 40);
        shake.setRepeatCount(Animation.INFINITE);
        shake.setRepeatMode(Animation.REVERSE);
        startAnimation(shake);
    }

    public void stopShake() {
        shake = null;
        clearAnimation();
    }

    /** A move while shaking keeps the wobble going. */
    public void startMoveAnimation(Animation move) {
        if (shake == null) {
            startAnimation(move);
            return;
        }
        // False means each animation in the set keeps its own interpolator, so the move and the
        // wobble run side by side.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(move);
        set.addAnimation(shake);
        startAnimation(set);
    }

    /** Draws this icon at its place in the parent onto canvas. */
    public void drawOverlay(Canvas canvas, int iconType) {
        canvas.save();
        // Translating by left and top draws the view where it sits in its parent; save and restore
        // leave the canvas as the caller gave it.
        canvas.translate(getLeft(), getTop());
        draw(canvas);
        canvas.restore();
    }
}
