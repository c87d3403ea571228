/*
 * Shows one recipe from the local database and lets the user favourite it, share a screenshot of
 * the screen, or open the feedback screen to contribute. onCreate reads the term id, name and
 * table from the intent extras, loads the recipe rows through DbManager, and fills the header
 * views and a two-page ViewPager of ingredients and directions from the first row. Favourites are
 * written locally through DataProvider and, when a Firebase user is signed in, mirrored to a
 * per-user Firestore document whose success callback marks the local entry synced. Login, feedback
 * and permission results come back through onActivityResult, onResume and
 * onRequestPermissionsResult. These coordinate through the skipResume, loginInProgress,
 * feedbackSyncPending and permissionRequested flags, and the login path refreshes local data with
 * UserDataSyncTask and then RecipeSyncTask.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.carcassonne.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DataProvider;
import app.data.DbManager;
import app.model.FavouriteEntry;
import app.model.RecipeDetail;
import app.model.RecipeItem;
import app.contribute.IngredientsFragment;
import app.contribute.DirectionsFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Relies on members inherited from BaseActivity, including the toolbar, ad, login and
 * image-loading helpers and the drawerToggleEnabled, flyerEnabled and loginInProgress flags.
 */
public class FoodDetailViewActivity extends BaseActivity {
    /**
     * termId, termName and tableName come from the launching intent and together key every local
     * favourite, Firestore path and feedback request; termId is 0 when the extra is absent.
     */
    private int termId;
    private String termName, imageName, tableName;
    /**
     * Rows returned by DbManager for termId; onCreate, the nutrition click and the pager read only
     * index 0, so the list must hold at least one row or onCreate throws.
     */
    private ArrayList<RecipeDetail> recipeDetails;
    private TextView countryText, servingText, tasteText, entityNameText, cookingTimeText, nutritionText;
    private ImageView favButton, recipeImage, shareButton, contributeButton, nutritionButton;
    private boolean isFavourite;
    private RecipePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private RatingBar ratingBar;
    private SharedPreferences prefs;
    private Toolbar toolbar;
    private LinearLayout imageLayout;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Starts as the launching intent's extras but is replaced by the bundle built in the nutrition
     * click handler.
     */
    private Bundle extras;
    private ProgressBar userProgress;
    private boolean loginPending = false;
    FirebaseFirestore firestore;
    /**
     * Second path segment of every favourite document, so all favourites from this screen land
     * under the food branch of user_contribution.
     */
    private String userDocument = "food";
    /**
     * Set when the favourite button opens the login prompt, so the next onResume is swallowed
     * instead of opening feedback; onResume clears it again.
     */
    private boolean skipResume = false;
    /**
     * Set after a login result starts UserDataSyncTask; RecipeSyncTask's onPostExecute consumes it
     * to open the feedback screen once the sync chain finishes.
     */
    private boolean feedbackSyncPending = false;
    /**
     * Marks that this screen issued the storage permission request, so onRequestPermissionsResult
     * reacts only to that request and only once.
     */
    private boolean permissionRequested = false;

    /**
     * Saves the favourite locally first, then writes the same entry to Firestore for a signed-in
     * user; the local row exists even if the remote write fails, which only logs a warning.
     * termName and tableName must be non-null because both are lower-cased.
     */
    private void addFavourite() {
        new DataProvider(true).addFavorite(termId, termName, imageName, tableName, DataProvider.getInstance().getCategoryName(tableName), "food_view", 0);
        String key = getCurrentUserId();
        if (key != null) {
            if (firestore == null) firestore = FirebaseFirestore.getInstance();
            String num = "840";
            String num_user = getResources().getString(R.string.app_id) + num + "_" + key;
            // The document id joins the lower-cased table name and the term id, e.g. table Soups
            // and id 12 give soups_12, so adding the same recipe twice overwrites one document
            // instead of creating a second.
            String feed_id = tableName.toLowerCase() + "_" + termId;
            Map<String, Object> edubankData = new FavouriteEntry(termId, termName.toLowerCase(), tableName.toLowerCase(), imageName, num, "Carcassonne").toMap();
            // The path is
            // user_contribution/userDocument/user_collection/uid/favourite_collection/feed_id, and
            // removeFavourite deletes exactly this path, so both must build it the same way.
            // Listeners are bound to this activity, so Firestore drops them when it stops.
            firestore.collection("user_contribution").document(userDocument).collection("user_collection").document(key).collection("favourite_collection").document(feed_id).set(edubankData).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        favButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
                        // Only a successful remote write flags the local favourite as synced; a
                        // failure leaves it unsynced.
                        new DataProvider(true).markFavoriteSynced(termId, tableName);
                        Log.d("Firestore", "Added in edubank");
                    }
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.w("Firestore", "Error adding in edubank", e);
                }
            });
        }
    }

    /**
     * Deletes the Firestore copy for a signed-in user. The caller has already removed the local
     * row, and a failed delete only logs, leaving the remote document in place.
     */
    private void removeFavourite() {
        String key = getCurrentUserId();
        if (key != null) {
            String num = "840";
            String num_user = getResources().getString(R.string.app_id) + num + "_" + key;
            if (firestore == null) firestore = FirebaseFirestore.getInstance();
            String feed_id = tableName.toLowerCase() + "_" + termId;
            firestore.collection("user_contribution").document(userDocument).collection("user_collection").document(key).collection("favourite_collection").document(feed_id).delete()
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // The click handler has already turned the icon grey; this sets it
                            // again once the asynchronous delete succeeds.
                            favButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
                            Log.d("Firestore", "DocumentSnapshot successfully deleted!");
                        }
                    }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.w("Firestore", "Error deleting document", e);
                }
            });
        }
    }

    /**
     * Captures the current screen as a bitmap on the UI thread, writes it as a JPEG on a
     * background thread, then opens a share chooser with the image attached. Each run first
     * deletes earlier rcpd_ screenshots, so old files do not pile up in the sharing folder.
     */
    private void shareRecipe() {
        new AsyncTask<Void, Void, File>() {
            // Filled by onPreExecute on the UI thread and read in doInBackground; if the capture
            // fails it stays null, the compress call throws, and the outer catch logs the error.
            private Bitmap shareBitmap;
            private View shareView;

            protected File doInBackground(Void... voidArr) {
                File imagePath = null;
                try {
                    // App-specific external storage needs no runtime permission; the same path
                    // must be covered by the "com.seltavik.cg.carcassonne.provider" FileProvider for
                    // the URI below.
                    File myDir = new File(getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "sharing/recipe_sharing_files/");
                    if (!myDir.exists())
                        myDir.mkdirs();
                    try {
                        if (myDir.isDirectory()) {
                            // Only files with the rcpd_ prefix and the .jpg suffix are removed,
                            // and anything else in the folder is kept; a null listing throws here
                            // and is caught, so the write still goes ahead.
                            for (File same_file : myDir.listFiles()) {
                                if (same_file.getName().startsWith("rcpd_") && same_file.getName().endsWith(".jpg"))
                                    same_file.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The millisecond timestamp gives each screenshot a distinct file name.
                    imagePath = new File(myDir.getAbsolutePath(), "rcpd_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(imagePath);
                        // Compresses to JPEG at quality 90; the stream is closed on every path
                        // below, including the Throwable branch that rethrows.
                        shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        try {
                            fos.close();
                        } catch (Exception closeError) {
                            closeError.printStackTrace();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                        }
                    } catch (Throwable th) {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                        }
                        throw th;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return imagePath;
            }

            // Runs on the UI thread. Releases the drawing cache turned on in onPreExecute, then
            // starts the chooser even when no file was produced, in which case only the subject
            // and text are sent.
            protected void onPostExecute(File imagePath) {
                super.onPostExecute(imagePath);
                try {
                    shareView.setDrawingCacheEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, termName);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.cookbook");
                sendIntent.setType("image/*");
                if (imagePath != null) {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        // From API 24 the image goes out as a content URI through the
                        // FileProvider; older versions get a plain file URI.
                        uri = FileProvider.getUriForFile(FoodDetailViewActivity.this, "com.seltavik.cg.carcassonne.provider", imagePath);
                    } else {
                        uri = Uri.fromFile(imagePath);
                    }
                    // Values 1 and 2 are the platform's read and write URI-grant flags, which let
                    // the receiving app open the content URI.
                    sendIntent.setFlags(1);
                    sendIntent.addFlags(2);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }

            // Runs on the UI thread before the background step, because views may only be read
            // there.
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    this.shareView = getWindow().getDecorView().getRootView();
                    if (this.shareView == null)
                        this.shareView = getWindow().getDecorView().findViewById(android.R.id.content);
                    if (this.shareView != null)
                        this.shareView.setDrawingCacheEnabled(true);
                    // Copies the drawing cache into a new bitmap, so the image outlives the cache
                    // that onPostExecute disables.
                    this.shareBitmap = Bitmap.createBitmap(this.shareView.getDrawingCache());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Opens UserFeedbackActivity for this recipe with request code 720; onActivityResult handles
     * the return and may show the rating prompt and reload feedback.
     */
    public void openFeedback() {
        Intent intent = new Intent(FoodDetailViewActivity.this, UserFeedbackActivity.class);
        intent.putExtra("term_id", termId)
                .putExtra("term_name", termName)
                .putExtra("imageName", imageName)
                .putExtra("table_name", tableName)
                .putExtra("detail_view_type", "food_view");
        startActivityForResult(intent, 720);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 711 is treated as a login result and fetches user feedback only when the
        // login preference flag is set. feedbackSyncPending is set right after execute, still
        // before onPostExecute can run on this same thread, so the feedback screen opens after
        // syncing.
        if (requestCode == 711) {
            if (prefs.getBoolean("is_facebook_login", false)) {
                new UserDataSyncTask().execute();
                feedbackSyncPending = true;
            }
        } else if (requestCode == 720) {
            // Code 720 is the return from feedback; nothing happens offline, and the block below
            // runs only when the feedback screen recorded a contribution in preferences.
            if (AppHelper.checkNetworkWithToast(FoodDetailViewActivity.this, false, null)) {
                if (prefs.getBoolean("is_contribution_happened", false)) {
                    // Counts contributions toward the rating prompt; the counter is saved at once,
                    // so it persists even if no dialog follows.
                    long countMissing = prefs.getLong("appirater_contribute_entity_count", 0);
                    countMissing++;
                    prefsEditor.putLong("appirater_contribute_entity_count", countMissing).apply();
                    long appLaunchMissingDate = prefs.getLong("appirater_launch_date", 0);
                    if (!prefs.getBoolean("appirater_show_after_already_rated", false)) {
                        // Every second contribution resets the counter to 0 and may show the
                        // dialog, e.g. the first stores 1, the second reaches 2 and resets it.
                        if (countMissing >= 2) {
                            prefsEditor.putLong("appirater_contribute_entity_count", 0).apply();
                            // Three cases: after the user chose rate, the prompt waits 15 days
                            // from the stored launch date (1,296,000,000 ms); after remind-later
                            // it waits one day (86,400,000 ms); with neither flag set it shows at
                            // once.
                            if (prefs.getBoolean("appirate_show_after_on_rate", false)
                                    && System.currentTimeMillis() >= (appLaunchMissingDate + 15 * 24 * 60 * 60 * 1000L))
                                AppHelper.showRateDialog(FoodDetailViewActivity.this);
                            else if (prefs.getBoolean("appirater_show_after_remind_later", false)
                                    && System.currentTimeMillis() >= (appLaunchMissingDate + 24 * 60 * 60 * 1000L))
                                AppHelper.showRateDialog(FoodDetailViewActivity.this);
                            else if (!prefs.getBoolean("appirate_show_after_on_rate", false) && !prefs.getBoolean("appirater_show_after_remind_later", false))
                                AppHelper.showRateDialog(FoodDetailViewActivity.this);
                        }
                    }
                    // Clears the contribution flag, so a later return from feedback without a
                    // contribution skips this block, then reloads the feedback list.
                    prefsEditor.putBoolean("is_contribution_happened", false).apply();
                    new RecipeSyncTask().execute();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_detail_view);
        drawerToggleEnabled = false;

        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Every preference write in this class goes through prefsEditor with apply(), so the
        // writes are saved asynchronously.
        prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        loadBannerAd();
        flyerEnabled = false;
        // Extras must be present, because getBoolean on a null bundle throws, so this screen
        // cannot start without them.
        extras = getIntent().getExtras();
        if (extras.getBoolean("intentFromUserFeedback")) {
            setToolbarTitle("From Feedback");
        } else {
            // The title is the selected subcategory with capitalised words, or empty when that
            // extra is absent.
            String sc = extras.getString("selected_subcat");
            setToolbarTitle(sc != null ? AppHelper.capitalizeWords(sc) : "");
        }
        termId = extras.getInt("term_id", 0);
        termName = extras.getString("term_name");
        tableName = extras.getString("table_name");
        DbManager db = DbManager.getInstance(this);
        recipeDetails = db.getRecipeDetails(termId);
        // imageName comes from the database row, not the intent, and is reused for favourites, the
        // header image and the nutrition screen.
        imageName = recipeDetails.get(0).getImageName();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        countryText = (TextView) findViewById(R.id.tv_country);
        servingText = (TextView) findViewById(R.id.tv_serving);
        tasteText = (TextView) findViewById(R.id.tv_taste);
        recipeImage = (ImageView) findViewById(R.id.iv_recipe);
        entityNameText = (TextView) findViewById(R.id.txt_entityName);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
        cookingTimeText = (TextView) findViewById(R.id.tv_cookinTime);
        nutritionText = (TextView) findViewById(R.id.tv_nutrition);
        nutritionButton = (ImageView) findViewById(R.id.iv_nutritions);
        favButton = (ImageView) findViewById(R.id.iv_fav_btn);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        shareButton.setVisibility(View.VISIBLE);
        contributeButton = (ImageView) findViewById(R.id.edit_contribute);
        userProgress = (ProgressBar) findViewById(R.id.userProgress);
        imageLayout = (LinearLayout) findViewById(R.id.image_layout);
        imageLayout.setBackgroundResource(R.drawable.bg_food_detail_view);


        nutritionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(FoodDetailViewActivity.this, NutrientValues.class);
                // Replaces the extras field with a fresh bundle for NutrientValues; the values
                // already read from the intent in onCreate are unaffected.
                extras = new Bundle();
                extras.putInt("recipeId", termId);
                extras.putString("recipeName", termName);
                extras.putString("recipeImage", recipeDetails.get(0).getImageName());
                extras.putBoolean("isRecipeImageClick", true);
                i.putExtras(extras);
                startActivity(i);
            }
        });

        nutritionButton.setBackgroundResource(R.drawable.nutritient_food);

        // The icon state is decided once from the local favourite table; after that the click
        // handler keeps it current.
        if (new DataProvider(true).isFavorite(termId, tableName)) {
            isFavourite = true;
        } else {
            isFavourite = false;
        }

        if (isFavourite) {
            favButton.setImageResource(R.drawable.edubank_red);
        } else {
            favButton.setImageResource(R.drawable.edubank_grsy);
        }
        contributeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out users must be online to log in. loginInProgress makes the next
                // onResume open feedback, and skipResume is cleared so that resume is not
                // swallowed.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    if (AppHelper.checkNetworkWithToast(FoodDetailViewActivity.this, true, getResources().getString(R.string.internet_connection_to_login))) {
                        skipResume = false;
                        loginInProgress = true;
                        requireLogin(null, true, null, null, true, true);
                    }
                } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    openFeedback();
                }
            }
        });
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles against the local table: an existing favourite is deleted locally and,
                // if signed in, remotely.
                if (new DataProvider(true).isFavorite(termId, tableName)) {
                    skipResume = false;
                    new DataProvider(true).deleteFavoriteEntity(termId, tableName);
                    if (FirebaseAuth.getInstance().getCurrentUser() != null)
                        removeFavourite();
                    favButton.setImageResource(R.drawable.edubank_grsy);
                } else {
                    // Signed-in users go through addFavourite, which also writes locally;
                    // signed-out users get a local-only favourite.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        addFavourite();
                    } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        // The login prompt is offered only the first time a signed-out user adds a
                        // favourite; skipResume keeps the resume after that prompt from opening
                        // feedback.
                        if (!prefs.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                            skipResume = true;
                            requireLogin(null, true, null, null, true, true);
                            prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                        }
                        new DataProvider(true).addFavorite(termId, termName, imageName, tableName, DataProvider.getInstance().getCategoryName(tableName), "food_view", 0);
                    }
                    favButton.setImageResource(R.drawable.edubank_red);
                    // Counts favourite additions. Once the count reaches 6 and at least a day has
                    // passed since the stored launch date, it goes back to 0; otherwise it keeps
                    // growing. Both puts share one editor, so the later put of 0 wins when apply
                    // runs.
                    int count = prefs.getInt("appirater_fav_count", 0);
                    long appLaunchDate = prefs.getLong("appirater_launch_date", 0);
                    prefsEditor.putInt("appirater_fav_count", ++count);
                    if (count >= 6) {
                        if (System.currentTimeMillis() >= (appLaunchDate + 24 * 60 * 60 * 1000L))
                            prefsEditor.putInt("appirater_fav_count", 0);
                    }
                    prefsEditor.apply();
                }
            }
        });

        // Sharing requires a network connection; offline, the click only shows the connection
        // toast.
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppHelper.isNetworkAvailable(getApplicationContext())) {
                    // Before API 23 permissions are granted at install, so sharing starts at once.
                    if (Build.VERSION.SDK_INT < 23) {
                        shareRecipe();
                        return;
                    }
                    int PermissionReadSTORAGE = ContextCompat.checkSelfPermission(FoodDetailViewActivity.this, "android.permission.READ_EXTERNAL_STORAGE");
                    int PermissionWriteSTORAGE = ContextCompat.checkSelfPermission(FoodDetailViewActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE");
                    // 0 is the granted value, so this branch runs when either storage permission
                    // is missing.
                    if (PermissionReadSTORAGE != 0 || PermissionWriteSTORAGE != 0) {
                        // Storage permission is requested only once; afterwards sharing goes ahead without it
                        if (AppConfig.askStoragePermission) {
                            AppConfig.askStoragePermission = false;
                            // The answer is matched through permissionRequested rather than
                            // through request code 7.
                            ActivityCompat.requestPermissions(FoodDetailViewActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 7);
                            permissionRequested = true;
                            return;
                        }
                        shareRecipe();
                        return;
                    }
                    shareRecipe();
                    return;
                }
                AppHelper.checkNetworkWithToast(FoodDetailViewActivity.this, true, null);
            }
        });
        // The rating bar is display-only.
        ratingBar.setEnabled(false);
        entityNameText.setText(termName);
        entityNameText.setSelected(true);
        servingText.setText(String.valueOf(recipeDetails.get(0).getServings()));
        tasteText.setText(getResources().getString(R.string.taste) + " " + recipeDetails.get(0).getTaste());
        countryText.setText(getResources().getString(R.string.cooking_type) + " " + recipeDetails.get(0).getCookingType());
        cookingTimeText.setText(recipeDetails.get(0).getCookingTime());
        // All recipe texts come from the first detail row, so the header and the pager fragments
        // describe the same record.
        pagerAdapter = new RecipePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 exceeds the page count, so every page stays created while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        String dir = AppConfig.baseStoragePath + getString(R.string.imageSaveLocationPart) + imageName;
        loadImageWithPicasso(this, recipeImage, imageName, dir, true);
    }

    /**
     * Handles the answer to the share button's storage request; results that arrive while
     * permissionRequested is false are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionRequested) {
            permissionRequested = false;
            // Sharing proceeds either way; the toast only reports the outcome
            if (grantResults.length > 0 && grantResults[0] == 0) {
                shareRecipe();
                Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
            } else {
                shareRecipe();
                Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs after a login result: shows a blocking progress dialog, refreshes the local
     * user-feedback table unless it is already marked stored, then always chains into
     * RecipeSyncTask.
     */
    private class UserDataSyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * The dialog is created with the activity as context when the task is constructed, so the
         * task must be started while the activity is alive.
         */
        ProgressDialog progressDialog = new ProgressDialog(FoodDetailViewActivity.this);

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(FoodDetailViewActivity.this.getString(R.string.fetch_user_data));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Void doInBackground(Void... voidArr) {
            // Skips the download when offline or when feedback is already stored; the progress
            // dialog still shows briefly.
            if (AppHelper.isNetworkAvailable(FoodDetailViewActivity.this) && !prefs.getBoolean("is_user_feedback_data_stored", false)) {
                ArrayList<RecipeItem> userFeedback = null;
                userFeedback = AppHelper.fetchRemoteReviews();
                // Local feedback is replaced only when the fetch returns a list; a null result
                // keeps the table and leaves the fetch for a later login.
                if (userFeedback != null) {
                    new DataProvider(true).clearUserFeedback();
                    if (userFeedback.size() > 0)
                        new DataProvider(true).insertUserFeedbacks(userFeedback);
                    // Stamps the fetch time and marks the data stored, so later logins skip the
                    // download.
                    prefsEditor.putLong("sp_get_user_feedback_data_time", System.currentTimeMillis()).putBoolean("is_user_feedback_data_stored", true).apply();
                }
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            new RecipeSyncTask().execute();
        }
    }

    /**
     * Builds the ingredient and direction pages; each page gets fresh arguments from the current
     * recipe fields when it is created.
     */
    private class RecipePagerAdapter extends FragmentPagerAdapter {

        public RecipePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Titles for positions 0 to 2; any other position gets an empty title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.ingredients);
                case 1:
                    return getResources().getString(R.string.direction);
                case 2:
                    return getResources().getString(R.string.similar_recipe);
                default:
                    return "";
            }
        }

        /**
         * Position 0 gives ingredients, 1 gives directions, and any other position falls back to
         * ingredients.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new IngredientsFragment();
                    break;
                case 1:
                    fragment = new DirectionsFragment();
                    break;
                default:
                    fragment = new IngredientsFragment();
                    break;
            }

            // Every fragment receives the same four arguments, read from index 0 of recipeDetails,
            // whichever page it is.
            Bundle bundle = new Bundle();
            bundle.putInt("recipeId", termId);
            bundle.putString("recipeName", termName);
            bundle.putString("recipeMethod", recipeDetails.get(0).getMethod());
            bundle.putString("recipeCookingType", recipeDetails.get(0).getCookingType());
            fragment.setArguments(bundle);
            return fragment;
        }

        // Forces pages to be rebuilt whenever the adapter is refreshed
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Two pages, so the ViewPager requests only positions 0 and 1.
         */
        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * A static list shared across instances, written by RecipeSyncTask on a background thread and
     * left in place after this screen closes.
     */
    public static ArrayList<RecipeItem> recipeList = null;

    /**
     * Orders feedback by the sort key's string form in descending order, so the order is by text:
     * keys 9 and 10 compare as "9" and "10", and 9 sorts first.
     */
    public class RecipeComparator implements Comparator<RecipeItem> {

        @Override
        public int compare(RecipeItem recipe1, RecipeItem recipe2) {
            return String.valueOf(recipe2.getSortKey()).compareTo(String.valueOf(recipe1.getSortKey()));
        }
    }

    /**
     * Reloads feedback for this recipe off the UI thread while the user progress bar is shown,
     * then opens feedback if the login sync asked for it.
     */
    private class RecipeSyncTask extends AsyncTask<Void, Void, Void> {
        String name = null;

        protected void onPreExecute() {
            super.onPreExecute();
            userProgress.setVisibility(View.VISIBLE);
        }

        protected Void doInBackground(Void... arg0) {
            // Signed-out users get no reload, and recipeList keeps its previous value.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                recipeList = new DataProvider(true).getFeedbackForEntity(termId);
                if (recipeList != null && recipeList.size() > 0) {
                    Collections.sort(recipeList, new RecipeComparator());
                    // After sorting, the first entry is the one whose sort key is greatest by text
                    // order.
                    name = recipeList.get(0).getUserName();
                    if (name == null || name.equalsIgnoreCase("")) {
                        if (name != null) {
                            new DataProvider(true).updateUserName("" + recipeList.get(0).getUserId(), name);
                        }
                    }
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            userProgress.setVisibility(View.GONE);

            // Consumes the flag set on the login path, so a later plain reload does not reopen
            // feedback.
            if (feedbackSyncPending) {
                feedbackSyncPending = false;
                openFeedback();
            }
        }
    }

    /**
     * Opens feedback after the contribute login only when skipResume is not set; otherwise the
     * pending skip is consumed here and loginInProgress is left untouched.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!skipResume) {
            if (loginInProgress) {
                loginInProgress = false;
                openFeedback();
            }
        } else {
            skipResume = false;
        }
    }

    @Override
    public void onStart() {
        // The analytics calls are wrapped, so a failure in them is only logged and never blocks
        // the lifecycle; super runs after them.
        try {
            AppHelper.getInstance(this).onAppStart(getApplicationContext());
            AppHelper.getInstance(FoodDetailViewActivity.this).logEvent("Recipe Detail Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Tracks the screen before reporting the stop, and calls super last.
        try {
            AppHelper.getInstance(FoodDetailViewActivity.this).trackScreen("Recipe Detail Page");
            AppHelper.getInstance(this).onAppStop(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

}
