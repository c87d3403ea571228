package com.seltavik.cg.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Resizes a view over the animation's duration by changing its layout height (and its width, when
 * a different start and end width are given), so the views around it move with it. The callers
 * pass 0 for both widths, which leaves the width as it is:
 * - MapViewDetailActivity grows and shrinks the map, the spacer that slides the detail panel down,
 *   and the margin above the detail list;
 * - CrousalActivityNew resizes the panel that pushes its sliding pager in and out of view.
 * The size reached at the end stays in the view's LayoutParams.
 */
public class ExpandCollapseAnimation extends Animation {

    private final View view;
    private final float fromWidth;
    private final float fromHeight;
    private final float toWidth;
    private final float toHeight;

    /**
     * @param view       the view to resize
     * @param fromWidth  width at the start, in pixels (ignored when equal to toWidth)
     * @param fromHeight height at the start, in pixels
     * @param toWidth    width at the end, in pixels
     * @param toHeight   height at the end, in pixels
     * @param fillAfter  whether the animation's transformation is kept after it ends
     *                   ({@link Animation#setFillAfter}); the new size is kept either way
     */
    public ExpandCollapseAnimation(View view, float fromWidth, float fromHeight, float toWidth,
                                   float toHeight, boolean fillAfter) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.fromHeight = fromHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
        setFillAfter(fillAfter);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without LayoutParams has no parent to size it in, so the frame is skipped.
        if (params == null) {
            return;
        }
        // interpolatedTime goes from 0 to 1. From 0 to 300 px, the value at 0.5 is 150.
        params.height = Math.round(fromHeight + (toHeight - fromHeight) * interpolatedTime);
        // With equal widths, such as the callers' 0 and 0, the width is left alone. It keeps
        // MATCH_PARENT or WRAP_CONTENT rather than becoming 0 px.
        if (fromWidth != toWidth) {
            params.width = Math.round(fromWidth + (toWidth - fromWidth) * interpolatedTime);
        }
        // A new layout is needed, or the changed params would not move the neighbouring views.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // This tells the framework that the animation changes the view's bounds, not just how it
        // is drawn.
        return true;
    }
}
