package com.seltavik.cg.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;

import java.util.ArrayList;
import java.util.Locale;

import app.model.Entity;

/**
 * A fast-scroll bar placed over the right edge of a list or grid (layouts put it beside the
 * RecyclerView with the id fastscroller). Its handle follows the list's scroll position; dragging
 * the handle scrolls the list to the same proportion and shows a bubble with the first letter of
 * the entity's name at that place. The handle is hidden while the whole list fits on screen.
 */
public class FastScroller extends LinearLayout {

    /**
     * After a drag the bubble stays up this long, in milliseconds.
     */
    private static final int BUBBLE_HIDE_DELAY_MS = 1000;

    private final TextView bubble;
    private final View handle;
    private RecyclerView recyclerView;
    private ArrayList<Entity> entities;
    private boolean dragging;

    private final Runnable hideBubble = new Runnable() {
        @Override
        public void run() {
            bubble.setVisibility(INVISIBLE);
        }
    };

    /**
     * While dragging, the handle follows the finger. Scroll updates then would make it jump back
     * to where the list is.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (!dragging) {
                updateHandle();
            }
        }
    };

    /**
     * New data or a resized list changes the scroll range, so visibility and position are worked
     * out again.
     */
    private final OnLayoutChangeListener listLayoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            updateHandle();
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal order puts the bubble to the left of the handle.
        setOrientation(HORIZONTAL);
        setClipChildren(false);

        bubble = new TextView(context);
        bubble.setGravity(Gravity.CENTER);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        GradientDrawable bubbleShape = new GradientDrawable();
        bubbleShape.setShape(GradientDrawable.OVAL);
        bubbleShape.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        bubble.setBackground(bubbleShape);
        // Both bubble and handle stay hidden until a list is attached that can scroll.
        bubble.setVisibility(INVISIBLE);
        int bubbleSize = dp(56);
        LayoutParams bubbleParams = new LayoutParams(bubbleSize, bubbleSize);
        bubbleParams.rightMargin = dp(8);
        addView(bubble, bubbleParams);

        handle = new View(context);
        GradientDrawable handleShape = new GradientDrawable();
        handleShape.setCornerRadius(dp(4));
        handleShape.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        handle.setBackground(handleShape);
        handle.setVisibility(INVISIBLE);
        addView(handle, new LayoutParams(dp(8), dp(48)));
    }

    /**
     * Ties the scroller to a list whose rows are the given entities (the bubble shows their
     * initials). It may be called again with a new list: the earlier list is let go.
     */
    public void attachRecyclerView(RecyclerView recyclerView, ArrayList<Entity> entities) {
        // Listeners left on the old list would keep moving this handle.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView.removeOnLayoutChangeListener(listLayoutListener);
        }
        this.recyclerView = recyclerView;
        this.entities = entities;
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnLayoutChangeListener(listLayoutListener);
        updateHandle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The handle's position depends on this bar's height.
        updateHandle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle's strip starts a drag; the bubble area lets it through.
                if (handle.getVisibility() != VISIBLE || event.getX() < handle.getX() - dp(8)) {
                    return false;
                }
                dragging = true;
                // A hide still pending from the last drag is cancelled, so the bubble stays.
                removeCallbacks(hideBubble);
                bubble.setVisibility(VISIBLE);
                handle.setSelected(true);
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollTo(event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    handle.setSelected(false);
                    // A new drag within the delay cancels this hide.
                    postDelayed(hideBubble, BUBBLE_HIDE_DELAY_MS);
                    return true;
                }
                return false;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the handle to y and scrolls the list to the row at the same proportion. */
    private void scrollTo(float y) {
        int count = itemCount();
        if (recyclerView == null || count == 0) {
            return;
        }
        // Proportion is taken over the bar's height. A finger above or below the bar gives the
        // first or last row. Example: height 1000, y 250 and 40 rows give row 10.
        float proportion = clamp(y / getHeight(), 0f, 1f);
        // At proportion 1 the product equals count, so it is capped at the last row.
        int position = Math.min(count - 1, (int) (proportion * count));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        placeHandle(proportion);
        bubble.setText(initialAt(position));
    }

    /** The first letter of the name of the entity at position, upper-cased ("" if none). */
    private String initialAt(int position) {
        // entities may be shorter than the adapter. Rows past its end show no letter.
        if (entities == null || position >= entities.size()) {
            return "";
        }
        String name = entities.get(position).getName();
        if (name == null || name.trim().isEmpty()) {
            return "";
        }
        // Locale.US makes the result independent of the device locale. In Turkish, for example,
        // "i" would become a dotted capital.
        return name.trim().substring(0, 1).toUpperCase(Locale.US);
    }

    /** Shows the handle where the list is scrolled to, or hides it when the list cannot scroll. */
    private void updateHandle() {
        if (recyclerView == null) {
            return;
        }
        int range = recyclerView.computeVerticalScrollRange();
        int extent = recyclerView.computeVerticalScrollExtent();
        // A range no larger than the extent means everything fits, so there is nothing to scroll.
        if (itemCount() == 0 || range <= extent) {
            handle.setVisibility(INVISIBLE);
            bubble.setVisibility(INVISIBLE);
            return;
        }
        handle.setVisibility(VISIBLE);
        int offset = recyclerView.computeVerticalScrollOffset();
        // range - extent is positive here, so there is no division by zero. Example: range 5000,
        // extent 1000 and offset 2000 give 0.5.
        placeHandle(clamp((float) offset / (range - extent), 0f, 1f));
    }

    private void placeHandle(float proportion) {
        int height = getHeight();
        // The handle's top runs from 0 to height minus its own height, so it stays inside the bar.
        float handleY = proportion * (height - handle.getHeight());
        handle.setY(handleY);
        // The bubble's bottom lines up with the handle's bottom, clamped to the bar. max(0, …)
        // covers a bar shorter than the bubble.
        float bubbleY = handleY + handle.getHeight() - bubble.getHeight();
        bubble.setY(clamp(bubbleY, 0f, Math.max(0, height - bubble.getHeight())));
    }

    private int itemCount() {
        // The adapter's count comes first, and the entity list is used only when there is no
        // adapter.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            return recyclerView.getAdapter().getItemCount();
        }
        return entities != null ? entities.size() : 0;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private int dp(int value) {
        // The result is rounded to whole pixels.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
