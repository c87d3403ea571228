/*
 * Shows the detail page for one entity read from a local table, chosen by the "term_id" and
 * "table_name" intent extras. onCreate sizes the header image and derives the Firestore collection
 * name, then calls populateView. populateView sets the title, favourite state, expanded detail
 * list and image, and wires the favourite and share buttons. Favourites are stored locally first
 * and mirrored into Firestore when a Firebase user is signed in. Sign-in goes through a dialog
 * offering email sign-in or anonymous sign-in. The flags skipLoginCheck, loginInProgress and
 * loginDialogShowing are shared by the buttons, the sign-in callbacks and onResume, and decide
 * whether the feedback screen opens after sign-in.
 */
package com.seltavik.cg.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.seltavik.cg.carcassonne.R;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.ui.adapter.TermDetailAdapter2;
import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DataProvider;
import app.model.Entity;
import app.model.FactGif;
import app.model.FactRecord;
import app.model.FavouriteEntry;
import app.model.RecipeItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ListViewDetailActivity extends BaseActivity {
    public static ArrayList<RecipeItem> entityList;
    /**
     * Created lazily by addToFavourites and removeFromFavourites the first time a signed-in user
     * changes a favourite.
     */
    FirebaseFirestore firestore;
    RelativeLayout factLayout;
    ImageView factImage;
    /**
     * Loaded in populateView before any click listener can fire; the favourite and share listeners
     * dereference it without a null check.
     */
    private Entity entity;
    /**
     * Assigned at the very end of onCreate, after populateView; openUserFeedback reads it, and
     * that can only run from clicks or callbacks that come after onCreate.
     */
    private int termId;
    private TextView entityNameView, nextButton, previousButton;
    private ImageView termImage, autoplayButton, autoplayPauseButton, favouriteButton, editContributeButton
            , writeReviewButton;
    private ExpandableListView detailList;
    private ProgressBar progressBar;
    private SharedPreferences preferences;
    /**
     * Intent extras; onCreate and the listeners assume they exist and carry "table_name" and
     * "term_id".
     */
    private Bundle extras5;
    private RelativeLayout speakLayout;
    private LinearLayout headerLayout, shareLayout;
    private Bitmap termBitmap;
    /**
     * collectionName is the document id under "user_contribution" for this table. shareSubject is
     * rebuilt on each share click from the entity's "description" group.
     */
    private String shareSubject, entityName, imageName, collectionName;
    private ArrayList<String> groupTitles, groupValues;

    private ToggleButton speakToggle;

    private boolean imageLoaded = false;
    /**
     * edubankSaved holds the local favourite state read when the view was populated.
     * edubankRemoved and reviewEdited are returned to the caller by onBackPressed, and
     * reviewEdited is also passed back into the feedback screen.
     */
    private boolean edubankSaved = false, edubankRemoved = false, reviewEdited;
    private Bitmap extraBitmap = null;
    private boolean permissionRequested = false;
    /**
     * Set when the login dialog is opened from the favourite button, so that returning from
     * sign-in does not open the feedback screen. It is consumed by the next onResume or by a
     * successful anonymous sign-in.
     */
    private boolean skipLoginCheck = false;
    private boolean isPremium = false;
    /**
     * True while the login dialog is visible, so onResume does not open the feedback screen behind
     * it. Each dialog button clears it.
     */
    private boolean loginDialogShowing = false;

    /**
     * Needs a network connection, otherwise only the helper's toast appears. On success the
     * loginInProgress flag picks the path: if set (review button), the feedback screen opens and
     * the user is saved with (true, false). Otherwise, or when skipLoginCheck is set by the
     * favourite flow, it saves with (true, true) and does not open feedback. A failed sign-in does
     * nothing.
     */
    private void signInAnonymously(Intent intent, boolean refreshProfile, boolean isStartTopScore) {
        if (AppHelper.checkNetworkWithToast(this, true, null)) {
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        System.out.println("AnonymousLogin succeded-- Uid: " + task.getResult().getUser().getUid());
                        if (!skipLoginCheck) {
                            if (loginInProgress) {
                                loginInProgress = false;
                                openUserFeedback();
                                saveUserAndSync(true, false);
                            } else {
                                saveUserAndSync(true, true);
                            }
                        } else {
                            // The favourite flow's one-time skip is consumed here, so the
                            // following onResume behaves normally again.
                            skipLoginCheck = false;
                            saveUserAndSync(true, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts the AuthUI sign-in screen with email as the only provider. It uses request code 990,
     * which onActivityResult handles by syncing on success or clearing loginInProgress on cancel.
     * Any exception while building or starting the intent is printed and swallowed, so no screen
     * appears and loginInProgress keeps its value.
     */
    private void launchFirebaseSignIn(Intent intent, boolean refreshProfile, boolean isStartTopScore) {
        if (AppHelper.checkNetworkWithToast(this, true, null)) {
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder().build());

            try {
                startActivityForResult(
                        AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setAvailableProviders(providers)
                                .setTosAndPrivacyPolicyUrls("http://www.appmaker.example/terms.php", "http://www.appmaker.example/privacy.php")
                                .setLogo(R.drawable.logo)
                                .setTheme(R.style.AppTheme)
                                .build(),
                        990);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always records the favourite in the local database first, before any remote step. If a user
     * id is available, it then writes the entry to
     * user_contribution/{collectionName}/user_collection/{uid}/favourite_collection/{table}_{id}.
     * The table part is lower-cased, so table "Animal" with id 12 gives document "animal_12". Only
     * a successful write marks the local row synced; a failure is just logged and leaves the row
     * unsynced.
     */
    private void addToFavourites(Bundle extras5) {
        new DataProvider(true).addFavorite(entity.getId(), entity.getName(), entity.getImageName(), extras5.getString("table_name"), DataProvider.getInstance().getCategoryName(extras5.getString("table_name")), "list_view".toLowerCase(), 0);
        String uid = getCurrentUserId();
        if (uid != null) {
            if (firestore == null)
                firestore = FirebaseFirestore.getInstance();
            String firestoreId = "app_id_840_" + uid;
            String entityDocId = extras5.getString("table_name").toLowerCase() + "_" + entity.getId();
            FavouriteEntry favouriteEntry = new FavouriteEntry(entity.getId(), entity.getName().toLowerCase(), extras5.getString("table_name").toLowerCase()
                    , entity.getImageName(), "840", "Carcassonne");
            Map<String, Object> entry = favouriteEntry.toMap();
            // The listeners are registered with the activity, so the Tasks library drops them once
            // the activity stops, and the icon update is skipped if the write finishes after that.
            firestore.collection("user_contribution")
                    .document(collectionName).collection("user_collection").document(uid)
                    .collection("favourite_collection")
                    .document(entityDocId)
                    .set(entry)
                    .addOnCompleteListener(ListViewDetailActivity.this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
                                new DataProvider(true).markFavoriteSynced(entity.getId(), extras5.getString("table_name"));
                                Log.d("Firestore", "Added in edubank");
                            }
                        }
                    })
                    .addOnFailureListener(ListViewDetailActivity.this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w("Firestore", "Error adding in edubank", e);
                        }
                    });
        }
    }

    /**
     * Does nothing when a Firebase user already exists. From a click it shows the three-choice
     * dialog; otherwise it goes straight to the email sign-in screen. A null msg or later falls
     * back to the default strings.
     */
    private void showLoginDialog(Intent intent, boolean isTriggeredFromClickEvent, String msg, String later, boolean refreshProfile, boolean isStartTopScore) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            if (isTriggeredFromClickEvent) {
                loginDialogShowing = true;
                final Dialog dialog = new Dialog(new ContextThemeWrapper(ListViewDetailActivity.this, R.style.MyCustomDialogThemeWithParentWidth));
                dialog.setContentView(R.layout.dialog_firebase_login);
                ((TextView) dialog.findViewById(R.id.login_title)).setText(R.string.user_login_text);
                ((TextView) dialog.findViewById(R.id.login_msg)).setText(msg == null ? ListViewDetailActivity.this.getString(R.string.edubank_login_advantage_alert) : msg);
                LinearLayout loginEmailButton = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
                ((TextView) dialog.findViewById(R.id.login_email)).setText(R.string.sign_in);
                LinearLayout loginGuestButton = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
                ((TextView) dialog.findViewById(R.id.login_guest)).setText(R.string.sign_in_guest_login_text);
                LinearLayout loginLaterButton = (LinearLayout) dialog.findViewById(R.id.ll_later);
                ((TextView) dialog.findViewById(R.id.login_later)).setText(later == null ? ListViewDetailActivity.this.getString(R.string.later) : later);
                // Each button clears loginDialogShowing before acting, so onResume can later see
                // that the dialog is gone.
                loginEmailButton.setOnClickListener(v -> {
                    loginDialogShowing = false;
                    launchFirebaseSignIn(intent, refreshProfile, isStartTopScore);
                    dialog.dismiss();
                });
                loginGuestButton.setOnClickListener(v -> {
                    loginDialogShowing = false;
                    signInAnonymously(intent, refreshProfile, isStartTopScore);
                    dialog.dismiss();
                });
                // "Later" also clears loginInProgress, so a review-button login that the user
                // postpones does not open the feedback screen on the next resume.
                loginLaterButton.setOnClickListener(v -> {
                    loginDialogShowing = false;
                    loginInProgress = false;
                    dialog.dismiss();
                });

                // Not cancelable, so the dialog can only close through one of the three buttons
                // above, and each of them resets loginDialogShowing.
                dialog.setCancelable(false);
                dialog.show();
            } else {
                launchFirebaseSignIn(null, refreshProfile, isStartTopScore);
            }
        }
    }

    /**
     * Starts a FactLoaderTask bound to this activity. onCreate calls it only for non-premium
     * users, and only when the fact counter has reached the interval.
     */
    private void loadFact() {
        (new FactLoaderTask(this)).execute();
    }

    /**
     * A null argument is ignored. Otherwise it copies id, url and name into a FactRecord, disables
     * that id with disableCrossApp, then inserts the record as used. Any database exception is
     * printed and swallowed.
     */
    final void saveFact(FactGif factgif) {
        try {
            if (factgif != null) {
                FactRecord factRecord = new FactRecord();
                factRecord.setId(factgif.getId());
                factRecord.setUrl(factgif.getUrl());
                factRecord.setName(factgif.getName());
                new DataProvider(true).disableCrossApp(factRecord.getId());
                new DataProvider(true).insertCrossAppUsed(factRecord);
                System.out.println("Fact gif used & updated db for:" + factRecord.getName());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Deletes the same Firestore document path that addToFavourites writes; the caller has already
     * removed the local row. Nothing happens without a user id. On success the icon is set grey
     * again, and a failure is only logged.
     */
    private void removeFromFavourites(Bundle extras5) {
        String uid = getCurrentUserId();
        if (uid != null) {
            String firestoreId = "app_id_840_" + uid;
            if (firestore == null)
                firestore = FirebaseFirestore.getInstance();
            String entityDocId = extras5.getString("table_name").toLowerCase() + "_" + entity.getId();
            firestore.collection("user_contribution")
                    .document(collectionName)
                    .collection("user_collection")
                    .document(uid)
                    .collection("favourite_collection")
                    .document(entityDocId)
                    .delete()
                    .addOnSuccessListener(ListViewDetailActivity.this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
                            Log.d("Firestore", "DocumentSnapshot successfully deleted!");
                        }
                    })
                    .addOnFailureListener(ListViewDetailActivity.this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w("Firestore", "Error deleting document", e);
                        }
                    });
        }
    }

    /**
     * Shares a screenshot of the window. onPreExecute runs on the main thread and copies the decor
     * view's drawing cache into a bitmap. doInBackground writes that bitmap as a JPEG into the
     * app's external podcasts directory. onPostExecute turns the cache off and opens a share
     * chooser with the subject, fixed text and the image.
     */
    private void shareImage() {
        class ShareTermImage extends AsyncTask<Void, Void, File> {

            private Bitmap bitmap;
            private View rootView;

            @Override
            protected File doInBackground(Void... voids) {
                File file2 = null;
                try {
                    File file = new File(
                            getExternalFilesDir(Environment.DIRECTORY_PODCASTS),
                            "sharing/recipe_sharing_files/");
                    // The subfolder is created on first use; the path lies in app-specific
                    // external storage.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Delete previously shared images
                    try {
                        if (file.isDirectory()) {
                            final File[] files = file.listFiles();
                            for (File currentFile : files) {
                                if (currentFile.getName().startsWith("rcpd_") && currentFile.getName().endsWith(".jpg")) {
                                    currentFile.delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The file name is "rcpd_" plus the current milliseconds and ".jpg", which the
                    // cleanup prefix and suffix match on the next share.
                    file2 = new File(file.getAbsolutePath(),
                            "rcpd_"
                                    + System.currentTimeMillis() + ".jpg");
                    OutputStream fOutputStream = null;
                    try {
                        fOutputStream = new FileOutputStream(file2);
                        // JPEG at quality 90. Any write error is printed, and the file reference
                        // is still returned.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90,
                                fOutputStream);
                        fOutputStream.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fOutputStream.close();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return file2;
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                try {
                    rootView.setDrawingCacheEnabled(false);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                Intent intent = new Intent("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.SUBJECT", shareSubject);
                intent.putExtra(
                        "android.intent.extra.TEXT",
                        "https://play.google.com/store/apps/details?id=com.seltavik.cg.carcassonne");
                intent.setType("image/*");
                // From API 24 the file is exposed through the FileProvider authority as a content
                // URI, because plain file URIs cannot be handed to other apps there. Older
                // versions use Uri.fromFile.
                if (file != null) {
                    Uri uriForFile;
                    if (Build.VERSION.SDK_INT >= 24)
                        uriForFile = FileProvider.getUriForFile(ListViewDetailActivity.this, "com.seltavik.cg.carcassonne.provider"
                                , file);
                    else
                        uriForFile = Uri.fromFile(file);
                    // The grant flags let the chosen receiving app open the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra("android.intent.extra.STREAM", uriForFile);
                }
                startActivity(Intent.createChooser(intent, "Share"));
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // Falls back to the content view if the root view is null.
                    rootView = getWindow().getDecorView().getRootView();
                    if (rootView == null) {
                        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
                    }
                    if (rootView != null) {
                        rootView.setDrawingCacheEnabled(true);
                    }
                    // createBitmap copies the cached bitmap, so the copy stays valid after
                    // onPostExecute disables the drawing cache. If capturing throws, the error is
                    // printed and bitmap stays null.
                    bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        new ShareTermImage().execute(new Void[0]);
    }

    /**
     * Clears loginDialogShowing, then opens the feedback screen for this term with request code
     * 720. The screen receives the term id, name, image, table and whether a review was already
     * edited. It relies on extras5 and termId being set by onCreate.
     */
    private void openUserFeedback() {
        loginDialogShowing = false;
        Intent i = new Intent(this, UserFeedbackActivity.class);
        i.putExtra("term_id", termId).putExtra("term_name", entityName)
                .putExtra("imageName", imageName).putExtra("table_name", extras5.getString("table_name"))
                .putExtra("detail_view_type", "list_view").putExtra("review_edited", reviewEdited);
        startActivityForResult(i, 720);
    }

    /**
     * Chooses the toolbar title first. When opened from a notification or the term-of-day, the
     * title is the "catName" extra; if that is absent, it is the category display name, and
     * "Details" if the name is empty. The feedback route shows "From Feedback". Otherwise the
     * title is the selected subcategory, except in flora/fauna mode, where table "animal" is
     * titled fauna and table "flora" is titled flora.
     */
    private void populateView() {
        if (extras5.getBoolean("intentFromGcm") || extras5.getBoolean("intent_from_termofday")) {
            String catName = extras5.getString("catName", null);
            if (catName == null) {
                catName = DataProvider.getInstance().getCategoryDisplayName(extras5.getString("table_name"));
            }
            if (catName != null && catName.length() > 0) {
                setToolbarTitle(AppHelper.capitalizeWords(catName));
            } else {
                setToolbarTitle("Details");
            }
        } else if (extras5.getBoolean("intentFromUserFeedback")) {
            setToolbarTitle("From Feedback");
        } else {
            if (AppConfig.floraFaunaMode) {
                if (extras5.getString("table_name").equalsIgnoreCase("animal")) {
                    setToolbarTitle(AppHelper.capitalizeWords("fauna"));
                } else if (extras5.getString("table_name").equalsIgnoreCase("flora")) {
                    setToolbarTitle(AppHelper.capitalizeWords("flora"));
                } else {
                    setToolbarTitle(AppHelper.capitalizeWords(extras5.getString("selected_subcat")));
                }
            } else {
                setToolbarTitle(AppHelper.capitalizeWords(extras5.getString("selected_subcat")));
            }
        }
        //Check this term is favorite or not
        edubankSaved = new DataProvider(true).isFavorite(extras5.getInt("term_id"), extras5.getString("table_name"));
        if (edubankSaved) {
            favouriteButton.setImageResource(R.drawable.edubank_red);
        } else {
            favouriteButton.setImageResource(R.drawable.edubank_grsy);
        }
        // The entity is loaded after the favourite check; the listeners wired below use it later.
        entity = DataProvider.getInstance().getEntityDetails(extras5.getInt("term_id"), extras5.getString("table_name"));
        favouriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View buttonV) {
                // Each click re-reads the favourite state from the database instead of using
                // edubankSaved, so repeated clicks keep toggling correctly.
                if (new DataProvider(true).isFavorite(extras5.getInt("term_id"), extras5.getString("table_name"))) {
                    skipLoginCheck = false;
                    new DataProvider(true).deleteFavoriteEntity(extras5.getInt("term_id"), extras5.getString("table_name"));
                    edubankRemoved = true;
                    // The remote delete runs on a new single-thread executor, and only if a user
                    // is signed in at that moment. The local delete above has already happened
                    // either way.
                    Executors.newSingleThreadExecutor().execute(() -> {
                        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                            removeFromFavourites(extras5);
                        }
                    });
                    favouriteButton.setImageResource(R.drawable.edubank_grsy);
                    Snackbar.make(buttonV, R.string.successfully_removed_from_favourites, Snackbar.LENGTH_LONG).show();
                } else {
                    // With a user, addToFavourites stores the favourite locally and remotely.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        addToFavourites(extras5);
                    } else {
                        // Without a user, the login dialog is offered only the first time ever,
                        // tracked by a preference flag. skipLoginCheck is set so that returning
                        // from sign-in does not open feedback. The favourite is stored locally in
                        // every case and stays unsynced.
                        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                            if (!preferences.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                                skipLoginCheck = true;
                                showLoginDialog(null, true, null, null, false, true);
                                prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                            }
                            new DataProvider(true).addFavorite(entity.getId(), entity.getName(), entity.getImageName(), extras5.getString("table_name"), DataProvider.getInstance().getCategoryName(extras5.getString("table_name")), "list_view".toLowerCase(), 0);
                        }
                    }
                    favouriteButton.setImageResource(R.drawable.edubank_red);
                    Snackbar.make(buttonV, R.string.successfully_added_to_favourites, Snackbar.LENGTH_LONG).show();

                    // Counts favourite additions. Once the count reaches 6 and a full day has
                    // passed since "appirater_launch_date", it is stored back as 0. For example, a
                    // stored count of 5 with a launch time older than 86,400,000 ms becomes 6,
                    // then resets to 0. The single apply below writes whichever value wins.
                    int count = preferences.getInt("appirater_fav_count", 0);
                    prefsEditor.putInt("appirater_fav_count", ++count);
                    long launch_date = preferences.getLong("appirater_launch_date", 0);
                    if (count >= 6 && System.currentTimeMillis() >= launch_date + (24 * 60 * 60 * 1000)) {
                        prefsEditor.putInt("appirater_fav_count", 0);
                    }
                    prefsEditor.apply();
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a network connection. The subject is the value of the first group
                // whose title is "description", ignoring case, or an empty string if there is
                // none.
                if (AppHelper.isNetworkAvailable(getApplicationContext())) {
                    shareSubject = "";
                    int i2 = 0;
                    while (true) {
                        if (i2 >= entity.getGroupTitles().size()) {
                            break;
                        } else if (entity.getGroupTitles().get(i2).equalsIgnoreCase("description")) {
                            shareSubject = entity.getGroupValues().get(i2);
                            break;
                        } else {
                            i2++;
                        }
                    }
                    // Below API 23 sharing goes straight ahead. Otherwise it shares when both
                    // storage permissions are granted. If not, it requests them once per process,
                    // because AppConfig.showPermissionRationale is cleared, with request code 7
                    // and permissionRequested set. Later clicks share without asking again.
                    if (Build.VERSION.SDK_INT < 23) {
                        shareImage();
                    } else {
                        int readPermission = ContextCompat.checkSelfPermission(ListViewDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        int writePermission = ContextCompat.checkSelfPermission(ListViewDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
                            shareImage();
                        } else {
                            if (AppConfig.showPermissionRationale) {
                                AppConfig.showPermissionRationale = false;
                                ActivityCompat.requestPermissions(ListViewDetailActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                                permissionRequested = true;
                            } else {
                                shareImage();
                            }
                        }

                    }
                } else {
                    AppHelper.checkNetworkWithToast(ListViewDetailActivity.this, true, null);
                }
            }
        });
        speakLayout.setVisibility(View.VISIBLE);
        detailList.setVisibility(View.VISIBLE);

        entityName = entity.getName();
        imageName = entity.getImageName();
        entityNameView.setText(entityName);

        // The adapter receives the entity's own title and value lists, index-aligned, so group i
        // pairs titles[i] with values[i].
        groupTitles = null;
        groupTitles = entity.getGroupTitles();
        groupValues = null;
        groupValues = entity.getGroupValues();

        TermDetailAdapter2 adapter = new TermDetailAdapter2(this,
                groupTitles, groupValues);

        detailList.setAdapter(adapter);
        // Returning true consumes every group click, so together with the expand loop below all
        // groups stay open.
        detailList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });

        detailList.setSelection(0);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            this.detailList.expandGroup(i);
        }
        // The cache path joins AppConfig.imageFolder, a string resource and the entity's image
        // name.
        String tempDir = AppConfig.imageFolder + getString(R.string.imageSaveLocationPart) + entity.getImageName();
        loadImageWithCache(this, termImage, entity.getImageName(), tempDir, true);

        // Bitmaps left from an earlier population are recycled and their references cleared.
        if (termBitmap != null)
            termBitmap.recycle();

        termBitmap = null;

        if (extraBitmap != null)
            extraBitmap.recycle();

        extraBitmap = null;
    }

    /**
     * Produces a square whose side is the source width, clipped to a circle centred at (side-1)/2
     * with radius side/2. The whole source is scaled into that square. For example, a 100x80
     * source gives a 100x100 output with the image stretched vertically and a circle centred at
     * 49.5 with radius 50.
     */
    @Override
    public Bitmap getCircleBitmap(Bitmap bitmap) {
        int lengthOfSide = bitmap.getWidth();
        Bitmap roundBitmapFinal = Bitmap.createBitmap(lengthOfSide, lengthOfSide, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmapFinal);
        Path path = new Path();
        path.addCircle(((float) lengthOfSide - 1)
                / 2, ((float) lengthOfSide - 1)
                / 2, (Math.min(((float) lengthOfSide),
                ((float) lengthOfSide)) / 2), Path.Direction.CCW);

        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight()), new Rect(0, 0, lengthOfSide, lengthOfSide),
                null);
        return roundBitmapFinal;
    }

    /**
     * For request 720, resultCode -1 is RESULT_OK, and reviewEdited is read from the returned
     * data. After a contribution, with the network available, the contribution counter increases.
     * If the user has not already rated and the counter reaches 2, it resets to 0 and a rate
     * dialog may show. With the on-rate flag the dialog shows after 15 days (1,296,000,000 ms)
     * from first launch. With remind-later it shows after one day, and with neither flag it shows
     * at once. The contribution flag is then cleared.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 720:
                if (resultCode == -1) {
                    reviewEdited = data.getBooleanExtra("review_edited", false);
                }
                if (AppHelper.checkNetworkWithToast(this, false, null) && preferences.getBoolean("is_contribution_happened", false)) {
                    long entitiesCount = preferences.getLong("appirater_contribute_entity_count", 0);
                    entitiesCount += 1;
                    prefsEditor.putLong("appirater_contribute_entity_count", entitiesCount).apply();
                    long dateFirstlaunch = preferences.getLong("date_firstlaunch", 0);
                    if (!preferences.getBoolean("appirater_show_after_already_rated", false)) {
                        if (entitiesCount >= 2) {
                            prefsEditor.putLong("appirater_contribute_entity_count", 0).apply();
                            if (preferences.getBoolean("appirate_show_after_on_rate", false)
                                    && System.currentTimeMillis() >= dateFirstlaunch + (15 * 24 * 60 * 60 * 1000)) {
                                AppHelper.showRateDialog(this);
                            } else if (preferences.getBoolean("appirater_show_after_remind_later", false)
                                    && System.currentTimeMillis() >= dateFirstlaunch + (24 * 60 * 60 * 1000)) {
                                AppHelper.showRateDialog(this);
                            } else if (!preferences.getBoolean("appirate_show_after_on_rate", false) && !preferences.getBoolean("appirater_show_after_remind_later", false)) {
                                AppHelper.showRateDialog(this);
                            }
                        }
                    }
                    prefsEditor.putBoolean("is_contribution_happened", false).apply();
                }
                break;
            // Result of the AuthUI screen started by launchFirebaseSignIn. A cancel clears
            // loginInProgress here, and because onActivityResult runs before onResume, the
            // following onResume then skips opening feedback.
            case 990:
                if (resultCode == RESULT_OK) {
                    // Successfully signed in
                    saveLoginAndSync(true, true);
                } else {
                    loginInProgress = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Always finishes with RESULT_OK, passing whether a review was edited and whether a favourite
     * was removed, so the caller can refresh. The toolbar's navigation button routes here too.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("review_edited", reviewEdited);
        intent.putExtra("edubank_removed", edubankRemoved);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Lookups come first, then image sizing, then the extras and collectionName. populateView
     * needs all of these. After that come the fact counter and the review button, and termId is
     * set last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_detail_view);
        drawerToggleEnabled = false;
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(v -> {
                onBackPressed();
        });
        loadBannerAd();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        isPremium = preferences.getBoolean("is_premium_ad", false);
        flyerEnabled = false;

        entityNameView = (TextView) findViewById(R.id.txt_entityName);
        entityNameView.setMovementMethod(new ScrollingMovementMethod());
        detailList = (ExpandableListView) findViewById(R.id.termDetaillist);

        nextButton = (TextView) findViewById(R.id.next);
        previousButton = (TextView) findViewById(R.id.previous);

        autoplayButton = (ImageView) findViewById(R.id.autoplay);
        autoplayButton.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_audio_play));
        autoplayPauseButton = (ImageView) findViewById(R.id.autoplaypause);

        favouriteButton = (ImageView) findViewById(R.id.iv_fav_btn);
        favouriteButton.setVisibility(View.VISIBLE);
        speakToggle = (ToggleButton) findViewById(R.id.speak);
        speakLayout = (RelativeLayout) findViewById(R.id.spk_layout);
        editContributeButton = (ImageView) findViewById(R.id.editContribute);
        factLayout = (RelativeLayout) findViewById(R.id.fact_layout);
        factLayout.setVisibility(View.GONE);
        factImage = (ImageView) findViewById(R.id.fact_image);

        progressBar = (ProgressBar) findViewById(R.id.userProgress);
        progressBar = (ProgressBar) findViewById(R.id.userProgress);
        writeReviewButton = (ImageView) findViewById(R.id.write_review);
        progressBar.setVisibility(View.GONE);
        termImage = (ImageView) findViewById(R.id.term_image);
        headerLayout = (LinearLayout) findViewById(R.id.linearTopHeader);
        headerLayout.measure(0, 0);
        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.main_parent_layout);
        parentLayout.measure(0, 0);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        termImage.measure(0, 0);
        // The header image is a square sized from the stored "screenHeight" preference. The size
        // is h - (int)(h*0.815), treated as dp. For example, 2000 gives 2000-1630 = 370 dp, which
        // is 740 px at density 2. A missing preference gives 0, which makes the image zero-sized.
        int screenHeightDimension = preferences.getInt("screenHeight", 0);
        int headerLayoutHeight = headerLayout.getHeight();
        int headerLayoutMeasuredHeight = headerLayout.getMeasuredHeight();
        int leftToUse = (screenHeightDimension - (int) (screenHeightDimension * 0.815));
        System.out.println("Height= " + leftToUse);
        android.widget.LinearLayout.LayoutParams parms = new android.widget.LinearLayout.LayoutParams(
                leftToUse, leftToUse);
        int setHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftToUse, getResources().getDisplayMetrics());
        termImage.getLayoutParams().height = setHeight;
        termImage.getLayoutParams().width = setHeight;

        Intent intent = getIntent();
        extras5 = getIntent().getExtras();
        // "Celebrity_Cells" keeps its mixed case as the Firestore collection name; every other
        // table name is lower-cased, so "Animal" becomes "animal".
        if (extras5.getString("table_name").toLowerCase().equalsIgnoreCase("Celebrity_Cells".toLowerCase())) {
            collectionName = "Celebrity_Cells";
        } else {
            collectionName = extras5.getString("table_name").toLowerCase();
        }
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        int item_position = intent.getIntExtra("termpos", 0);
        populateView();

        // Non-premium users see a fact only every few openings. The counter increases while it is
        // below BaseActivity.factInterval and resets to 0 when a fact loads. For example, with an
        // interval of 3, openings one to three count 1, 2, 3 and the fourth loads a fact.
        if (!isPremium) {
            int factCounter = preferences.getInt("sp_app_fact_counter", 0);
            if (factCounter < BaseActivity.factInterval) {
                System.out.println("Fact interval below");
                prefsEditor.putInt("sp_app_fact_counter", preferences.getInt("sp_app_fact_counter", 0) + 1).apply();
            } else {
                if (factLayout != null) {
                    loadFact();
                    prefsEditor.putInt("sp_app_fact_counter", 0).apply();
                }
            }
        }
        // With no user, and if the network is available, it sets loginInProgress and shows the
        // dialog. After sign-in, the feedback screen opens from the anonymous callback or from
        // onResume. A signed-in user goes straight to feedback.
        writeReviewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    if (AppHelper.checkNetworkWithToast(ListViewDetailActivity.this, true, getResources().getString(R.string.internet_connection_to_login))) {
                        skipLoginCheck = false;
                        loginInProgress = true;
                        showLoginDialog(null, true, null, null, false, true);
                    }
                } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    openUserFeedback();
                }
            }
        });

        speakToggle.setChecked(true);

        termId = extras5.getInt("term_id");
    }

    /**
     * Acts only when this activity made the request, and checks only the first result. The image
     * is shared whether or not permission was granted; only the toast differs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Handle permission results
        if (permissionRequested) {
            permissionRequested = false;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareImage();
                Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
            } else {
                shareImage();
                Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the feedback screen on return from the email sign-in screen while a review login is
     * pending and no dialog is showing. When skipLoginCheck is set, it is consumed once instead,
     * and feedback does not open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!skipLoginCheck) {
            if (loginInProgress && !loginDialogShowing) {
                loginInProgress = false;
                openUserFeedback();
            }
        } else {
            skipLoginCheck = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
