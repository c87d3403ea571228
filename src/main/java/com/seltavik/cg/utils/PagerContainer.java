package com.seltavik.cg.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A frame around a ViewPager (its child in the layout) whose padded pager shows the neighbouring
 * pages at its sides, as the featured-app carousel does. The frame does not clip its children, so
 * the side pages are drawn, and it hands touches anywhere in the frame to the pager, so the side
 * pages can be swiped too.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private final Point center = new Point();
    private final Point initialTouch = new Point();
    private boolean needsRedraw = false;

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClipChildren(false);
        // Drawing the pages outside the pager's bounds needs the software layer on some devices.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ViewPager) {
                pager = (ViewPager) getChildAt(i);
                pager.addOnPageChangeListener(this);
                break;
            }
        }
        // Checked at inflation, so a layout without a pager fails at once rather than at the first
        // touch.
        if (pager == null) {
            throw new IllegalStateException("PagerContainer needs a ViewPager child");
        }
    }

    /** The pager inside this frame. */
    public ViewPager getViewPager() {
        return pager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The frame's centre, where shifted touches are sent. A 1080 x 400 frame gives (540, 200).
        center.x = w / 2;
        center.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch that starts outside the pager is moved to the pager's centre, keeping its offset
        // from where it started, so a swipe on a side page moves the pager.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialTouch.x = (int) ev.getX();
                initialTouch.y = (int) ev.getY();
                // fall through
            default:
                // A down at (100, 200) in a 1080 x 400 frame shifts by (440, 0), so the pager gets
                // (540, 200). Later events reuse the same shift, so drag distances are unchanged.
                ev.offsetLocation(center.x - initialTouch.x, center.y - initialTouch.y);
                break;
        }
        // Needs the pager found in onFinishInflate. A frame built in code without inflation has
        // none.
        return pager.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The side pages lie outside the pager's own bounds, so the frame redraws while scrolling.
        if (needsRedraw) {
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Redraws happen only from the start of a drag or settle until the pager is idle again.
        needsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
    }
}
