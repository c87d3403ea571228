/*
 * Holds typed references to the views of a recipe detail layout and binds no data. The layout
 * covers a coordinator with a collapsing app bar and toolbar, name and rating, serving and time
 * rows, an ingredients RecyclerView, method text, a review block with write and login prompts, and
 * a banner ad. The public constructor finds all views in one pass over the tree, and the private
 * one casts them into the base class fields. The only state is a dirty flag: invalidateAll sets
 * it, executeBindings clears it and hasPendingBindings reports it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.carcassonne.R;

public class RecipeDetailBinding extends ScrollBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Each id maps to its slot in the bindings array, and ids fill slots 1 to 46. Slot 0 holds the
     * root, which mapBindings places there without an id entry.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_coordinator_layout, 1);
        sViewsWithIds.put(R.id.appBar, 2);
        sViewsWithIds.put(R.id.collapsing_toolbar, 3);
        sViewsWithIds.put(R.id.custom_toolbar, 4);
        sViewsWithIds.put(R.id.toolbar_title, 5);
        sViewsWithIds.put(R.id.share_layout, 6);
        sViewsWithIds.put(R.id.share_image_view, 7);
        sViewsWithIds.put(R.id.share_text, 8);
        sViewsWithIds.put(R.id.recipe_image, 9);
        sViewsWithIds.put(R.id.recipe_name_layout, 10);
        sViewsWithIds.put(R.id.recipe_name, 11);
        sViewsWithIds.put(R.id.recipe_rating, 12);
        sViewsWithIds.put(R.id.nutrition, 13);
        sViewsWithIds.put(R.id.eduBank, 14);
        sViewsWithIds.put(R.id.serving_image, 15);
        sViewsWithIds.put(R.id.title_serving, 16);
        sViewsWithIds.put(R.id.serving_count, 17);
        sViewsWithIds.put(R.id.time_image, 18);
        sViewsWithIds.put(R.id.title_time, 19);
        sViewsWithIds.put(R.id.total_time, 20);
        sViewsWithIds.put(R.id.time_unit, 21);
        sViewsWithIds.put(R.id.ingredients_recycler_view, 22);
        sViewsWithIds.put(R.id.method_title, 23);
        sViewsWithIds.put(R.id.method_text, 24);
        sViewsWithIds.put(R.id.tv_review_heading, 25);
        sViewsWithIds.put(R.id.user_review_detail_layout, 26);
        sViewsWithIds.put(R.id.review_user_image_layout, 27);
        sViewsWithIds.put(R.id.iv_review_user_image, 28);
        sViewsWithIds.put(R.id.review_detail_user_layout, 29);
        sViewsWithIds.put(R.id.tv_review_user_name, 30);
        sViewsWithIds.put(R.id.tv_review_date, 31);
        sViewsWithIds.put(R.id.user_review_rating, 32);
        sViewsWithIds.put(R.id.description_layout_main, 33);
        sViewsWithIds.put(R.id.review_description_layout, 34);
        sViewsWithIds.put(R.id.tv_review_description, 35);
        sViewsWithIds.put(R.id.view_all_reviews_layout, 36);
        sViewsWithIds.put(R.id.tv_view_all_reviews, 37);
        sViewsWithIds.put(R.id.write_review_layout_main, 38);
        sViewsWithIds.put(R.id.write_review_inner_layout, 39);
        sViewsWithIds.put(R.id.tv_write_review, 40);
        sViewsWithIds.put(R.id.login_for_review_layout_main, 41);
        sViewsWithIds.put(R.id.login_for_review_inner_layout, 42);
        sViewsWithIds.put(R.id.tv_login_for_review, 43);
        sViewsWithIds.put(R.id.bannerAdHeightLayout, 44);
        sViewsWithIds.put(R.id.adViewLayout, 45);
        sViewsWithIds.put(R.id.adView, 46);
    }

    /**
     * The initial value -1 sets all 64 bits, so hasPendingBindings is true from construction.
     * invalidateAll later narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;
    public RecipeDetailBinding(DataBindingComponent bindingComponent, View root) {
        // Requests 47 slots because the highest index in sViewsWithIds is 46. This count must
        // exceed every mapped index.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 47, sIncludes, sViewsWithIds));
    }
    private RecipeDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable fields this binding watches, which matches
        // onFieldChange never handling one. Casts follow the base constructor's parameter order:
        // bindings[46], the AdView, comes first, and bindings[0], the root RelativeLayout, comes
        // fourteenth. A view type that differs from the inflated layout throws ClassCastException.
        super(bindingComponent, root, 0
                , (com.google.android.gms.ads.AdView) bindings[46]
                , (android.widget.LinearLayout) bindings[45]
                , (com.google.android.material.appbar.AppBarLayout) bindings[2]
                , (android.widget.LinearLayout) bindings[44]
                , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[3]
                , (androidx.appcompat.widget.Toolbar) bindings[4]
                , (android.widget.LinearLayout) bindings[33]
                , (com.seltavik.cg.widgets.CircleButton) bindings[14]
                , (androidx.recyclerview.widget.RecyclerView) bindings[22]
                , (android.widget.ImageView) bindings[28]
                , (android.widget.LinearLayout) bindings[42]
                , (android.widget.LinearLayout) bindings[41]
                , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[1]
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.TextView) bindings[24]
                , (android.widget.TextView) bindings[23]
                , (android.widget.ImageView) bindings[13]
                , (android.widget.ImageView) bindings[9]
                , (android.widget.TextView) bindings[11]
                , (android.widget.LinearLayout) bindings[10]
                , (android.widget.RatingBar) bindings[12]
                , (android.widget.LinearLayout) bindings[34]
                , (android.widget.LinearLayout) bindings[29]
                , (android.widget.RelativeLayout) bindings[27]
                , (android.widget.TextView) bindings[17]
                , (android.widget.ImageView) bindings[15]
                , (android.widget.ImageView) bindings[7]
                , (android.widget.LinearLayout) bindings[6]
                , (android.widget.TextView) bindings[8]
                , (android.widget.ImageView) bindings[18]
                , (android.widget.TextView) bindings[21]
                , (android.widget.TextView) bindings[16]
                , (android.widget.TextView) bindings[19]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[20]
                , (android.widget.TextView) bindings[43]
                , (android.widget.TextView) bindings[31]
                , (android.widget.TextView) bindings[35]
                , (android.widget.TextView) bindings[25]
                , (android.widget.TextView) bindings[30]
                , (android.widget.TextView) bindings[37]
                , (android.widget.TextView) bindings[40]
                , (android.widget.LinearLayout) bindings[26]
                , (android.widget.RatingBar) bindings[32]
                , (android.widget.LinearLayout) bindings[36]
                , (android.widget.LinearLayout) bindings[39]
                , (android.widget.LinearLayout) bindings[38]
        );
        // Drops the root layout's tag, which mapBindings reads while locating views, once the
        // views have been mapped.
        this.rootLayout.setTag(null);
        // Stores this binding on the root view so the library can return it when asked for the
        // binding of that view.
        setRootTag(root);
        // Runs last, so all base fields are assigned before the first rebind is queued.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // Called after leaving the synchronized block, so the lock is released before a rebind is
        // requested.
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
            // Any nonzero value counts as pending, including the initial -1.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no variables or expressions, resetting the flag is all a pass does. The lock
            // pairs with the one in invalidateAll so the reset and a concurrent set cannot
            // interleave.
            mDirtyFlags = 0x0L;
        }
    }
}
