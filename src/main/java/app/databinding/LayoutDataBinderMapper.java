/*
 * Connects layout resources to their generated binding classes for five layouts. Three static
 * tables are filled in static initializers before any method runs: layoutIds turns an R.layout id
 * into a small local constant, tagToLayoutId turns a root view tag back into an R.layout id, and
 * brIdNames names variable ids. getDataBinder looks up the local constant, checks that the root
 * view's tag matches that layout's expected tag, and then builds the matching binding class.
 * collectDependencies adds the base-adapters mapper, so its layouts are resolved as well.
 */
package app.databinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.carcassonne.R;

import app.binding.EntityDetailBinding;
import app.binding.RecipeDetailBinding;
import app.binding.RecyclerBinding;
import app.binding.UserActivityFeedbackEditBinding;
import app.binding.UserListBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LayoutDataBinderMapper extends androidx.databinding.DataBinderMapper {
    /**
     * The local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
     * can only mean "not a layout of this mapper".
     */
    final static int LAYOUT_ACTIVITYMAPDETAILVIEW = 1;

    final static int LAYOUT_ACTIVITYPREMIUMNEW = 2;

    final static int LAYOUT_ACTIVITYRECIPEDETAIL = 3;

    final static int LAYOUT_ACTIVITYUSER = 4;

    final static int LAYOUT_USERACTIVITYFEEDBACKEDIT = 5;
    /**
     * The capacity of 5 matches the five put calls below; adding a layout means adding a constant,
     * an entry here, a tag entry and a switch case.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(5);

    static {
        layoutIds.put(R.layout.activity_map_detail_view, LAYOUT_ACTIVITYMAPDETAILVIEW);
        layoutIds.put(R.layout.activity_premium_new, LAYOUT_ACTIVITYPREMIUMNEW);
        layoutIds.put(R.layout.activity_recipe_detail, LAYOUT_ACTIVITYRECIPEDETAIL);
        layoutIds.put(R.layout.activity_user, LAYOUT_ACTIVITYUSER);
        layoutIds.put(R.layout.user_activity_feedback_edit, LAYOUT_USERACTIVITYFEEDBACKEDIT);
    }

    /**
     * Root tag ("layout/<name>_0") to R.layout id, for getLayoutId.
     */
    private static final HashMap<String, Integer> tagToLayoutId = new HashMap<String, Integer>(5);

    static {
        tagToLayoutId.put("layout/activity_map_detail_view_0", R.layout.activity_map_detail_view);
        tagToLayoutId.put("layout/activity_premium_new_0", R.layout.activity_premium_new);
        tagToLayoutId.put("layout/activity_recipe_detail_0", R.layout.activity_recipe_detail);
        tagToLayoutId.put("layout/activity_user_0", R.layout.activity_user);
        tagToLayoutId.put("layout/user_activity_feedback_edit_0", R.layout.user_activity_feedback_edit);
    }

    /**
     * BR id to variable name. The layouts declare no variables, so only id 0 ("_all") exists.
     */
    private static final SparseArray<String> brIdNames = new SparseArray<String>(1);

    static {
        brIdNames.put(0, "_all");
    }

    @Override
    public int getLayoutId(String tag) {
        // 0 means the tag belongs to no layout of this mapper.
        if (tag == null) {
            return 0;
        }
        // HashMap.get returns null for an unknown tag, and the ternary turns that into 0 instead
        // of unboxing null.
        Integer layoutId = tagToLayoutId.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for every id except 0.
        return brIdNames.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The framework also asks each mapper returned here, so bindings from the base-adapters
        // library are found through this mapper too.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For a layout this mapper does not own, the lookup gives 0, the if is skipped and null is
        // returned without touching the view.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag must be present and exactly equal to "layout/<name>_0"; a missing tag throws
            // RuntimeException and a wrong tag throws IllegalArgumentException, so no owned layout
            // ever returns null here.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                // Binding class names differ from layout names; for example, an
                // activity_map_detail_view root tagged "layout/activity_map_detail_view_0"
                // produces an EntityDetailBinding.
                case LAYOUT_ACTIVITYMAPDETAILVIEW: {
                    if ("layout/activity_map_detail_view_0".equals(tag)) {
                        return new EntityDetailBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_map_detail_view is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYPREMIUMNEW: {
                    if ("layout/activity_premium_new_0".equals(tag)) {
                        return new RecyclerBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_premium_new is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYRECIPEDETAIL: {
                    if ("layout/activity_recipe_detail_0".equals(tag)) {
                        return new RecipeDetailBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_recipe_detail is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYUSER: {
                    if ("layout/activity_user_0".equals(tag)) {
                        return new UserListBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_user is invalid. Received: " + tag);
                }
                case LAYOUT_USERACTIVITYFEEDBACKEDIT: {
                    if ("layout/user_activity_feedback_edit_0".equals(tag)) {
                        return new UserActivityFeedbackEditBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for user_activity_feedback_edit is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] would be read.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first root view's tag is checked.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // With no cases in this switch, an owned layout whose first view has a tag falls
            // through to the final return null.
            switch (localizedLayoutId) {
            }
        }
        return null;
    }
}
