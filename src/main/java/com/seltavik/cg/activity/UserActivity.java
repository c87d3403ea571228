/*
 * Shows the current user's reviews in a one-column RecyclerView and lets the user open, edit or
 * delete each one. LoadReviewsTask reads the reviews from DataProvider off the main thread, sorts
 * them newest first by timestamp text, and then builds a fresh adapter and swipe helper. A tap
 * opens the detail screen that matches the review's view type, or PremiumActivity when the review
 * is locked. A left swipe deletes the review locally and in Firestore after a confirm dialog, and
 * a right swipe opens the editor. All of these screens use request code 720, and selectedPosition
 * tells onActivityResult and the Firestore delete which row was touched.
 */
package com.seltavik.cg.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.service.SyncReviewsWithFirebaseService;
import com.seltavik.cg.utils.ColorTransparencyUtils;
import com.google.firebase.firestore.FirebaseFirestore;

import app.ui.adapter.EntityCardAdapter;
import app.ui.adapter.UserEntityAdapter;
import app.data.DataProvider;
import app.data.AppConfig;
import app.data.AppHelper;
import app.binding.AdBinding;
import app.model.RecipeItem;
import app.listener.ReviewSyncListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UserActivity extends BaseActivity {

    /**
     * One Bundle is reused for every detail launch, so its keys carry over between launches; each
     * branch of openReviewDetail writes the same four keys, so every launch overwrites them.
     */
    private Bundle extras;
    private SharedPreferences prefs;

    /**
     * Replaced by a new UserEntityAdapter on every load that returns reviews, so the dialog and
     * result handlers notify whichever adapter was set last.
     */
    private RecyclerView.Adapter reviewAdapter;
    EntityCardAdapter.OnItemClickListener reviewListener;
    /**
     * The list is replaced, not cleared: onPreExecute sets an empty list and doInBackground then
     * assigns the list that DataProvider returns. Every position-based handler indexes into it.
     */
    private ArrayList<RecipeItem> reviews;

    private String userId;

    private AdBinding binding;

    RecyclerView.LayoutManager layoutManager;
    private ArrayList<String> categories = new ArrayList<>();

    /**
     * Blocks a second tap from opening another detail screen until onResume or onActivityResult
     * clears it.
     */
    private boolean isOpeningReview = false;
    /**
     * Set by a tap in openReviewDetail and by a swipe in onSwiped. It is read later in
     * onActivityResult and deleteReviewFromFirestore, after the list may have changed.
     */
    private int selectedPosition = 0;

    /**
     * One Paint is shared by every swipe frame; its colour is reset before each background
     * rectangle is drawn.
     */
    private Paint paint = new Paint();

    /**
     * True from the start of a Firebase sync until the sync stops or fails. While it is true, an
     * empty list shows neither the RecyclerView nor the no-reviews text, so a half-synced state is
     * never reported as "no reviews".
     */
    private boolean isSyncing = false;
    private FirebaseFirestore firestore;
    public UserActivity() {
        new ArrayList<>();
        new ArrayList<>();
    }

    /**
     * Has to run before bindLayout and setupRecyclerView, because syncFirebaseReviews reads prefs
     * and the loader and delete code read userId.
     */
    private void initData() {
        drawerToggleEnabled = false;
        extras = new Bundle();
        new ArrayList<>();
        // The same "myPref" file holds the premium flags and the is_firebase_login flag that this
        // screen checks later.
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        prefs.edit();
        userId = getCurrentUserId();
        // Fills the list with eight fixed category names, one add per name.
        categories.add("places");
        categories.add("food");
        categories.add("movie");
        categories.add("animal");
        categories.add("flora");
        categories.add("language");
        categories.add("Celebrity_Cells");
        categories.add("route");
    }

    private void setupListeners() {
        setToolbarNavigation();
    }

    /**
     * Renders a drawable resource into a new ARGB_8888 bitmap at the drawable's intrinsic size.
     * The swipe painter uses it to draw vector icons with Canvas.drawBitmap.
     */
    public static Bitmap drawableToBitmap(Context context, int drawableId) {
        Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, drawableId);
        // On API 21 and lower the drawable is wrapped and mutated, so drawing it here leaves the
        // shared cached instance unchanged.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the bitmap; without this the drawable draws with its default empty
        // bounds and the bitmap stays blank.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Inflates activity_user through data binding, so every later binding.* access depends on this
     * having run first.
     */
    private void bindLayout() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_user);

        setupToolbar(true, binding.toolbar);
        setToolbarTitle(AppHelper.getUserLabel(this));
    }

    /**
     * Does nothing while a sync is running. Otherwise it hides the list, and shows the no-reviews
     * text only when the sync progress view is not visible, so the text and the spinner never show
     * together.
     */
    private void showNoReviewsMessage() {
        if (!isSyncing) {
            binding.reviewsRecyclerView.setVisibility(View.GONE);
            if (binding.syncProgressView.getVisibility() == View.VISIBLE) {
                binding.noReviewsText.setVisibility(View.GONE);
            } else {
                binding.noReviewsText.setVisibility(View.VISIBLE);
                binding.noReviewsText.setText(getResources().getString(R.string.no_reviews_given));
            }
        }
    }

    /**
     * Chooses the detail screen from getDetailViewType, comparing without case. map_view opens
     * with is_premium_all, is_premium_place or an unlocked item. list_view opens with
     * is_premium_all or an unlocked item. food_view opens with is_premium_all, is_premium_recipe
     * or an unlocked item. route_view opens with is_premium_all or an unlocked item. A locked item
     * opens PremiumActivity, and any other type opens nothing.
     */
    private void openReviewDetail(ArrayList<RecipeItem> data, int position) {
        selectedPosition = position;
        try {
            boolean needsPremium = false;
            if ("map_view".equalsIgnoreCase(data.get(position).getDetailViewType())) {
                if (prefs.getBoolean("is_premium_all", false) ||
                        prefs.getBoolean("is_premium_place", false) ||
                        data.get(position).isUnlocked())
                {
                    Intent intent = new Intent(UserActivity.this, MapViewDetailActivity.class);
                    extras.putInt("term_id", data.get(position).getTermId());
                    extras.putString("term_name", data.get(position).getTermName());
                    extras.putString("table_name", data.get(position).getTableName());
                    extras.putBoolean("intentFromUserFeedback", true);
                    intent.putExtras(extras);
                    // Request code 720 is shared by every screen launched here, so
                    // onActivityResult treats them all as one result path and decides what to do
                    // from the review_edited extra.
                    startActivityForResult(intent, 720);
                } else {
                    needsPremium = true;
                }
            } else if ("list_view".equalsIgnoreCase(data.get(position).getDetailViewType())) {
                if (prefs.getBoolean("is_premium_all", false) ||
                        data.get(position).isUnlocked()
                ) {
                    // Only the list_view branch hides the sync spinner before it leaves the
                    // screen.
                    binding.syncProgressView.setVisibility(View.GONE);
                    Intent intent = new Intent(UserActivity.this, ListViewDetailActivity.class);
                    extras.putInt("term_id", data.get(position).getTermId());
                    extras.putString("term_name", data.get(position).getTermName());
                    extras.putString("table_name", data.get(position).getTableName());
                    extras.putBoolean("intentFromUserFeedback", true);
                    intent.putExtras(extras);
                    startActivityForResult(intent, 720);
                } else {
                    needsPremium = true;
                }
            } else if ("food_view".equalsIgnoreCase(data.get(position).getDetailViewType())) {
                if(prefs.getBoolean("is_premium_all", false) ||
                        prefs.getBoolean("is_premium_recipe", false) ||
                        data.get(position).isUnlocked()
                ) {
                    Intent intent = new Intent(UserActivity.this, RecipeDetailViewActivity.class);
                    extras.putInt("term_id", data.get(position).getTermId());
                    extras.putString("term_name", data.get(position).getTermName());
                    extras.putString("table_name", data.get(position).getTableName());
                    extras.putBoolean("intentFromUserFeedback", true);
                    intent.putExtras(extras);
                    startActivityForResult(intent, 720);
                } else {
                    needsPremium = true;
                }
            } else if("route_view".equalsIgnoreCase(data.get(position).getDetailViewType())) {
                if(prefs.getBoolean("is_premium_all", false) ||
                        data.get(position).isUnlocked()
                ) {
                    Intent intent = new Intent(UserActivity.this, RouteDetailViewActivity.class);
                    extras.putInt("term_id", data.get(position).getTermId());
                    extras.putString("term_name", data.get(position).getTermName());
                    extras.putString("table_name", data.get(position).getTableName());
                    extras.putBoolean("intentFromUserFeedback", true);
                    intent.putExtras(extras);
                    startActivityForResult(intent, 720);
                } else {
                    needsPremium = true;
                }
            }
            // Set only inside a matching branch when no premium flag applies and the item is not
            // unlocked. For example, a locked food_view item with is_premium_recipe false comes
            // here.
            if (needsPremium) {
                startActivity(new Intent(this, PremiumActivity.class));
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    private void setupRecyclerView() {
        // The primary dark colour is turned into a colour string by ColorTransparencyUtils and
        // parsed back before it is applied to the top bar.
        binding.topBar.setBackgroundColor(Color.parseColor(ColorTransparencyUtils.toColorString(getResources().getColor(R.color.colorPrimaryDark))));
        System.out.println("Rev Check : UserActivity : boolean : "+AppConfig.firebaseReviewsSynced);
        // A sync starts only once per process, as long as AppConfig.firebaseReviewsSynced stays false; the
        // local list loads right away in any case.
        if (!AppConfig.firebaseReviewsSynced) {
            syncFirebaseReviews();
        }
        // A GridLayoutManager with a span count of 1 lays the reviews out as a single column.
        layoutManager = new GridLayoutManager(this, 1);
        loadBannerAd();
        binding.reviewsRecyclerView.setHasFixedSize(true);
        binding.reviewsRecyclerView.setLayoutManager(layoutManager);
        // Now loading the data
        new LoadReviewsTask().execute();
    }

    /**
     * Called from a left swipe. The swiped row stays off screen until notifyItemChanged rebinds
     * it, so both buttons end with a notify on the position.
     */
    private void showDeleteConfirmDialog(int position) {
        try {
            AlertDialog dialog;
            TextView title = new TextView(this);
            title.setText(getResources().getString(R.string.alert));
            title.setBackgroundColor(getResources().getColor(R.color.title_bg));
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so the user has to press a button; that button is
            // what restores or removes the swiped row.
            builder.setCancelable(false).setCustomTitle(title)
                    .setMessage(getString(R.string.alert_msg_review_delete))
                    .setPositiveButton(getResources().getString(R.string.delete_camel_case), (dialog1, which) -> {
                        try {
                            // Only the term id and table name are copied into a fresh RecipeItem
                            // for the Firestore delete, together with this screen's userId.
                            int termId = reviews.get(position).getTermId();
                            RecipeItem item = new RecipeItem();
                            item.setTermId(termId);
                            item.setUserId(userId);
                            item.setTableName(reviews.get(position).getTableName());
                            new DataProvider(true).deleteUserFeedbackByEntity(termId, userId);
                            // Must run before reviews.remove, because deleteReviewFromFirestore
                            // reads the view type from reviews.get(selectedPosition), and the
                            // swipe set selectedPosition to this same position.
                            deleteReviewFromFirestore(item);
                            reviews.remove(position);
                            reviewAdapter.notifyDataSetChanged();
                            // When the last review has just been deleted, the empty-state text
                            // replaces the list.
                            if (reviews.size() == 0) {
                                showNoReviewsMessage();
                            }
                            reviewAdapter.notifyItemChanged(position);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel_camel_case), (dialog12, which) -> {
                        dialog12.dismiss();
                        // Rebinding the row brings the swiped card back into place after a cancel.
                        reviewAdapter.notifyItemChanged(position);
                    });
            // The buttons and the message view exist only after show(), which is why they are
            // looked up here.
            dialog = builder.show();
            Button buttonPositive = dialog.findViewById(android.R.id.button1);
            // Clearing the transformation method stops the button text from being shown in all
            // caps.
            buttonPositive.setTransformationMethod(null);
            Button buttonNegative = dialog.findViewById(android.R.id.button2);
            buttonNegative.setTransformationMethod(null);
            TextView messageText = dialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            dialog.show();
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * A sync starts only when AppHelper reports a network and the is_firebase_login preference is
     * true; in every other case the progress view is hidden. The service callbacks touch views
     * only through runOnUiThread, and only while currentActivity is non-null.
     */
    private void syncFirebaseReviews() {
        if (AppHelper.checkNetworkWithToast(this, Boolean.FALSE, null) &&
                prefs.getBoolean("is_firebase_login", false))
        {
            // Set before the service starts, so a LoadReviewsTask that finishes first does not
            // show the no-reviews text.
            isSyncing = true;
            try {
                SyncReviewsWithFirebaseService.startSync(this, new Intent(this, SyncReviewsWithFirebaseService.class), new ReviewSyncListener() {
                    @Override
                    public void onSyncStopped() {
                        if (currentActivity != null) {
                            isSyncing = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (binding.syncProgressView != null) {
                                        binding.syncProgressView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onSyncStarted() {
                        if (currentActivity != null) {
                            isSyncing = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (binding.syncProgressView != null) {
                                        binding.syncProgressView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onSyncCompleted() {
                        if (currentActivity != null) {
                            isSyncing = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (binding.syncProgressView != null) {
                                        binding.syncProgressView.setVisibility(View.GONE);
                                    }
                                    isSyncing = false;
                                    new LoadReviewsTask().execute();
                                }
                            });
                        }
                    }
                }, appSession.getSyncParams());
            } catch (Exception e) {
                e.printStackTrace();
                isSyncing = false;
                binding.syncProgressView.setVisibility(View.GONE);
            }
        } else {
            binding.syncProgressView.setVisibility(View.GONE);
        }
    }

    private void setToolbarNavigation() {
        binding.toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Called from a right swipe. It passes the review's term id, table name, view type and name to
     * the editor under request code 720, and the result comes back through onActivityResult.
     */
    public void openEditReview(int position) {
        try {
            Intent intent = new Intent(UserActivity.this, UserActivityFeedbackEdit.class);
            intent.putExtra("term_id", reviews.get(position).getTermId());
            intent.putExtra("table_name", reviews.get(position).getTableName());
            intent.putExtra("detail_view_type", reviews.get(position).getDetailViewType());
            intent.putExtra("intent_entity_name", reviews.get(position).getTermName());
            startActivityForResult(intent, 720);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The guard flag is set before the launch, so double taps open only one screen.
     */
    public void onReviewClick(int position) {
        if (!isOpeningReview) {
            isOpeningReview = true;
            openReviewDetail(reviews, position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 720) {
            isOpeningReview = false;
            if (resultCode == RESULT_OK) {
                boolean isEdited = data.getBooleanExtra("review_edited", false);
                System.out.println("Boolean Check : " + String.valueOf(isEdited));
                if (isEdited) {
                    try {
                        if (new DataProvider(true).getUserFeedback(userId, reviews.get(selectedPosition).getTermId()).size() > 0) {
                            new LoadReviewsTask().execute();
                        } else {
                            reviews.remove(selectedPosition);
                            reviewAdapter.notifyDataSetChanged();
                            if (reviews != null && reviews.size() == 0) {
                                showNoReviewsMessage();
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // Rebinds the row at selectedPosition, which also brings back a card that a right
                // swipe left off screen.
                reviewAdapter.notifyItemChanged(selectedPosition);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else {
            new LoadReviewsTask().execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        bindLayout();
        setupRecyclerView();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also clears the guard after a return from PremiumActivity, which is started without a
        // request code and so never reaches onActivityResult.
        isOpeningReview = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadReviewsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // doInBackground runs on a worker thread and fills the reviews field directly; the
            // views are touched only in onPostExecute, on the main thread.
            DataProvider dataProvider = new DataProvider(true, true);
            reviews = dataProvider.getAllUserFeedback(userId);
            if (reviews != null && reviews.size() > 0) {
                // A null or empty result is not sorted, and onPostExecute then takes the
                // empty-state path.
                Collections.sort(reviews, new ReviewOrderComparator());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (reviews != null && reviews.size() > 0) {
                if (binding.reviewsRecyclerView.getVisibility() == View.GONE) {
                    binding.reviewsRecyclerView.setVisibility(View.VISIBLE);
                }
                if (binding.noReviewsText != null && binding.noReviewsText.getVisibility() == View.VISIBLE) {
                    binding.noReviewsText.setVisibility(View.GONE);
                }
                // Each non-empty load makes a new adapter and calls attachSwipeHelper again.
                reviewAdapter = new UserEntityAdapter(UserActivity.this, reviews, reviewListener);
                binding.reviewsRecyclerView.setAdapter(reviewAdapter);
                reviewAdapter.notifyDataSetChanged();
                attachSwipeHelper();
            } else {
                // While a sync is running, an empty load changes nothing; the reload after the
                // sync completes decides whether the empty message appears.
                if (!isSyncing) {
                    showNoReviewsMessage();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background load, so handlers that run in the
            // meantime see an empty list rather than the previous one.
            reviews = new ArrayList<>();
        }
    }

    /**
     * Sorts by the decimal text of getTimestamp, compared as strings with the arguments swapped,
     * which gives descending string order. For first 150 and second 200, "200".compareTo("150") is
     * positive, so 200 is placed before 150.
     */
    public class ReviewOrderComparator implements Comparator<RecipeItem> {
        @Override
        public int compare(RecipeItem first, RecipeItem second) {
            String firstItem = String.valueOf(second.getTimestamp());
            String secondItem = String.valueOf(first.getTimestamp());

            return firstItem.compareTo(secondItem);
        }
    }

    /**
     * Deletes two Firestore documents: the user's copy under
     * user_collection/userId/review_collection, and the user's entry under
     * entity_collection/.../user_list. Both sit under a category document chosen from the view
     * type and, for list_view, from the table name. The success and failure listeners are empty
     * and tied to this activity.
     */
    public void deleteReviewFromFirestore(RecipeItem item) {
        if (userId != null) {
            String document_category = "";
            // The view type comes from reviews at selectedPosition, so this method has to run
            // before that row is removed.
            switch (reviews.get(selectedPosition).getDetailViewType()) {
                case "map_view":
                    document_category = "places";
                    break;
                case "list_view":
                    if (item.getTableName().equalsIgnoreCase("movie")) {
                        document_category = "movie";
                    } else if (item.getTableName().equalsIgnoreCase("flora")) {
                        document_category = "flora";
                    } else if (item.getTableName().equalsIgnoreCase("animal")) {
                        document_category = "animal";
                    } else if (item.getTableName().equalsIgnoreCase("Celebrity_Cells")) {
                        // The Celebrity_Cells table maps to the "people" category document.
                        document_category = "people";
                    }
                    break;
                case "food_view":
                    document_category = "food";
                    break;
                case "language_view":
                    document_category = "language";
                    break;
                case "route_view":
                    document_category = "route";
                    break;
            }
            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }
            // The document id is the table name in lower case, an underscore and the term id; for
            // example, table Movie with term 42 gives "movie_42".
            String new_document_id = item.getTableName().toLowerCase() + "_" + item.getTermId();
            firestore.collection("user_contribution").document(document_category).collection("user_collection").document(userId).collection("review_collection")
                    .document(new_document_id).delete().addOnSuccessListener(this, v -> {
            }).addOnFailureListener(this, e -> {
            });
            firestore.collection("user_contribution").document(document_category).collection("entity_collection")
                    .document(new_document_id).collection("user_list").document(userId).delete().addOnSuccessListener(this, v -> {
            }).addOnFailureListener(this, e -> {
            });

        }
    }

    public void attachSwipeHelper() {
        // The first argument, ACTION_STATE_IDLE, is zero, so drag is disabled and only left and
        // right swipes are handled.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.RIGHT | (ItemTouchHelper.LEFT)) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The swiped position is stored in selectedPosition before the dialog or the
                // editor opens, because both of those paths read it back later.
                int position = 0;
                try {
                    position = viewHolder.getAdapterPosition();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                try {
                    selectedPosition = position;
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // A left swipe asks before deleting, and a right swipe goes straight to the
                // editor.
                if (direction == ItemTouchHelper.LEFT) {
                    try {
                        showDeleteConfirmDialog(position);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        openEditReview(position);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Paints only during a swipe. The icon is a square whose side is one third of the
                // row height, placed one third in from the row's edge. For a row 90 px tall, width
                // is 30 and the icon covers top+30 to bottom-30, 30 px from the edge.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    Bitmap icon;
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    if (dX > 0) {
                        paint.setColor(Color.parseColor("#A3CFA4"));
                        // The green background for a right swipe runs from the row's left edge to
                        // dX, and the edit icon is drawn on it.
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        c.drawRect(background, paint);
                        icon = drawableToBitmap(currentActivity, R.drawable.ic_edit3);
                        RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, paint);
                    } else if (dX < 0) {
                        paint.setColor(Color.parseColor("#ECABAB"));
                        // The red background for a left swipe spans from right+dX to the right
                        // edge, so it grows as the row slides left, and the delete icon is drawn
                        // on it.
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, paint);
                        icon = drawableToBitmap(currentActivity, R.drawable.ic_delete);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, paint);
                    }
                }
                // The super call moves the row itself by dX; skipping it would leave the card
                // still while only the background was painted.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(binding.reviewsRecyclerView);
    }
}
