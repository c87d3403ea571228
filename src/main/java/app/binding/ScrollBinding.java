/*
 * Holds the recipe detail screen's views for subclasses and callers. A concrete subclass hands all
 * 47 views to the protected constructor, which passes the component, root and local field count to
 * ViewDataBinding. It then stores each view in the public final field at the same position.
 * Nothing here binds data, listens to views or changes visibility; callers read the fields and do
 * that work themselves.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.seltavik.cg.widgets.CircleButton;

/**
 * Views of the recipe detail layout (activity_recipe_detail), held for RecipeDetailBinding and
 * read by RecipeDetailViewActivity. The comment on a field names its view id where the field is
 * named after its role rather than after the id.
 */
public abstract class ScrollBinding extends ViewDataBinding {

    /**
     * Fields are final and set only in the constructor, so each keeps the view it was built with
     * for the binding's lifetime. A null passed in is stored as null, since nothing here checks.
     */
    public final AdView adView;
    public final LinearLayout adViewLayout;
    /**
     * appBar, collapsingToolbar and mainCoordinatorLayout come from the Material and
     * CoordinatorLayout libraries. This class only keeps references to them and sets no scrolling
     * behaviour.
     */
    public final AppBarLayout appBar;
    public final LinearLayout bannerAdHeightLayout;
    public final CollapsingToolbarLayout collapsingToolbar;
    /** custom_toolbar */
    public final Toolbar toolbar;
    /** description_layout_main: frame of the user's own review comment. */
    public final LinearLayout reviewCommentLayout;
    /** eduBank: adds the recipe to or removes it from the favourites. */
    public final CircleButton favouriteButton;
    /** ingredients_recycler_view */
    public final RecyclerView reviewList;
    /** iv_review_user_image */
    public final ImageView userImage;
    /** login_for_review_inner_layout */
    public final LinearLayout loginButton;
    /** login_for_review_layout_main */
    public final LinearLayout loginPrompt;
    public final CoordinatorLayout mainCoordinatorLayout;
    /** The layout's root view. */
    public final RelativeLayout rootLayout;
    /** method_text */
    public final TextView recipeDetails;
    public final TextView methodTitle;
    /** nutrition: opens the nutrient values. */
    public final ImageView nutrientButton;
    public final ImageView recipeImage;
    /** recipe_name */
    public final TextView recipeTitle;
    public final LinearLayout recipeNameLayout;
    /**
     * recipeRating and userRating are the only two RatingBar fields, and they hold separate views.
     * Swapping them in a constructor call compiles, and each value then shows in the other bar.
     */
    public final RatingBar recipeRating;
    /** review_description_layout: the speech-bubble frame around the comment. */
    public final LinearLayout reviewCallout;
    public final LinearLayout reviewDetailUserLayout;
    public final RelativeLayout reviewUserImageLayout;
    /** serving_count */
    public final TextView viewCount;
    public final ImageView servingImage;
    public final ImageView shareImageView;
    /** share_layout */
    public final LinearLayout shareButton;
    public final TextView shareText;
    public final ImageView timeImage;
    public final TextView timeUnit;
    public final TextView titleServing;
    public final TextView titleTime;
    public final TextView toolbarTitle;
    /** total_time */
    public final TextView recipeDescription;
    /**
     * tvLoginForReview, tvViewAllReviews and tvWriteReview keep id-style names, while related
     * fields such as loginButton, reviewButton and writeReviewButton carry role names. Search for
     * both forms when tracing a view.
     */
    public final TextView tvLoginForReview;
    /** tv_review_date */
    public final TextView reviewDate;
    /** tv_review_description */
    public final TextView reviewComment;
    /** tv_review_heading */
    public final TextView userReviewHeader;
    /** tv_review_user_name */
    public final TextView userName;
    public final TextView tvViewAllReviews;
    public final TextView tvWriteReview;
    /** user_review_detail_layout */
    public final LinearLayout userReviewLayout;
    /** user_review_rating */
    public final RatingBar userRating;
    /** view_all_reviews_layout */
    public final LinearLayout reviewButton;
    /** write_review_inner_layout */
    public final LinearLayout writeReviewButton;
    /** write_review_layout_main */
    public final LinearLayout writeReviewLayout;

    /**
     * The 47 view parameters follow the three ViewDataBinding ones, in field order. Java matches
     * them only by position and type. With 17 TextView, 13 LinearLayout, 6 ImageView and 2
     * RatingBar parameters, swapping two of one type still compiles and stores each view under the
     * other's name. Adding or moving a view means changing the field, the parameter and the
     * assignment at the same position.
     */
    protected ScrollBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            AdView adView, LinearLayout adViewLayout, AppBarLayout appBar, LinearLayout bannerAdHeightLayout,
            CollapsingToolbarLayout collapsingToolbar, Toolbar toolbar, LinearLayout reviewCommentLayout,
            CircleButton favouriteButton, RecyclerView reviewList, ImageView userImage, LinearLayout loginButton,
            LinearLayout loginPrompt, CoordinatorLayout mainCoordinatorLayout, RelativeLayout rootLayout,
            TextView recipeDetails, TextView methodTitle, ImageView nutrientButton, ImageView recipeImage,
            TextView recipeTitle, LinearLayout recipeNameLayout, RatingBar recipeRating,
            LinearLayout reviewCallout, LinearLayout reviewDetailUserLayout, RelativeLayout reviewUserImageLayout,
            TextView viewCount, ImageView servingImage, ImageView shareImageView, LinearLayout shareButton,
            TextView shareText, ImageView timeImage, TextView timeUnit, TextView titleServing, TextView titleTime,
            TextView toolbarTitle, TextView recipeDescription, TextView tvLoginForReview, TextView reviewDate,
            TextView reviewComment, TextView userReviewHeader, TextView userName, TextView tvViewAllReviews,
            TextView tvWriteReview, LinearLayout userReviewLayout, RatingBar userRating, LinearLayout reviewButton,
            LinearLayout writeReviewButton, LinearLayout writeReviewLayout) {
        // Java needs the superclass call first. Only the component, the root and localFieldCount
        // reach ViewDataBinding, never the views.
        super(bindingComponent, root, localFieldCount);
        // There is one assignment per field. Leaving one out fails to compile, since a final field
        // must be assigned once in each constructor.
        this.adView = adView;
        this.adViewLayout = adViewLayout;
        this.appBar = appBar;
        this.bannerAdHeightLayout = bannerAdHeightLayout;
        this.collapsingToolbar = collapsingToolbar;
        // Here the toolbar is stored in one field only, whereas AdBinding stores its toolbar in
        // two fields.
        this.toolbar = toolbar;
        this.reviewCommentLayout = reviewCommentLayout;
        this.favouriteButton = favouriteButton;
        this.reviewList = reviewList;
        this.userImage = userImage;
        this.loginButton = loginButton;
        this.loginPrompt = loginPrompt;
        this.mainCoordinatorLayout = mainCoordinatorLayout;
        this.rootLayout = rootLayout;
        this.recipeDetails = recipeDetails;
        this.methodTitle = methodTitle;
        this.nutrientButton = nutrientButton;
        this.recipeImage = recipeImage;
        this.recipeTitle = recipeTitle;
        this.recipeNameLayout = recipeNameLayout;
        this.recipeRating = recipeRating;
        this.reviewCallout = reviewCallout;
        this.reviewDetailUserLayout = reviewDetailUserLayout;
        this.reviewUserImageLayout = reviewUserImageLayout;
        this.viewCount = viewCount;
        this.servingImage = servingImage;
        this.shareImageView = shareImageView;
        this.shareButton = shareButton;
        this.shareText = shareText;
        this.timeImage = timeImage;
        this.timeUnit = timeUnit;
        this.titleServing = titleServing;
        this.titleTime = titleTime;
        this.toolbarTitle = toolbarTitle;
        this.recipeDescription = recipeDescription;
        this.tvLoginForReview = tvLoginForReview;
        this.reviewDate = reviewDate;
        this.reviewComment = reviewComment;
        this.userReviewHeader = userReviewHeader;
        this.userName = userName;
        this.tvViewAllReviews = tvViewAllReviews;
        this.tvWriteReview = tvWriteReview;
        this.userReviewLayout = userReviewLayout;
        this.userRating = userRating;
        this.reviewButton = reviewButton;
        this.writeReviewButton = writeReviewButton;
        // writeReviewLayout is last among both fields and parameters. A view appended after it
        // needs a parameter after writeReviewLayout and an assignment after this line.
        this.writeReviewLayout = writeReviewLayout;
    }
}
