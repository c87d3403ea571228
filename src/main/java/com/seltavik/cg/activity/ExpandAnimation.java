package com.seltavik.cg.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from one size to another by changing its layout size (in pixels), so the views
 * around it make room; each repetition starts again from the first size. When the animation has
 * ended the view gets back the layout size it had before, so a repeated expansion reads as a pulse
 * that draws the eye (the phrasebook's rewarded-video button).
 */
public class ExpandAnimation extends Animation {

    private final View view;
    private final int fromWidth;
    private final int fromHeight;
    private final int toWidth;
    private final int toHeight;

    /** The layout size the view had before the animation, restored once it has ended. */
    private int originalWidth;
    private int originalHeight;
    private boolean sizeSaved = false;

    public ExpandAnimation(View view, int fromWidth, int fromHeight, int toWidth, int toHeight) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.fromHeight = fromHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        if (!sizeSaved) {
            originalWidth = params.width;
            originalHeight = params.height;
            sizeSaved = true;
        }
        params.width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        params.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        boolean more = super.getTransformation(currentTime, outTransformation);
        if (!more) {
            restoreSize();
        }
        return more;
    }

    @Override
    public void cancel() {
        super.cancel();
        restoreSize();
    }

    private void restoreSize() {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (sizeSaved && params != null) {
            params.width = originalWidth;
            params.height = originalHeight;
            sizeSaved = false;
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
