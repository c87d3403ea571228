/*
 * Shows one recipe's detail screen and lets the user favourite it, share a screenshot of it, open
 * nutrient values and write or view a review. onCreate reads the intent extras, binds the layout,
 * gets the two view models and then attaches LiveData observers that fill the recipe fields, the
 * ingredient list and the review header. The review header is decided in two steps: a background
 * task looks for the current user's own feedback, and observeFeedback shows either that review,
 * the newest other review, or a login or write prompt. Favourites are stored locally through
 * DataProvider and, for a signed-in user, mirrored to a Firestore document. Login runs through a
 * custom dialog that leads to FirebaseUI email sign-in or anonymous sign-in, coordinated by the
 * loginPending, loginInProgress and loginDialogShowing flags.
 */
package com.seltavik.cg.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.seltavik.cg.carcassonne.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.ui.adapter.IngredientAdapter2;
import app.binding.ScrollBinding;
import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DataProvider;
import app.model.FavouriteEntry;
import app.model.Ingredient;
import app.model.RecipeDetail;
import app.model.RecipeItem;
import app.core.common.viewmodel.DetailViewModel;
import app.core.common.viewmodel.FeedbackViewModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Most of the screen state lives in fields shared between lifecycle callbacks, click listeners,
 * LiveData observers and AsyncTask callbacks, so the order in which those run decides what the
 * user sees.
 */
public class RecipeDetailViewActivity extends BaseActivity {

    /**
     * Read from the "term_id" extra (default 0); together with tableName it keys the local
     * favourite, the Firestore favourite document and every view model query.
     */
    private int termId;
    private String tableName ;
    private String termName;
    /**
     * Set only when the recipe LiveData emits, so it stays null until then; favouriting or opening
     * feedback before that passes null on.
     */
    private String imageName;
    /**
     * Used as the document name under "user_contribution" in both Firestore favourite paths.
     */
    private String contributionType = "food";
    private boolean isFavourite;
    /**
     * Set just before the storage permission request so onRequestPermissionsResult only acts on a
     * request made by the share button.
     */
    private boolean pendingStoragePermission = false;
    /**
     * Marks a login started from the favourite button; signInAnonymously and onResume check it and
     * clear it so no feedback screen opens after that login.
     */
    private boolean loginPending = false;
    /**
     * Becomes true once a favourite is removed and is handed back to the caller in onBackPressed.
     */
    private boolean edubankRemoved = false;
    /**
     * True while the custom login dialog is on screen; onResume will not open the feedback screen
     * while it is set.
     */
    private boolean loginDialogShowing = false;
    /**
     * Written by RecipeFetchTask on a background thread and read by the feedback observer on the
     * main thread; true means the current user already has a rated review for this term.
     */
    private boolean recipeExists = false;
    /**
     * Copied from the UserFeedbackActivity result, sent back into the next feedback launch and
     * returned to the caller on back.
     */
    private boolean reviewEdited ;

    private DetailViewModel detailViewModel;
    private FeedbackViewModel feedbackViewModel;

    private LiveData<RecipeDetail> recipeData;
    private LiveData<List<Ingredient>> reviewsData;

    private Observer<RecipeDetail> recipeObserver;
    private Observer<ArrayList<RecipeItem>> feedbackObserver;
    private Observer<List<Ingredient>> reviewsObserver;

    private ScrollBinding binding;
    private IngredientAdapter2 reviewAdapter;
    private RecipeDetail recipe;
    private List<Ingredient> reviews;

    /**
     * The "myPref" file holds the once-only login dialog flag and the rating prompt counters and
     * dates.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Holds the launching intent's extras until the nutrient button replaces it with the bundle it
     * builds.
     */
    private Bundle extras;
    /**
     * Created lazily by the favourite methods the first time a Firestore call is needed.
     */
    private FirebaseFirestore firestore;

    /**
     * The latest non-empty feedback list; after sorting its first element is the entry shown in
     * the review header.
     */
    private ArrayList<RecipeItem> feedbackList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the extras and prefs must be read before setupRecipe uses termId and
        // tableName, the layout must be bound before any binding field is touched, and the view
        // models must exist before setupRecipe asks them for LiveData.
        super.onCreate(savedInstanceState);
        readIntentExtras();
        bindLayout();
        initViewModels();
        setupRecipe();
        setupListeners();
    }

    /**
     * Precondition: the launching intent must carry extras, since getExtras() is dereferenced
     * straight away.
     */
    private void readIntentExtras() {
        // Both are flags declared outside this class; clearing them marks this screen as neither
        // the home nor the list screen.
        isHomeScreen = false;
        isListScreen = false;
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        extras = getIntent().getExtras();
        // A missing id falls back to 0, which is then used as a real key in every query below.
        termId = extras.getInt("term_id", 0);
        termName = extras.getString("term_name");
        tableName = extras.getString("table_name");
    }

    private void bindLayout() {
        // DataBindingUtil sets the content view and returns the generated binding, so views are
        // reached through binding fields and not findViewById.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_recipe_detail);
        setupToolbar(true, binding.toolbar);
    }

    private void initViewModels() {
        // ViewModelProviders scopes both view models to this activity, so the same instances come
        // back after a configuration change.
        detailViewModel = ViewModelProviders.of(this).get(DetailViewModel.class);
        feedbackViewModel = ViewModelProviders.of(this).get(FeedbackViewModel.class);

    }

    /**
     * reloadData runs here once before and once after the observers are attached, so the
     * user-feedback task and the delayed feedback observer are each started twice during onCreate.
     */
    private void setupRecipe() {
        initBaseViews();
        reloadData();

        // getBoolean returns false when the extra is absent, so the category title path is the
        // default.
        boolean usr = extras.getBoolean("intentFromUserFeedback");
        if (usr) {
            setToolbarTitle("From Feedback");
        } else {
            String catName = extras.getString("selected_subcat");
            // A missing "selected_subcat" gives an empty toolbar title instead of passing null to
            // capitalizeWords.
            String title = catName != null? AppHelper.capitalizeWords(catName): "";
            setToolbarTitle(title);
        }

        // The favourite icon is chosen from local storage only: red when the term is a favourite,
        // grey otherwise.
        isFavourite = new DataProvider(true).isFavorite(termId, tableName);
        if (isFavourite) {
            binding.favouriteButton.setImageResource(R.drawable.edubank_red);
        } else {
            binding.favouriteButton.setImageResource(R.drawable.edubank_grsy);
        }

        // Both LiveData objects are keyed by termId alone; tableName plays no part in these two
        // lookups.
        recipeData = detailViewModel.getRecipe(termId);
        reviewsData = detailViewModel.getIngredients(termId);

        observeRecipe();
        observeReviews();

        reloadData();

        binding.recipeTitle.setText(AppHelper.capitalizeWords(termName));
    }

    private void observeRecipe() {
        // Fills the image, rating, view count, description and details each time the recipe emits;
        // a null emission is ignored and leaves the previous values shown.
        recipeObserver = recipe -> {
            if (recipe != null) {
                this.recipe = recipe;

                imageName = this.recipe.getImageName();
                loadRecipeImage();

                try {
                    // A null rating shows 4 stars and an unparseable one is caught below and also
                    // shows 4; "3.5", for example, shows three and a half stars.
                    float rating = recipe.getRating() == null ? 4f : Float.parseFloat(recipe.getRating());
                    binding.recipeRating.setRating(rating);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    binding.recipeRating.setRating(4f);
                }

                try {
                    // String.valueOf turns the view count into text such as "0" or "152", whatever
                    // type getViewCount returns.
                    String viewCount = String.valueOf(recipe.getViewCount());
                    binding.viewCount.setText(viewCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                binding.recipeDescription.setText(recipe.getDescription());
                binding.recipeDetails.setText(recipe.getDetails());
            }
        };

        // The observer is attached only when the view model returned a LiveData, and it is bound
        // to this activity's lifecycle.
        if (recipeData != null) {
            recipeData.observe(this, recipeObserver);
        }
    }

    // load user's recipe feedback
    private class RecipeFetchTask extends AsyncTask<String, Void, RecipeItem> {
        /**
         * The task receives its own copies of termId and the user id at construction, so later
         * field changes do not affect a running fetch.
         */
        int termId;
        String userId;
        RecipeItem recipeResult;

        public RecipeFetchTask(int termId, String userId) {
            this.termId = termId;
            this.userId = userId;
        }

        @Override
        protected RecipeItem doInBackground(String... strings) {
            // Runs off the main thread; only the first element of the user's feedback list for
            // this term is used, and a null or empty list counts as no review.
            ArrayList<RecipeItem> recipeArrayList = new DataProvider(true).getUserFeedback(userId, termId);
            if (recipeArrayList != null && recipeArrayList.size() > 0) {
                try {
                    RecipeItem recipe = recipeArrayList.get(0);
                    if (recipe != null) {
                        recipeExists = true;
                        recipeResult = recipe;
                    } else {
                        recipeExists = false;
                        recipeResult = null;
                    }
                } catch (IndexOutOfBoundsException e) {
                    recipeExists = false;
                    recipeResult = null;
                    e.printStackTrace();
                }

            } else {
                recipeExists = false;
                recipeResult = null;
            }
            // The outcome is passed through the recipeResult field and the recipeExists flag
            // rather than the return value, and onPostExecute reads the field.
            return null;
        }

        @Override
        protected void onPostExecute(RecipeItem recipeItem) {
            super.onPostExecute(recipeItem);
            // Runs on the main thread. A review counts as existing only if its rating parses above
            // 0: a rating of "0" falls through to observeFeedback as if no review existed.
            if (recipeResult != null && Float.parseFloat(recipeResult.getRating()) > 0.0f) {
                recipeExists = true;
                showCurrentUserReview(recipeResult);
            } else {
                recipeExists = false;
                observeFeedback();
            }
        }
    }

    /**
     * Each call starts a new task with the user id current at that moment, which may be null when
     * nobody is signed in.
     */
    private void loadUserRecipe() {
        new RecipeFetchTask(termId, getCurrentUserId()).execute();
    }

    /**
     * The one-second delay gives RecipeFetchTask time to set recipeExists before the feedback
     * observer decides what to show; each call creates a new observer and subscribes it to the
     * LiveData from getFeedback.
     */
    public void reloadData() {
        loadUserRecipe();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                observeFeedback();
            }
        }, 1000);
    }

    /**
     * Shows the signed-in user's own review and hides the write-review prompt, since this path is
     * only reached once that user's rated review was found.
     */
    private void showCurrentUserReview(RecipeItem feedback) {
        binding.loginPrompt.setVisibility(View.GONE);
        binding.userReviewLayout.setVisibility(View.VISIBLE);
        binding.userReviewHeader.setVisibility(View.VISIBLE);
        binding.writeReviewLayout.setVisibility(View.GONE);
        binding.reviewCommentLayout.setVisibility(View.GONE);

        // The avatar is replaced by the default image when the user label is "guest" (any case) or
        // the signed-in account has no photo URL.
        boolean isAnonymous = AppHelper.getUserLabel(this).equalsIgnoreCase("guest")
                || currentUser.getPhotoUrl() == null;
        System.out.println("User Image : current : " + currentUser.getPhotoUrl());
        System.out.println("User Image : current user");
        loadUserImage(binding.userImage, currentUser.getPhotoUrl(), isAnonymous);
        binding.userName.setText(AppHelper.getUserLabel(this));
        binding.reviewDate.setText(feedback.getDate());

        // The stored rating string goes directly into the star bar; onPostExecute has already
        // parsed it once before calling this method.
        binding.userRating.setRating(Float.parseFloat(feedback.getRating()));

        if (feedback.getComment() != null && feedback.getComment().length() > 0) {
            binding.reviewCommentLayout.setVisibility(View.VISIBLE);
            binding.reviewCallout.setBackground(androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_review_callout));
            // Doubled single quotes in the stored comment are collapsed for display, so "it''s" is
            // shown as "it's".
            binding.reviewComment.setText(feedback.getComment().replaceAll("''", "'"));
        } else {
            binding.reviewCommentLayout.setVisibility(View.GONE);
        }

        loadUserImage(binding.userImage, currentUser.getPhotoUrl(), isAnonymous);
    }

    /**
     * Subscribes to the term's feedback list; a non-empty list fills the header with the newest
     * entry, an empty one shows the login or write prompt, and both do nothing while the user's
     * own review is shown.
     */
    private void observeFeedback() {
        feedbackObserver = list -> {
            if (list != null && list.size() > 0) {
                feedbackList = list;
                // sort reviews in descending order
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Orders by whatever getDate returns, largest first, so element 0 is the entry
                    // shown below.
                    list.sort(Comparator.comparing(RecipeItem::getDate).reversed());
                }

                // When the user already has a review, showCurrentUserReview owns the header and
                // this branch leaves it alone.
                if (!recipeExists) {
                    binding.loginPrompt.setVisibility(View.GONE);
                    binding.userReviewLayout.setVisibility(View.VISIBLE);
                    binding.userReviewHeader.setVisibility(View.VISIBLE);
                    binding.writeReviewLayout.setVisibility(View.VISIBLE);
                    binding.reviewCommentLayout.setVisibility(View.GONE);

                    // The first entry counts as anonymous when its photo URI is null or its string
                    // form is empty; the catches below still call loadUserImage with whatever
                    // isAnonymous was at that point.
                    boolean isAnonymous = false;
                    try {
                        isAnonymous = list.get(0).getUserPhotoUrl() == null || list.get(0).getUserPhotoUrl().toString().length() == 0;
                        loadUserImage(binding.userImage, (list.get(0).getUserPhotoUrl()), isAnonymous);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        loadUserImage(binding.userImage, list.get(0).getUserPhotoUrl(), isAnonymous);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        loadUserImage(binding.userImage, (list.get(0).getUserPhotoUrl()), isAnonymous);
                    }

                    String userName ;
                    try {
                        userName = feedbackList.get(0).getUserName();
                    } catch (IndexOutOfBoundsException e) {
                        userName = "";
                        e.printStackTrace();
                    }

                    // A null or empty name is shown as "Guest".
                    if (userName == null || userName.isEmpty()){
                        userName = "Guest";
                    }

                    try {

                        System.out.println("User Image : Other : " +list.get(0).getUserPhotoUrl());
                        System.out.println("User Image : Other user");
                        loadUserImage(binding.userImage, (list.get(0).getUserPhotoUrl()), isAnonymous);
                        binding.userName.setText(userName);
                        binding.reviewDate.setText(feedbackList.get(0).getDate());
                        binding.userRating.setRating(Float.parseFloat(feedbackList.get(0).getRating()));

                        loadUserImage(binding.userImage, (list.get(0).getUserPhotoUrl()), isAnonymous);

                        if (feedbackList.get(0).getComment() != null && feedbackList.get(0).getComment().length() > 0) {
                            binding.reviewCommentLayout.setVisibility(View.VISIBLE);
                            binding.reviewCallout.setBackground(androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_review_callout));
                            // A comment by a "Guest" entry is hidden behind "..." instead of its
                            // text.
                            if (userName.equalsIgnoreCase("Guest")){
                                binding.reviewComment.setText("...");
                            } else {
                                binding.reviewComment.setText(feedbackList.get(0).getComment().replaceAll("''", "'"));
                            }

                        } else {
                            binding.reviewCommentLayout.setVisibility(View.GONE);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        loadUserImage(binding.userImage, (list.get(0).getUserPhotoUrl()), isAnonymous);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        loadUserImage(binding.userImage, (list.get(0).getUserPhotoUrl()), isAnonymous);
                    }
                }
            } else {
                // An empty or null list with no own review: a signed-out user gets the login
                // prompt, a signed-in user gets the write-review prompt, and the review header is
                // hidden.
                if (!recipeExists) {
                    if (getCurrentUserId() == null) {
                        binding.loginPrompt.setVisibility(View.VISIBLE);
                        binding.writeReviewLayout.setVisibility(View.GONE);
                    } else {
                        binding.writeReviewLayout.setVisibility(View.VISIBLE);
                        binding.loginPrompt.setVisibility(View.GONE);
                    }

                    binding.userReviewLayout.setVisibility(View.GONE);
                    binding.userReviewHeader.setVisibility(View.GONE);
                    binding.reviewCommentLayout.setVisibility(View.GONE);
                }
            }
        };

        // "food_view" names the detail view type, the same value sent to UserFeedbackActivity and
        // stored with local favourites.
        feedbackViewModel.getFeedback(termId, getCurrentUserId(), "food_view", tableName).observe(this, feedbackObserver);
    }

    /**
     * Each emission builds a new layout manager and a new adapter over the list, so the ingredient
     * list is fully redrawn rather than updated in place.
     */
    private void observeReviews() {
        reviewsObserver = list -> {
            if (list != null) {
                reviews = list;
                binding.reviewList.setLayoutManager(new LinearLayoutManager(this));
                binding.reviewList.setHasFixedSize(false);
                // The adapter receives termId and a reference to the list just emitted.
                reviewAdapter = new IngredientAdapter2(this, termId, reviews);
                binding.reviewList.setAdapter(reviewAdapter);
                reviewAdapter.notifyDataSetChanged();
            }
        };

        if (reviewsData != null) {
            reviewsData.observe(this, reviewsObserver);
        }
    }

    /**
     * The button is disabled for 2000 ms after a tap so a quick second tap cannot launch the
     * feedback screen twice.
     */
    private void setupWriteReviewButton() {
        binding.writeReviewButton.setOnClickListener(v -> {
            binding.writeReviewButton.setEnabled(false);
            new Handler().postDelayed(() -> binding.writeReviewButton.setEnabled(true), 2000);
            openUserFeedback();
        });
    }


    /**
     * Launched with request code 720; its result is read in onActivityResult to pick up
     * review_edited and drive the rating prompt.
     */
    public void openUserFeedback() {
        // Cleared here as well because this is also reached right after a login chosen from the
        // dialog.
        loginDialogShowing = false;
        Intent feedbackIntent = new Intent(this, UserFeedbackActivity.class);
        feedbackIntent.putExtra("term_id", termId)
                .putExtra("term_name", termName)
                .putExtra("imageName", imageName)
                .putExtra("table_name", tableName)
                .putExtra("detail_view_type", "food_view")
                .putExtra("review_edited", reviewEdited);
        startActivityForResult(feedbackIntent, 720);
    }

    /**
     * Same 2000 ms debounce as the write-review button, opening the same feedback screen.
     */
    private void setupReviewButton(){
        binding.reviewButton.setOnClickListener(view -> {
            binding.reviewButton.setEnabled(false);

            new Handler().postDelayed(() -> binding.reviewButton.setEnabled(true), 2000);
            openUserFeedback();
        });
    }

    // Buttons listener
    private void setupListeners() {
        // Every listener is set once from onCreate, after the layout and recipe setup.
        setupBackButton();
        setupFavouriteButton();
        setupNutrientButton();
        setupShareButton();
        setupWriteReviewButton();
        setupReviewButton();
        setupLoginButton();
    }

    private void setupBackButton() {
        // The toolbar's navigation icon goes through onBackPressed so that the result extras are
        // always set before finishing.
        binding.toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
    }

    /**
     * The current state is read again from local storage on each tap rather than from the
     * isFavourite field, so the toggle follows what is actually stored.
     */
    private void setupFavouriteButton() {
        binding.favouriteButton.setOnClickListener(view -> {
            boolean isFavourite = new DataProvider(true).isFavorite(termId, tableName);
            if (isFavourite) {
                loginPending = false;
                // The local entry is removed first, and the Firestore copy is deleted only when a
                // Firebase user is signed in.
                new DataProvider(true).deleteFavoriteEntity(termId, tableName);
                edubankRemoved = true;
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    removeFromFavourites();
                }
                binding.favouriteButton.setImageResource(R.drawable.edubank_grsy);
                Snackbar.make(view, R.string.successfully_removed_from_favourites, Snackbar.LENGTH_LONG).show();
            } else {
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    addToFavourites();
                } else {
                    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        // The login dialog is offered at most once for this install: the prefs
                        // flag is written right after it is shown, and later signed-out taps only
                        // add the favourite locally.
                        if (!prefs.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                            loginPending = true;
                            showLoginDialog(null, true, null, null, true, true);
                            prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                            new Handler().postDelayed(new DelayedLoginRunnable(this), 1000);
                        }
                        // A signed-out favourite is still stored locally and the icon turns red,
                        // even when the dialog is shown.
                        new DataProvider(true).addFavorite(termId, termName, imageName, tableName, DataProvider.getInstance().getCategoryName(tableName), "food_view", 0);
                    }
                }
                binding.favouriteButton.setImageResource(R.drawable.edubank_red);
                Snackbar.make(view, R.string.successfully_added_to_favourites, Snackbar.LENGTH_LONG).show();

                // Counts favourites added. Example: with 5 stored and a launch date more than
                // 86,400,000 ms (one day) ago, this tap makes 6 and the count is reset to 0;
                // within the first day it keeps growing past 6.
                int favouriteCount = prefs.getInt("appirater_fav_count", 0);
                favouriteCount++;
                prefsEditor.putInt("appirater_fav_count", favouriteCount);

                long appirater_launch_date_l = prefs.getLong("appirater_launch_date", 0);
                if (favouriteCount >= 6 && System.currentTimeMillis() >= appirater_launch_date_l + 86400000L) {
                    prefsEditor.putInt("appirater_fav_count", 0);
                }

                // A single apply commits both the increment and the possible reset from the same
                // editor.
                prefsEditor.apply();
            }
        });
    }

    /**
     * Deletes
     * user_contribution/{contributionType}/user_collection/{uid}/favourite_collection/{docId};
     * with tableName "Recipes" and termId 12 the document id is "recipes_12". Nothing happens
     * without a user id.
     */
    private void removeFromFavourites() {
        String userId = getCurrentUserId();
        if (userId != null) {
            if (firestore == null) firestore = FirebaseFirestore.getInstance();
            String docId = tableName.toLowerCase() + "_" + termId;
            firestore.collection("user_contribution").document(contributionType)
                    .collection("user_collection").document(userId)
                    .collection("favourite_collection").document(docId)
                    .delete()
                    .addOnSuccessListener(this, aVoid -> {
                        // The activity-scoped listener overloads remove the callbacks when the
                        // activity stops, so a late reply does not touch this screen after that.
                        binding.favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
                        Log.d("FireStore", "DocumentSnapshot successfully deleted!");
                    })
                    .addOnFailureListener(this, e -> Log.w("FireStore", "Error deleting document", e));
        }
    }

    /**
     * Always adds the local favourite first; the Firestore write goes to the same document path as
     * removeFromFavourites, using the lower-cased table name and term id.
     */
    private void addToFavourites() {
        new DataProvider(true).addFavorite(termId, termName, imageName, tableName, DataProvider.getInstance().getCategoryName(tableName), "food_view", 0);

        String userId = getCurrentUserId();
        if (userId != null) {
            if (firestore == null) firestore = FirebaseFirestore.getInstance();
            String docId = tableName.toLowerCase() + "_" + termId;
            // Term name and table name are lower-cased before storing; the remaining two literal
            // arguments are passed on as they are.
            Map<String, Object> insert = new FavouriteEntry(termId, termName.toLowerCase(),
                    tableName.toLowerCase(), imageName, "840", "Carcassonne").toMap();

            firestore.collection("user_contribution").document(contributionType)
                    .collection("user_collection").document(userId)
                    .collection("favourite_collection").document(docId)
                    .set(insert).addOnCompleteListener(this, task -> {
                // Only a successful write marks the local entry as synced; a failed one is only
                // logged and the local entry stays.
                if (task.isSuccessful()) {
                    binding.favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
                    new DataProvider(true).markFavoriteSynced(termId, tableName);
                    Log.d("FiresStore", "Added in eduBank");
                }
            }).addOnFailureListener(this,
                    e -> Log.w("FireStore", "Error adding in eduBank", e));
        }
    }

    private void setupNutrientButton() {
        binding.nutrientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nutrientIntent = new Intent(RecipeDetailViewActivity.this, NutrientValues.class);
                // The new bundle carries the recipe id, name and image plus an isRecipeImageClick
                // flag for NutrientValues.
                extras = new Bundle();
                extras.putInt("recipeId", termId);
                extras.putString("recipeName", termName);
                // recipe is null until the recipe LiveData emits, so the image name may be null then.
                // This also replaces the activity's extras field with the new bundle.
                extras.putString("recipeImage", recipe != null ? recipe.getImageName() : imageName);
                extras.putBoolean("isRecipeImageClick", true);
                nutrientIntent.putExtras(extras);
                startActivity(nutrientIntent);
            }
        });
    }

    private void setupShareButton() {
        // Sharing needs a network connection; without one checkNetworkWithToast informs the user
        // and nothing is shared.
        binding.shareButton.setOnClickListener(view -> {
            if (AppHelper.isNetworkAvailable(getApplicationContext())) {
                // Below API 23 storage permissions are granted at install time, so the screenshot
                // is shared straight away.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    shareRecipeImage();
                } else {
                    int readPermission = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                    int writePermission = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (readPermission == PackageManager.PERMISSION_GRANTED
                            && writePermission == PackageManager.PERMISSION_GRANTED){
                        shareRecipeImage();
                    } else {
                        // canRequestStoragePermission is a static flag, so the permission dialog
                        // is requested once per process; any later tap without the permissions
                        // shares anyway.
                        if (AppConfig.canRequestStoragePermission) {
                            AppConfig.canRequestStoragePermission = false;
                            // Request code 7 is sent, but onRequestPermissionsResult below relies
                            // on pendingStoragePermission and not on this code.
                            ActivityCompat.requestPermissions(this, new String[] {
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    7);
                            pendingStoragePermission = true;
                        } else {
                            shareRecipeImage();
                        }

                    }

                }
            } else {
                AppHelper.checkNetworkWithToast(this, true, null);
            }
        });
    }

    /**
     * Captures the current screen as a bitmap on the main thread, writes it as a JPEG in the
     * background and then opens the system share chooser.
     */
    private void shareRecipeImage() {
        new AsyncTask<Void, Void, File>() {

            // Filled in onPreExecute on the main thread and read in doInBackground and
            // onPostExecute.
            Bitmap bitmap;
            View view;

            @Override
            protected File doInBackground(Void... params) {
                File sharableFile = null;
                try {
                    // The files live under the app's own external files directory, in the
                    // DIRECTORY_PODCASTS subfolder, inside "sharing/recipe_sharing_files/".
                    File sharingDir = new File(getExternalFilesDir(Environment.DIRECTORY_PODCASTS),
                            "sharing/recipe_sharing_files/");
                    if (!sharingDir.exists()) {
                        sharingDir.mkdirs();
                    }

                    try {
                        if (sharingDir.isDirectory()) {
                            // Earlier "rcpd_*.jpg" files are deleted first so only the newest
                            // screenshot remains in the folder.
                            for (File sharableFileToDelete : sharingDir.listFiles()) {
                                if (sharableFileToDelete.getName().startsWith("rcpd_")
                                        && sharableFileToDelete.getName().endsWith(".jpg")) {
                                    sharableFileToDelete.delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The current time in milliseconds makes each name unique, such as "rcpd_"
                    // followed by the millis and ".jpg".
                    sharableFile = new File(sharingDir.getAbsolutePath(), "rcpd_" + System.currentTimeMillis() + ".jpg");
                    OutputStream os = null;
                    try {
                        os = new FileOutputStream(sharableFile);
                        // JPEG quality 90 out of 100 trades a little detail for a smaller file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                        os.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return sharableFile;
            }

            @Override
            protected void onPostExecute(File sharableFile) {
                super.onPostExecute(sharableFile);
                try {
                    // Turns off the drawing cache that onPreExecute turned on for the capture.
                    view.setDrawingCacheEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, termName);
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.seltavik.cg.carcassonne");
                // The chooser always gets the term name as subject and a store link as text; the
                // image is attached only when a file was produced.
                sharingIntent.setType("image/*");

                if (sharableFile != null) {
                    Uri outputFileUri;
                    // From API 24 a content URI from the FileProvider authority is used; the
                    // authority must match the manifest provider entry. Older versions share a
                    // plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The authority string has to match the FileProvider declared in the app
                        // manifest, otherwise getUriForFile throws.
                        outputFileUri = FileProvider.getUriForFile(RecipeDetailViewActivity.this,
                                "com.seltavik.cg.carcassonne.provider", sharableFile);
                    } else {
                        outputFileUri = Uri.fromFile(sharableFile);
                    }
                    // The read and write grants let the receiving app open the content URI without
                    // any storage permission of its own.
                    sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, outputFileUri);
                }

                startActivity(Intent.createChooser(sharingIntent, "Share"));
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // The decor view's root view is the whole window, so the screenshot includes
                    // the toolbar as well as the content.
                    view = getWindow().getDecorView().getRootView();
                    if (view == null) {
                        view = getWindow().getDecorView().findViewById(android.R.id.content);
                    }
                    if (view != null) {
                        view.setDrawingCacheEnabled(true);
                    }
                    // createBitmap copies the drawing cache so the bitmap stays valid after the
                    // cache is disabled in onPostExecute.
                    bitmap = Bitmap
                            .createBitmap(view.getDrawingCache());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    private void setupLoginButton() {
        // The login dialog opens only when a connection exists; the toast text explains that login
        // needs internet.
        binding.loginButton.setOnClickListener(view -> {
            if (AppHelper.checkNetworkWithToast(this, true, getResources().getString(R.string.internet_connection_to_login))) {
                loginPending = false;
                // loginInProgress is inherited from BaseActivity; setting it here makes the next
                // onResume or anonymous login open the feedback screen.
                loginInProgress = true;
                showLoginDialog(null, true, null, null, true, true);
            }
        });
    }

    private void signInAnonymously(final Intent launchIntent,
                                   final boolean launch, final boolean attachGuestVoiceCount) {
        // Anonymous sign-in is attempted only with a network connection; the three parameters are
        // not read in this method.
        if (AppHelper.checkNetworkWithToast(this, true, null))
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener(this,
                            new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(
                                        Task<AuthResult> task) {
                                    if (task.isSuccessful()) {
                                        System.out
                                                .println("AnonymousLogin succeded"
                                                        + "-- Uid: "
                                                        + task.getResult()
                                                        .getUser()
                                                        .getUid());
                                        // After a successful sign-in the data is reloaded so the
                                        // review header reflects the new user id.
                                        reloadData();

                                        // A login started from the login button opens the feedback
                                        // screen and calls saveUserAndSync(true, false); a login
                                        // from the favourite dialog clears loginPending and calls
                                        // saveUserAndSync(true, true).
                                        if (!loginPending) {
                                            if (loginInProgress) {
                                                loginInProgress = false;
                                                // open user feedback page
                                                openUserFeedback();
                                                saveUserAndSync(true, false);
                                            } else {
                                                saveUserAndSync(true, true);
                                            }
                                        } else {
                                            loginPending = false;
                                            saveUserAndSync(true, true);
                                        }
                                    }
                                }
                            });
    }



    /**
     * Starts FirebaseUI sign-in with only the email provider, the app logo and theme, and terms
     * and privacy links; the result returns with request code 990.
     */
    private void launchFirebaseSignIn(final Intent launchIntent,
                                      final boolean launch, final boolean attachGuestVoiceCount) {

        if (AppHelper.checkNetworkWithToast(this, true, null)) {
            List<com.firebase.ui.auth.AuthUI.IdpConfig> providers = Arrays
                    .asList(new com.firebase.ui.auth.AuthUI.IdpConfig.EmailBuilder().build()
                           );
            try {
                startActivityForResult(com.firebase.ui.auth.AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers)
                        .setTosAndPrivacyPolicyUrls("http://www.publisher.example/terms.php",
                                "http://www.publisher.example/privacy.php")
                        .setLogo(R.drawable.logo).setTheme(R.style.AppTheme).build(),
                        990);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Runs on every return to the screen, so the review header is refreshed after the feedback
     * screen or a sign-in closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reloadData();
        if (!loginPending) {
            // The feedback screen opens here only after a login-button flow finished and the login
            // dialog is closed; a pending favourite login just clears its flag.
            if (loginInProgress && !loginDialogShowing) {
                loginInProgress = false;
                // open user feedback page
                openUserFeedback();
            }
        } else {
            loginPending = false;
        }
    }

    /**
     * Does nothing when a Firebase user is already signed in. With launch true it shows the custom
     * dialog, otherwise it goes straight to FirebaseUI sign-in.
     */
    private void showLoginDialog(final Intent launchIntent,
                                 final boolean launch, String loginMsg, String loginMsgTitle,
                                 final boolean isFromEdubankClick,
                                 final boolean isFromMLClick) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            if (launch) {
                loginDialogShowing = true;
                final Dialog dialog = new Dialog(new ContextThemeWrapper(this,
                        R.style.MyCustomDialogThemeWithParentWidth));
                dialog.setContentView(R.layout.dialog_firebase_login);

                TextView loginTitle = (TextView) dialog
                        .findViewById(R.id.login_title);
                loginTitle.setText(R.string.user_login_text);
                TextView loginMessage = (TextView) dialog
                        .findViewById(R.id.login_msg);
                loginMessage
                        .setText(loginMsg == null ? getString(R.string.edubank_login_advantage_alert)
                                : loginMsg);

                LinearLayout emailLL = (LinearLayout) dialog
                        .findViewById(R.id.ll_login_email);
                TextView signInText = (TextView) dialog
                        .findViewById(R.id.login_email);
                signInText.setText(R.string.sign_in);

                LinearLayout guestLL = (LinearLayout) dialog
                        .findViewById(R.id.ll_login_guest);
                TextView guestLoginText = (TextView) dialog
                        .findViewById(R.id.login_guest);
                guestLoginText.setText(R.string.sign_in_guest_login_text);

                LinearLayout laterLL = (LinearLayout) dialog
                        .findViewById(R.id.ll_later);
                TextView laterText = (TextView) dialog
                        .findViewById(R.id.login_later);
                laterText.setText(loginMsgTitle == null ? getString(R.string.later)
                        : loginMsgTitle);

                emailLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginDialogShowing = false;
                        launchFirebaseSignIn(launchIntent, isFromEdubankClick, isFromMLClick);
                        dialog.dismiss();
                    }
                });
                guestLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginDialogShowing = false;
                        signInAnonymously(launchIntent, false, false);
                        dialog.dismiss();
                    }
                });
                laterLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "Later" also clears loginInProgress so onResume does not open the
                        // feedback screen afterwards.
                        loginDialogShowing = false;
                        loginInProgress = false;
                        dialog.dismiss();
                    }
                });
                // Not cancelable, so the dialog closes only through one of its three choices, each
                // of which clears loginDialogShowing.
                dialog.setCancelable(false);
                dialog.show();
            } else {
                launchFirebaseSignIn(null, isFromEdubankClick, isFromMLClick);
            }
        }
    }

    /**
     * Handles the feedback screen (720) and FirebaseUI sign-in (990); any other request code is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 720:
                if (resultCode == RESULT_OK) {
                    // data is only read for RESULT_OK, since a cancelled feedback screen may
                    // return no intent.
                    reviewEdited = data.getBooleanExtra("review_edited", false);
                }

                // The rating prompt counts contributions only when online and the feedback screen
                // set is_contribution_happened, a flag cleared again at the end of this block.
                if (AppHelper.checkNetworkWithToast(
                        this, false, null)
                        && prefs.getBoolean(
                        "is_contribution_happened", false)) {
                    long appirater_contribute_entity_count = prefs.getLong(
                            "appirater_contribute_entity_count", 0);
                    appirater_contribute_entity_count += 1;
                    prefsEditor.putLong("appirater_contribute_entity_count",
                            appirater_contribute_entity_count).apply();

                    long appirater_launch_date_l = prefs.getLong(
                            "appirater_launch_date", 0);

                    // Example: the count goes from 1 to 2 and "already rated" is false, so the
                    // count resets to 0; with both show-after flags false the dialog shows at
                    // once, otherwise it waits 15 or 1 day after the launch date depending on
                    // which flag is set.
                    if (!prefs.getBoolean("appirater_show_after_already_rated", false)
                            && appirater_contribute_entity_count >= 2) {
                        prefsEditor.putLong("appirater_contribute_entity_count", 0).apply();
                        if (prefs.getBoolean("appirate_show_after_on_rate",
                                false)
                                && System.currentTimeMillis() >= appirater_launch_date_l + 15 * 24 * 60 * 60 * 1000) {
                            AppHelper.showRateDialog(this);
                        } else if (prefs.getBoolean(
                                "appirater_show_after_remind_later", false)
                                && System.currentTimeMillis() >= appirater_launch_date_l + 1 * 24 * 60 * 60 * 1000) {
                            AppHelper.showRateDialog(this);
                        } else if (!prefs.getBoolean("appirate_show_after_on_rate",
                                false)
                                && !prefs
                                .getBoolean(
                                        "appirater_show_after_remind_later",
                                        false)) {
                            AppHelper.showRateDialog(this);
                        }
                    }
                    prefsEditor.putBoolean("is_contribution_happened", false)
                            .apply();
                }
                break;
            case 990:
                if (resultCode == RESULT_OK) {
                    // user is signed in
                    saveLoginAndSync(true, true);
                } else {
                    // A cancelled or failed sign-in clears loginInProgress so onResume will not
                    // open the feedback screen.
                    loginInProgress = false;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK and carries whether a review was edited and whether a
        // favourite was removed on this screen.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("review_edited", reviewEdited);
        resultIntent.putExtra("edubank_removed", edubankRemoved);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the storage request made by the share button is handled; the request code is not
        // checked.
        if (pendingStoragePermission) {
            pendingStoragePermission = false;
            // grantResults[0] is the read permission, the first one requested. The screenshot is
            // shared whether it was granted or not; only the toast text differs.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                shareRecipeImage();
                Toast toast = Toast.makeText(getApplicationContext(), "Permission granted",
                        Toast.LENGTH_SHORT);
                int toastViewTextColor = getResources().getColor(R.color.text_color_black_white);
                int toastViewBackgroundColor = getResources().getColor(R.color.bg_color_white_darkGrey);
                // Toast.getView can return null, and the NullPointerException from styling it is
                // caught so the plain toast still shows.
                View toastView = toast.getView();
                try {
                    toastView.getBackground().setColorFilter(toastViewBackgroundColor, PorterDuff.Mode.SRC_IN);
                    TextView toastMessage = toastView.findViewById(android.R.id.message);
                    toastMessage.setTextColor(toastViewTextColor);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                toast.show();
            } else {
                //Displaying another toast if permission is not granted
                shareRecipeImage();
                Toast toast = Toast.makeText(getApplicationContext(), "Permission denied",
                        Toast.LENGTH_SHORT);
                int toastViewTextColor = getResources().getColor(R.color.text_color_black_white);
                int toastViewBackgroundColor = getResources().getColor(R.color.bg_color_white_darkGrey);
                View toastView = toast.getView();
                try {
                    toastView.getBackground().setColorFilter(toastViewBackgroundColor, PorterDuff.Mode.SRC_IN);
                    TextView toastMessage = toastView.findViewById(android.R.id.message);
                    toastMessage.setTextColor(toastViewTextColor);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                toast.show();
            }
        }
    }

    /**
     * The fallback path joins AppConfig.basePath, a string resource and the image name; both paths
     * go to the inherited loadImageWithPicasso.
     */
    private void loadRecipeImage() {
        String defaultImage = AppConfig.basePath + getString(R.string.imageSaveLocationPart) + imageName;
        loadImageWithPicasso(this, binding.recipeImage, imageName, defaultImage, true);
    }

    /**
     * Anonymous users get the bundled default avatar at once; otherwise Picasso loads the URI into
     * a Target that shows a circular bitmap on success or the default image on failure.
     */
    public void loadUserImage(final ImageView view, final Uri url, boolean isAnonymous) {
        if (isAnonymous) {
            view.setImageResource(R.drawable.user_default);
        } else {
            RequestCreator request = Picasso.with(this)
                    .load(url);
            request.error(R.drawable.user_default);

            request.into(new com.squareup.picasso.Target() {

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    view.setImageResource(R.drawable.user_default);
                    view.setEnabled(false);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // The image view is disabled while loading and stays disabled after a failure;
                    // a successful load does not re-enable it.
                    view.setEnabled(false);
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    // getCircleBitmap is inherited and crops the loaded bitmap before it is shown.
                    view.setImageBitmap(getCircleBitmap(bitmap));
                }
            });
        }
    }


}
