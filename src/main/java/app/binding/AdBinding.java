package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

/**
 * Views of the user's reviews layout (activity_user), held for UserListBinding and read by
 * UserActivity.
 */
public abstract class AdBinding extends ViewDataBinding {

    public final AdView adView;
    public final LinearLayout adViewLayout;
    /** custom_toolbar */
    public final Toolbar toolbar;
    /** The same view as toolbar: the bar at the top of the screen, recoloured by UserActivity. */
    public final Toolbar topBar;
    /** emptxt: shown when the user has no reviews. */
    public final TextView noReviewsText;
    /** The layout's root view. */
    public final RelativeLayout rootLayout;
    public final ProgressBar progressBar;
    /** progress_layout: the progress bar and its frame, shown while reviews sync. */
    public final LinearLayout syncProgressView;
    public final TextView toolbarTitle;
    /** userRecycler: the review list. */
    public final RecyclerView reviewsRecyclerView;

    /**
     * adViewLayout and syncProgressView are both LinearLayouts, and noReviewsText and toolbarTitle
     * are both TextViews, so swapping either pair compiles but binds the wrong view. The order
     * follows the fields, with topBar left out.
     */
    protected AdBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            AdView adView, LinearLayout adViewLayout, Toolbar toolbar, TextView noReviewsText,
            RelativeLayout rootLayout, ProgressBar progressBar, LinearLayout syncProgressView,
            TextView toolbarTitle, RecyclerView reviewsRecyclerView) {
        super(bindingComponent, root, localFieldCount);
        this.adView = adView;
        this.adViewLayout = adViewLayout;
        this.toolbar = toolbar;
        // topBar is not a parameter. It aliases toolbar, so both fields always hold the same view.
        this.topBar = toolbar;
        this.noReviewsText = noReviewsText;
        this.rootLayout = rootLayout;
        this.progressBar = progressBar;
        this.syncProgressView = syncProgressView;
        this.toolbarTitle = toolbarTitle;
        this.reviewsRecyclerView = reviewsRecyclerView;
    }
}
