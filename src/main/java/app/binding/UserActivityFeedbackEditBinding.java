package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.carcassonne.R;

/**
 * Data binding for the review edit layout (user_activity_feedback_edit): the entity name, a
 * rating bar, the review text and the cancel and submit buttons. It has no bound expressions.
 */
public class UserActivityFeedbackEditBinding extends ViewDataBinding {

    /**
     * There are no included layouts, so every slot is resolved from this layout's own views.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array that mapBindings fills. Slot 0 is the
     * root, found by its "layout/user_activity_feedback_edit_0" tag.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each slot must be distinct and below the 7 that mapBindings is given. Each index must
        // also match a cast in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content_layout, 1);
        sViewsWithIds.put(R.id.title_text, 2);
        sViewsWithIds.put(R.id.rating_bar, 3);
        sViewsWithIds.put(R.id.review_input, 4);
        sViewsWithIds.put(R.id.cancel_button, 5);
        sViewsWithIds.put(R.id.submit_button, 6);
    }
    // views
    public final android.widget.RelativeLayout rootLayout;
    public final android.widget.LinearLayout contentLayout;
    public final android.widget.TextView titleText;
    public final android.widget.RatingBar ratingBar;
    public final android.widget.EditText reviewInput;
    public final android.widget.TextView cancelButton;
    public final android.widget.TextView submitButton;

    /**
     * -1 keeps the binding pending until it is first executed.
     */
    private long mDirtyFlags = -1L;
    public UserActivityFeedbackEditBinding(DataBindingComponent bindingComponent, View root) {
        // 7 slots: the root plus the six ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private UserActivityFeedbackEditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means nothing is observed, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0);
        // Each cast must match the view's type in the layout, or construction throws
        // ClassCastException.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.contentLayout = (android.widget.LinearLayout) bindings[1];
        this.titleText = (android.widget.TextView) bindings[2];
        this.ratingBar = (android.widget.RatingBar) bindings[3];
        this.reviewInput = (android.widget.EditText) bindings[4];
        this.cancelButton = (android.widget.TextView) bindings[5];
        this.submitButton = (android.widget.TextView) bindings[6];
        // Clearing the tag marks the root as already bound.
        this.rootLayout.setTag(null);
        // Lets DataBindingUtil.getBinding find this binding again from the root view.
        setRootTag(root);
        // Marks the binding dirty so that the first pass runs. executeBindings does nothing but
        // clear the flag.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // One bit is enough with no variables, because any non-zero value means a pass is
            // pending.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered.
        return false;
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0x0L;
        }
    }
}
