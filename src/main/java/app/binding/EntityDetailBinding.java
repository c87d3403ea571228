/*
 * Binds the views of a map detail layout to typed fields and binds no data. The public constructor
 * finds every view in one walk of the tree. The private constructor casts each found view into the
 * base class, tags the root and schedules a rebind. A single dirty flag tracks pending work:
 * invalidateAll sets it, hasPendingBindings reads it and executeBindings clears it without doing
 * anything else.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.carcassonne.R;

public class EntityDetailBinding extends ActivityMapDetailViewBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array. Slot 0 is kept for the root view, so the 24
     * entries fill slots 1 through 24.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.custom_toolbar, 1);
        sViewsWithIds.put(R.id.toolbar_title, 2);
        sViewsWithIds.put(R.id.share_layout, 3);
        sViewsWithIds.put(R.id.share_image_view, 4);
        sViewsWithIds.put(R.id.share_text, 5);
        sViewsWithIds.put(R.id.mapLayout, 6);
        sViewsWithIds.put(R.id.goto_google_map, 7);
        sViewsWithIds.put(R.id.createEt, 8);
        sViewsWithIds.put(R.id.btn_goto_map, 9);
        sViewsWithIds.put(R.id.detailLayout, 10);
        sViewsWithIds.put(R.id.rr_card_entity_name_image, 11);
        sViewsWithIds.put(R.id.card_entity_name_image, 12);
        sViewsWithIds.put(R.id.rr_entity_name_image, 13);
        sViewsWithIds.put(R.id.iv_entity_image, 14);
        sViewsWithIds.put(R.id.rr_entity_name, 15);
        sViewsWithIds.put(R.id.tv_entity_name, 16);
        sViewsWithIds.put(R.id.rr_share_edubank, 17);
        sViewsWithIds.put(R.id.write_review, 18);
        sViewsWithIds.put(R.id.iv_eduBank, 19);
        sViewsWithIds.put(R.id.termDetaillist, 20);
        sViewsWithIds.put(R.id.fact_layout, 21);
        sViewsWithIds.put(R.id.fact_image, 22);
        sViewsWithIds.put(R.id.adViewLayout, 23);
        sViewsWithIds.put(R.id.adView, 24);
    }
    /**
     * Starts with every bit set, so the binding reports pending work even before invalidateAll
     * runs. Afterwards it only ever holds 0x1 or 0.
     */
    private long mDirtyFlags = -1L;
    public EntityDetailBinding(DataBindingComponent bindingComponent, View root) {
        // Asks for 25 slots, one more than the highest mapped index, so that bindings[24] exists.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private EntityDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views are passed in the base constructor's parameter order, not in slot order. Each cast
        // throws ClassCastException if the inflated layout has a different view type for that id.
        super(bindingComponent, root, 0
                , (com.google.android.gms.ads.AdView) bindings[24]
                , (android.widget.LinearLayout) bindings[23]
                , (android.widget.Button) bindings[9]
                , (androidx.cardview.widget.CardView) bindings[12]
                , (android.widget.ImageView) bindings[8]
                , (androidx.appcompat.widget.Toolbar) bindings[1]
                , (android.widget.RelativeLayout) bindings[10]
                , (android.widget.ImageView) bindings[22]
                , (android.widget.RelativeLayout) bindings[21]
                , (com.seltavik.cg.widgets.CircleButton) bindings[7]
                , (android.widget.ImageView) bindings[19]
                , (android.widget.ImageView) bindings[14]
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.RelativeLayout) bindings[6]
                , (android.widget.RelativeLayout) bindings[11]
                , (android.widget.RelativeLayout) bindings[15]
                , (android.widget.RelativeLayout) bindings[13]
                , (android.widget.RelativeLayout) bindings[17]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.LinearLayout) bindings[3]
                , (android.widget.TextView) bindings[5]
                , (android.widget.ExpandableListView) bindings[20]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[16]
                , (android.widget.ImageView) bindings[18]
        );
        // Clears the root layout's tag, which mapBindings reads while locating views, before the
        // binding attaches itself to the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // Queues an executeBindings pass only after the flag is set, so that pass sees dirty
        // state.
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
            // Clearing the flag is the whole binding pass. After it, hasPendingBindings returns
            // false until the next invalidateAll.
            mDirtyFlags = 0x0L;
        }
    }
}
