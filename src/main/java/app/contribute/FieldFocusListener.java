package app.contribute;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.seltavik.cg.activity.ExtendedAutoCompleteTextView;

/**
 * Opens a form field's suggestion list when the field gets focus and closes it when the focus
 * leaves. The change waits 50 ms so the focus has settled (as on the other contribution forms),
 * and is skipped once the form is no longer shown, since a popup needs the form's window.
 */
public class FieldFocusListener implements View.OnFocusChangeListener {

    private static final long DELAY_MS = 50;

    private final ContributeFragment fragment;
    private final ExtendedAutoCompleteTextView field;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FieldFocusListener(ContributeFragment fragment, ExtendedAutoCompleteTextView field) {
        this.fragment = fragment;
        this.field = field;
    }

    @Override
    public void onFocusChange(View view, final boolean hasFocus) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // During the delay the fragment may have been removed or the field detached. A
                // dropdown shown without a window token cannot be displayed.
                if (!fragment.isAdded() || field.getWindowToken() == null) {
                    return;
                }
                // Focus is checked again when the delay ends, so if it moved on within the 50 ms,
                // the list stays closed.
                if (hasFocus && field.hasFocus()) {
                    if (!field.isPopupShowing()) {
                        field.showDropDown();
                    }
                } else if (!hasFocus) {
                    field.dismissDropDown();
                }
            }
        }, DELAY_MS);
    }
}
