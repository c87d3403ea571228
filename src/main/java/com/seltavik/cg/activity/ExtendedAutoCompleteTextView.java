package com.seltavik.cg.activity;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An autocomplete field whose suggestions need no typed text: the contribution forms open its
 * dropdown as soon as the field gets focus (showDropDown), listing every suggestion while the
 * field is still empty, and narrow it from the first letter typed on.
 */
public class ExtendedAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public ExtendedAutoCompleteTextView(Context context) {
        super(context);
    }

    public ExtendedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Any text, even none, is enough to filter the suggestions. */
    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
