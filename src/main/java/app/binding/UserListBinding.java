/*
 * Binds the views of a user list screen to base class fields and binds no data. The views are a
 * toolbar and title, a progress block, a RecyclerView, a text view and a banner ad with its
 * container. Construction maps all nine views in one pass, casts them into the base constructor,
 * tags the root and queues a first rebind. After that, the only state is a dirty flag that
 * invalidateAll, hasPendingBindings and executeBindings share under the instance lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.carcassonne.R;

public class UserListBinding extends AdBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.custom_toolbar, 1);
        sViewsWithIds.put(R.id.toolbar_title, 2);
        sViewsWithIds.put(R.id.progress_layout, 3);
        sViewsWithIds.put(R.id.progress_bar, 4);
        sViewsWithIds.put(R.id.userRecycler, 5);
        sViewsWithIds.put(R.id.emptxt, 6);
        sViewsWithIds.put(R.id.adViewLayout, 7);
        sViewsWithIds.put(R.id.adView, 8);
    }
    private long mDirtyFlags = -1L;
    public UserListBinding(DataBindingComponent bindingComponent, View root) {
        // Nine slots cover indexes 0 to 8: the root plus the eight mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private UserListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The RelativeLayout in slot 0 is the root, and it is passed fifth because arguments
        // follow the base constructor's parameter order.
        super(bindingComponent, root, 0
                , (com.google.android.gms.ads.AdView) bindings[8]
                , (android.widget.LinearLayout) bindings[7]
                , (androidx.appcompat.widget.Toolbar) bindings[1]
                , (android.widget.TextView) bindings[6]
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.ProgressBar) bindings[4]
                , (android.widget.LinearLayout) bindings[3]
                , (android.widget.TextView) bindings[2]
                , (androidx.recyclerview.widget.RecyclerView) bindings[5]
        );
        // Clears the root's mapping tag once the views are found, before this binding is stored on
        // the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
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
