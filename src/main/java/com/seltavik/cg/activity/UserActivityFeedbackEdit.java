/*
 * Lets the signed-in user edit their stored rating and review text for one entity, then saves it
 * to the local store and, when signed in, to Firestore. onCreate has a fixed order: loadIntentData
 * reads the extras and loads the existing review into the original and current fields, initBinding
 * themes the layout, populateViews fills the widgets, and setListeners attaches the watchers. The
 * rating and text listeners keep the current fields in step and call updateSubmitButton. Submit
 * runs FeedbackSubmitTask, which writes the review and then returns the review_edited flag through
 * onBackPressed.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.seltavik.cg.carcassonne.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import app.binding.UserActivityFeedbackEditBinding;
import app.data.AppHelper;
import app.data.DataProvider;
import app.model.FavouriteEntry;
import app.model.RecipeItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class UserActivityFeedbackEdit extends Activity {

    private UserActivityFeedbackEditBinding binding;
    /**
     * Entity id from the term_id extra; 0 when absent; used for the local lookup and the Firestore
     * document id.
     */
    private int termId;
    /**
     * Existing review for this user and term, taken from the first row of the local query; it is
     * null when that query throws, and then the submit task takes its insert branch.
     */
    private RecipeItem review;
    private String userId;
    private String userName;
    /**
     * Current star value; kept as a double because RatingBar floats are widened on assignment, and
     * compared with originalRating to decide whether anything changed.
     */
    private double rating = 0d;
    private String reviewText;
    /**
     * Stays null until the submit task stamps it, so saveReviewToFirestore must only run after
     * that stamp.
     */
    private String reviewDate = null;
    private String tableName;
    /**
     * Baseline values loaded once in loadIntentData; edits are measured against them.
     */
    private double originalRating;
    private String originalReview;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    /**
     * Returned to the caller as the review_edited extra; only the finished submit task sets it
     * true.
     */
    private boolean reviewEdited = false;
    private Bundle intentExtras;
    private String detailViewType;
    /**
     * Top-level Firestore document under user_contribution, chosen from detail_view_type; stays
     * null for any view type the switch does not list.
     */
    private String entityType;
    private String entityName;
    private FirebaseFirestore firestore;
    private FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Captured when the activity is constructed, so it can be null if sign-in completes later;
     * saveReviewToFirestore fetches it again in that case.
     */
    private FirebaseUser user = auth.getCurrentUser();

    /**
     * Writes the review as two documents in one batch, one under the user's review_collection and
     * one under the entity's user_list, keyed by the same entity document id. A batch commits all
     * of its writes or none.
     */
    private void saveReviewToFirestore(RecipeItem review) {
        if (user == null) {
            user = auth.getCurrentUser();
        }
        // Only the stored userId gates the write; the caller has already checked the Firebase
        // user.
        if (userId != null) {
            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }
            String userImgUrl = String.valueOf(user.getPhotoUrl());
            //getting entity document id in firestore
            String entityDocId = review.getTableName().toLowerCase() + "_" +
                    review.getTermId();

            // The user-side entry carries the entity details together with the rating field (not
            // the review's rating string), the text, the date stamped by the submit task, and the
            // photo URL.
            FavouriteEntry favouriteEntry = new FavouriteEntry(review.getTermId(), review.getEntityType().toLowerCase(), review.getTableName().toLowerCase(),
                    review.getEntityName(), rating, review.getReviewText(),
                    reviewDate,
                    "840", "Carcassonne",
                    userImgUrl);
            Map<String, Object> add = favouriteEntry.toMap();

            WriteBatch writeBatch = firestore.batch();

            // add the review to user_contribution->entityType->user_collection->userId->review_collection
            writeBatch.set(firestore.collection("user_contribution").document(entityType)
                            .collection("user_collection")
                            .document(userId)
                            .collection("review_collection").document(entityDocId),
                    add);

            Map<String, Object> add1;
            //add the user to entityType->entity_collection->entityDocId
            add1 = new FavouriteEntry(rating, review.getReviewText(),
                    reviewDate, "840", "Carcassonne",
                    userId, userName,
                    userImgUrl).toListMap();

            // add the userID document under user_list in the db
            writeBatch.set(firestore.collection("user_contribution").document(entityType)
                            .collection("entity_collection").document(entityDocId)
                            .collection("user_list")
                            .document(userId),
                    add1);

            try {
                // Passing the activity ties the listener to its lifecycle, so the callback is
                // dropped once the activity stops; the result is only printed.
                writeBatch.commit().addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        System.out.println("FireStore : Review : Added : allReviewCollection");
                    } else {
                        System.out.println("FireStore : Review : Error adding : allReviewCollection");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enables submit only when a star value is set and either the rating or the trimmed text
     * differs from the loaded review. For example, original 4.0 and "good", and the user changes
     * only the rating to 3.5: the button turns green; setting it back to 4.0 greys it again.
     */
    private void updateSubmitButton() {
        if (rating > 0d) {
            if (rating == originalRating && reviewText.equals(originalReview)) {
                binding.submitButton.setClickable(false);
                binding.submitButton.setTextColor(getResources().getColor(R.color.shade_color2));
            } else {
                binding.submitButton.setClickable(true);
                binding.submitButton.setTextColor(getResources().getColor(R.color.submit_green));
            }
        } else {
            binding.submitButton.setClickable(false);
            binding.submitButton.setTextColor(getResources().getColor(R.color.shade_color2));
        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("review_edited",reviewEdited);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIntentData();
        initBinding();
        populateViews();
        setListeners();
    }

    public void initBinding() {
        binding = DataBindingUtil.setContentView(UserActivityFeedbackEdit.this, R.layout.user_activity_feedback_edit);
        applyThemeColors(prefs);
    }

    public void setListeners() {
        binding.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Reads the value back from the bar rather than the float argument, which shadows
                // this field, hence the qualified assignment.
                UserActivityFeedbackEdit.this.rating = ratingBar.getRating();
                updateSubmitButton();
            }
        });

        binding.reviewInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so added leading or trailing spaces alone do not count as an edit in
                // updateSubmitButton.
                reviewText = binding.reviewInput.getText().toString().trim();
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // setClickable(false) only shapes the button's look, so this handler checks the same
        // conditions again before submitting.
        binding.submitButton.setOnClickListener(v -> {
            if (rating > 0d) {
                // A text change only counts here when a review was loaded; with a null
                // originalReview, only a rating change submits.
                if (originalRating != rating || (originalReview != null && !originalReview.equals(reviewText))) {
                    new FeedbackSubmitTask().execute();
                    // The contribution flag is written when the task starts, before the save has
                    // finished.
                    prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("is_contribution_happened", true).apply();
                } else {
                    String message = getResources().getString(R.string.empty_fields_to_review_msg);
                    Toast toast = Toast.makeText(UserActivityFeedbackEdit.this, message,
                            Toast.LENGTH_SHORT);
                    int backGroundColor;
                    int textColor;
                    // Toast colours follow the same rule as applyThemeColors: an explicit DARKMODE
                    // or LIGHTMODE preference wins, otherwise the system night mode decides.
                    if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
                        backGroundColor = getApplicationContext().getResources().getColor(R.color.black);
                        textColor = getApplicationContext().getResources().getColor(R.color.white);
                    } else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
                        backGroundColor = getApplicationContext().getResources().getColor(R.color.white);
                        textColor = getApplicationContext().getResources().getColor(R.color.black);
                    } else {
                        if (((getApplicationContext().getResources().getConfiguration().uiMode &
                                Configuration.UI_MODE_NIGHT_MASK)
                                == Configuration.UI_MODE_NIGHT_YES)) {
                            backGroundColor = getApplicationContext().getResources().getColor(R.color.black);
                            textColor = getApplicationContext().getResources().getColor(R.color.white);

                        } else {
                            backGroundColor = getApplicationContext().getResources().getColor(R.color.white);
                            textColor = getApplicationContext().getResources().getColor(R.color.black);

                        }
                    }

                    // Where getView returns null, as for plain text toasts on recent platform
                    // versions, the caught NullPointerException skips the styling and the toast
                    // shows in its default look.
                    View toastView = toast.getView();
                    try {
                        toastView.getBackground().setColorFilter(backGroundColor, PorterDuff.Mode.SRC_IN);
                        TextView toastTextView = (TextView) toastView.findViewById(android.R.id.message);
                        toastTextView.setTextColor(textColor);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    toast.show();
                }
            } else {
                // A rating of 0 means no stars were chosen, so the same prompt toast is shown
                // instead of submitting.
                String message = getResources().getString(R.string.empty_fields_to_review_msg);
                Toast toast = Toast.makeText(UserActivityFeedbackEdit.this, message,
                        Toast.LENGTH_SHORT);
                int backGroundColor;
                int textColor;
                if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
                    backGroundColor = getApplicationContext().getResources().getColor(R.color.black);
                    textColor = getApplicationContext().getResources().getColor(R.color.white);
                } else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
                    backGroundColor = getApplicationContext().getResources().getColor(R.color.white);
                    textColor = getApplicationContext().getResources().getColor(R.color.black);
                } else {
                    if (((getApplicationContext().getResources().getConfiguration().uiMode &
                            Configuration.UI_MODE_NIGHT_MASK)
                            == Configuration.UI_MODE_NIGHT_YES)) {
                        backGroundColor = getApplicationContext().getResources().getColor(R.color.black);
                        textColor = getApplicationContext().getResources().getColor(R.color.white);

                    } else {
                        backGroundColor = getApplicationContext().getResources().getColor(R.color.white);
                        textColor = getApplicationContext().getResources().getColor(R.color.black);

                    }
                }

                View toastView = toast.getView();
                try {
                    toastView.getBackground().setColorFilter(backGroundColor, PorterDuff.Mode.SRC_IN);
                    TextView toastTextView = (TextView) toastView.findViewById(android.R.id.message);
                    toastTextView.setTextColor(textColor);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                toast.show();
            }
        });

        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports no edit, even if a submit task is still running.
                reviewEdited = false;
                onBackPressed();
            }
        });
    }

    /**
     * Runs before setListeners, so setting the bar and the text here does not fire the watchers or
     * recompute the button state.
     */
    public void populateViews() {
        binding.submitButton.setClickable(false);
        binding.submitButton.setTextColor(getResources().getColor(R.color.shade_color2));
        binding.titleText.setText(entityName);
        binding.ratingBar.setRating((float) originalRating);
        // Doubled single quotes are collapsed for display, for example "it''s" becomes "it's"; the
        // unmodified originalReview is still the comparison baseline.
        binding.reviewInput.setText(originalReview == null ? "" : originalReview.replaceAll("''", "'"));
    }

    /**
     * Must run first: it opens prefs, which initBinding needs for theming, and it fills the
     * original values that populateViews shows.
     */
    public void loadIntentData() {
        // Portrait is only forced below API 26 (Android O); newer versions keep the manifest or
        // default orientation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        prefs = getSharedPreferences("myPref", MODE_PRIVATE);

        this.userId = AppHelper.getUserId();
        this.userName = AppHelper.getUserDisplayName();

        intentExtras = getIntent().getExtras();
        termId = intentExtras.getInt("term_id", 0);
        tableName = intentExtras.getString("table_name", "");
        detailViewType = intentExtras.getString("detail_view_type", "");
        entityName = intentExtras.getString("intent_entity_name", "");

        switch (detailViewType) {
            case "list_view":
                // Only list views map the table name; any other table leaves entityType null.
                if (tableName.equalsIgnoreCase("flora"))
                    entityType = "flora";
                else if (tableName.equalsIgnoreCase("movie"))
                    entityType = "movie";
                else if (tableName.equalsIgnoreCase("animal"))
                    entityType = "animal";
                else if (tableName.equalsIgnoreCase("Celebrity_Cells"))
                    entityType = "people";

                break;
            case "food_view":
                entityType = "food";
                break;
            case "route_view":
                entityType = "route";
                break;
            case "map_view":
                entityType = "places";
                break;
            case "language_view":
                entityType = "language";
                break;
        }
        DataProvider provider = new DataProvider(true);
        // The query is keyed by user id and term id, and only the first returned item is used.
        ArrayList<RecipeItem> list = provider.getUserFeedback(userId, termId);

        try {
            this.review = list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }


        review.setTableName(tableName);

        // Both baselines and current values start equal, for example a stored "3.5" gives 3.5 for
        // each rating, so the button starts disabled.
        originalRating = rating = Float.parseFloat(review.getRatingString());
        originalReview = reviewText = review.getReviewText();

    }

    /**
     * Chooses colours from the SYSTEMDEFAULT preference; any value other than DARKMODE or
     * LIGHTMODE defers to the system night-mode bits. The light branches leave the review input
     * background at its layout default.
     */
    public void applyThemeColors(SharedPreferences prefs) {

        if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {

            binding.rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
            binding.contentLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            binding.titleText.setTextColor(getResources().getColor(R.color.white));
            binding.reviewInput.setTextColor(getResources().getColor(R.color.white));
            binding.reviewInput.setBackgroundColor(getResources().getColor(R.color.greyy));

        } else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {

            binding.rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
            binding.contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
            binding.titleText.setTextColor(getResources().getColor(R.color.black));
            binding.reviewInput.setTextColor(getResources().getColor(R.color.black));

        } else {
            if ((getApplicationContext().getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES) {

                binding.rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
                binding.contentLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
                binding.titleText.setTextColor(getResources().getColor(R.color.white));
                binding.reviewInput.setTextColor(getResources().getColor(R.color.white));
                binding.reviewInput.setBackgroundColor(getResources().getColor(R.color.greyy));

            } else if ((getApplicationContext().getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_NO) {

                binding.rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
                binding.contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                binding.titleText.setTextColor(getResources().getColor(R.color.black));
                binding.reviewInput.setTextColor(getResources().getColor(R.color.black));

            }
        }

    }

    /**
     * Saves off the main thread and then, back on it, confirms with a toast and closes the screen
     * with review_edited set to true.
     */
    private class FeedbackSubmitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Stamped in yyyy-MM-dd HH:mm:ss using the device's local time zone; the same value
            // goes to the review and to reviewDate.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            reviewDate = timeStamp;
            // A review that never had text is sent as an empty string rather than null.
            if (reviewText == null) reviewText = "";
            // A loaded review is updated in place; without one a new item is built and inserted.
            if (review != null) {
                System.out.println("Edit check : update case : rate : " + rating + " Exp star : " + reviewText);
                review.setTermId(termId);
                review.setEntityType(review.getEntityType());
                review.setEntityName(review.getEntityName());
                review.setUserId(userId);
                review.setUserName(userName);
                review.setRating(rating + "");
                review.setTableName(review.getTableName());
                review.setReviewText(reviewText);
                review.setStatus(1);
                review.setReviewDate(timeStamp);
                // Firestore is only written for a signed-in Firebase user; the local update always
                // runs.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    saveReviewToFirestore(review);
                }
                DataProvider dataProvider = new DataProvider(true);
                dataProvider.updateUserFeedback(review);
            } else {
                System.out.println("Edit check : insert case : rate : " + rating + " Exp star : " + reviewText);
                // The new item starts empty, so the entity type, name and table name copied from
                // itself stay at their defaults.
                review = new RecipeItem();
                review.setTermId(termId);
                review.setEntityType(review.getEntityType());
                review.setEntityName(review.getEntityName());
                review.setUserId(userId);
                review.setUserName(userName);
                review.setRating(rating + "");
                review.setTableName(review.getTableName());
                review.setReviewText(reviewText);
                review.setStatus(1);
                review.setReviewDate(timeStamp);
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    saveReviewToFirestore(review);
                }
                DataProvider dataProvider = new DataProvider(true);
                dataProvider.saveUserFeedback(review);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AppHelper.getInstance(UserActivityFeedbackEdit.this).logSelectItem("Contribution Done", "User feedback");

            String message = getResources().getString(R.string.contribution_submitted);
            Toast toast = Toast.makeText(UserActivityFeedbackEdit.this, message,
                    Toast.LENGTH_SHORT);

            int backGroundColor;
            int textColor;

            if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {

                backGroundColor = getApplicationContext().getResources().getColor(R.color.black);
                textColor = getApplicationContext().getResources().getColor(R.color.white);


            } else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {

                backGroundColor = getApplicationContext().getResources().getColor(R.color.white);
                textColor = getApplicationContext().getResources().getColor(R.color.black);

            } else {
                if (((getApplicationContext().getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES)) {

                    backGroundColor = getApplicationContext().getResources().getColor(R.color.black);
                    textColor = getApplicationContext().getResources().getColor(R.color.white);


                } else {

                    backGroundColor = getApplicationContext().getResources().getColor(R.color.white);
                    textColor = getApplicationContext().getResources().getColor(R.color.black);

                }
            }

            View toastView = toast.getView();
            try {
                toastView.getBackground().setColorFilter(backGroundColor , PorterDuff.Mode.SRC_IN);
                TextView toastTextView = (TextView) toastView.findViewById(android.R.id.message);
                toastTextView.setTextColor(textColor);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            }catch (NullPointerException e) {
                e.printStackTrace();
            }
            toast.show();
            // Set before onBackPressed so the returned extra tells the caller to refresh.
            reviewEdited = true;
            onBackPressed();
        }
    }
}
