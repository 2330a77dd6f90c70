/*
 * A ListView of suggestions that paints row backgrounds and a per-source side column before its
 * rows are drawn. For each run of consecutive rows whose sources match, dispatchDraw paints the
 * source icon, a divider and a 1-pixel shadow strip, then lets super.dispatchDraw draw the
 * children on top. Everything is clipped to a rounded rectangle that onSizeChanged rebuilds from
 * backgroundRadius. Children are cast to DefaultSuggestionView, so only that row type may be
 * added.
 */
package cn.belrotor.fmquicksearch.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A view that displays suggestions.
 */
public class SuggestionsView extends ListView {

    /**
     * These scratch rects are static, so every instance shares them, and each draw overwrites
     * them.
     */
    private static Rect iconRect = new Rect();
    private static Rect dividerRect = new Rect();
    private static Rect shadowRect = new Rect();
    private static Rect savedBoundsRect = new Rect();
    private static Rect backgroundRect = new Rect();

    /**
     * Being a ColorDrawable, it fills the shadow strip with white through a clip in drawInRect.
     */
    private Drawable shadowDrawable = new ColorDrawable(Color.WHITE);
    private Path clipPath;
    private RectF viewBounds;
    /**
     * Corner radius in pixels for the clip path.
     */
    private int backgroundRadius = 16;

    public SuggestionsView(Context context) {
        this(context, null);
    }

    public SuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipPath = new Path();
        viewBounds = new RectF();
    }

    /**
     * A ColorDrawable's colour fills rect through a clip, whatever its bounds. Other
     * drawables are moved to rect for the draw and then put back, so their owner's layout is
     * unchanged.
     */
    private void drawInRect(Canvas canvas, Drawable drawable, Rect rect) {
        if (drawable instanceof ColorDrawable) {
            canvas.save();
            canvas.clipRect(rect);
            canvas.drawColor(((ColorDrawable) drawable).getColor());
            canvas.restore();
        } else {
            Rect savedBounds = savedBoundsRect;
            // The drawable's own bounds are saved into a shared scratch rect and restored once the
            // draw is done.
            drawable.copyBounds(savedBounds);
            drawable.setBounds(rect);
            drawable.draw(canvas);
            drawable.setBounds(savedBounds);
        }
    }

    public int getSelectedPosition() {
        return super.getSelectedItemPosition();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int restoreCount;
        if (clipPath != null) {
            // Saved before clipping so the restoreToCount after the children are drawn removes the
            // rounded clip. If clipPath throws UnsupportedOperationException, drawing continues
            // unclipped.
            restoreCount = canvas.save();
            try {
                canvas.clipPath(clipPath);
            } catch (UnsupportedOperationException e) {
            }
        } else {
            restoreCount = 0;
        }

        int childCount = getChildCount();
        if (childCount > 0) {
            int dividerHeight = getDividerHeight();
            Drawable divider = getDivider();

            // A second save scopes the clipRect set inside the loop to the decorations only.
            int restoreCount2 = canvas.save();
            int scrollY = getScrollY();
            // top and bottom bound the visible content area in scrolled coordinates.
            int top = scrollY + getPaddingTop();
            int bottom = scrollY + getHeight() - getPaddingBottom();

            Rect rectIcon = iconRect;
            Rect rectDivider = dividerRect;
            Rect rectShadow = shadowRect;
            Rect rectBackground = backgroundRect;

            DefaultSuggestionView lastView = null;
            int lastDividerTop = 0;
            Drawable sectionDrawable = null;

            rectDivider.left = cn.belrotor.launcher2.util.ViewUtils.getContentLeft(this);
            rectDivider.right = cn.belrotor.launcher2.util.ViewUtils.getContentRight(this);

            // The shadow is a 1-pixel column at the right edge of the content area.
            rectShadow.left = rectDivider.right - 1;
            rectShadow.right = rectDivider.right;

            int sectionIconSize = 0;
            int sectionPadding = 0;

            int child_top = 0;
            int child_bottom = 0;

            int height = getHeight();
            int topPadding = getPaddingTop();
            int bottomPadding = getPaddingBottom();
            for (int i = 0; i < childCount; ++i) {
                DefaultSuggestionView v = (DefaultSuggestionView) getChildAt(i);
                child_top = v.getTop() + scrollY;
                child_bottom = v.getBottom() + scrollY;

                // Section sizes are derived from the first child's height
                if (sectionIconSize == 0) {
                    // For a 64px row: icon 48, padding 12, background width 96, and the icon
                    // centred between 0 and the content right edge.
                    sectionIconSize = (v.getHeight() * 12) / 16;
                    sectionPadding = (v.getHeight() * 3) / 16;
                    rectBackground.left = 0;
                    rectBackground.right = 2 * sectionIconSize;

                    rectIcon.left = (rectDivider.right - sectionIconSize) / 2;
                    rectIcon.right = rectIcon.left + sectionIconSize;

                    // Applied once per draw, limiting decorations to the area inside the vertical
                    // padding.
                    canvas.clipRect(0, topPadding, rectDivider.right, height - bottomPadding);
                }
                // Sizes are taken before this check, so an offscreen first child still sets them.
                if (child_top >= bottom) {
                    break;
                } else if (child_bottom <= top) {
                    continue;
                }

                rectBackground.top = child_top;
                // The slice includes the divider below the row.
                rectBackground.bottom = child_bottom + dividerHeight;

                Drawable background = v.getBackground();
                if (background != null) {
                    canvas.save();
                    canvas.clipRect(rectBackground);
                    background.draw(canvas);
                    canvas.restore();
                }

                // A section starts at the first visible row and whenever the source changes. On a
                // change, the previous section is finished above this row.
                if (lastView == null || !v.isSameSource(lastView)) {
                    if (sectionDrawable != null) {

                        // Clamping to the visible top keeps a section's icon pinned at the top
                        // while that section scrolls.
                        if (lastDividerTop < top) {
                            lastDividerTop = top;
                        }

                        // push out of bounds icons
                        if (lastDividerTop + sectionIconSize
                                + sectionPadding + sectionPadding > child_top) {
                            // Example: lastDividerTop 100, icon 48, padding 12, next section at
                            // 150. Since 100+72 > 150, it becomes 78, so the icon spans 90 to 138.
                            lastDividerTop = child_top - sectionIconSize
                                    - sectionPadding - sectionPadding;
                        }

                        rectIcon.top = lastDividerTop + sectionPadding;
                        rectIcon.bottom = lastDividerTop + sectionPadding
                                + sectionIconSize;

                        // The divider sits just above the new section's first row.
                        rectDivider.top = child_top - dividerHeight;
                        rectDivider.bottom = child_top;

                        rectShadow.top = lastDividerTop;
                        rectShadow.bottom = child_top;

                        drawInRect(canvas, sectionDrawable, rectIcon);
                        drawInRect(canvas, divider, rectDivider);
                        drawInRect(canvas, shadowDrawable, rectShadow);
                    }

                    sectionDrawable = v.getSourceIcon();
                    lastDividerTop = child_top;
                }

                lastView = v;
            }

            // Finishes the final section using child_bottom of the last child examined. After a
            // break, that is the first row starting below the visible area.
            if (sectionDrawable != null) {

                if (lastDividerTop < top) {
                    lastDividerTop = top;
                }

                // push out of bounds icons
                if (lastDividerTop + sectionIconSize + sectionPadding
                        + sectionPadding > child_bottom) {
                    lastDividerTop = child_bottom - sectionIconSize - sectionPadding
                            - sectionPadding;
                }

                rectIcon.top = lastDividerTop + sectionPadding;
                rectIcon.bottom = lastDividerTop + sectionPadding + sectionIconSize;

                rectDivider.top = child_bottom;
                rectDivider.bottom = child_bottom + dividerHeight;

                rectShadow.top = lastDividerTop;
                rectShadow.bottom = child_bottom;

                drawInRect(canvas, sectionDrawable, rectIcon);
                drawInRect(canvas, divider, rectDivider);
                drawInRect(canvas, shadowDrawable, rectShadow);
            }

            if (restoreCount2 != 0) {
                canvas.restoreToCount(restoreCount2);
            }
        }

        // Children are drawn over the painted decorations.
        super.dispatchDraw(canvas);

        if (clipPath != null) {
            canvas.restoreToCount(restoreCount);
        }
    }

    @Override
    protected int getLeftPaddingOffset() {
        // Content left minus content right. For example, 10 - 310 gives -300.
        return cn.belrotor.launcher2.util.ViewUtils.getContentLeft(this) - cn.belrotor.launcher2.util.ViewUtils.getContentRight(this);
    }

    @Override
    protected boolean isPaddingOffsetRequired() {
        return true;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Lets focusable views inside rows take focus.
        setItemsCanFocus(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(clipPath != null && viewBounds != null){
            clipPath.reset();
            // The path covers the whole view, with both corner radii set to backgroundRadius.
            viewBounds.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(viewBounds, backgroundRadius, backgroundRadius, Path.Direction.CCW);
        }
    }

    public void setBackgroundRadius(int backgroundRadius) {
        // The path is rebuilt only in onSizeChanged, so a new radius applies at the next size
        // change.
        this.backgroundRadius = backgroundRadius;
    }    
}
