/*
 * Gathers the app's static helpers for the signed-in user's data, sync, migration, downloads and
 * small UI tasks around a Firebase account. Favourites and reviews are pulled from Firestore one
 * data type at a time by self-recursive callbacks, parsed on single-thread executors, saved
 * locally through DataProvider, and then reconciled so that local rows missing remotely are
 * deleted. Guest-to-account migration walks the favourite types and then the review types. It
 * copies documents to the new user id in write batches and deletes the old ones only after a batch
 * commits. The download helpers store the DownloadManager id in the "myPref" preferences, and
 * isDownloadRunning reads it back to block a second download.
 */
package app.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.downloadProcess.DownloadManager2;
import com.seltavik.cg.downloadProcess.DownloadService;
import com.seltavik.cg.utils.ContributionSubmitTask;
import com.seltavik.cg.utils.HttpFetcher;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.core.base.database.PackDatabase;
import app.common.Keys;
import app.listener.ContributionCallback;
import app.listener.EdubankSyncCallback;
import app.listener.MigrationCallback;
import app.listener.ReviewSyncCallback;
import app.listener.SyncCallback;
import app.listener.UploadCallback;
import app.model.Contribution;
import app.model.ContributionForm;
import app.model.Entity;
import app.model.FactRecord;
import app.model.FavouriteEntry;
import app.model.PhotoUrlBuilder;
import app.model.RecipeItem;
import app.model.Word;

import java.io.File;
import java.security.Key;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {

    /**
     * Seeded once from the clock and shared by randomColor and randomDimColor; randomInRange
     * builds its own generator instead.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    /**
     * Set only by the first getInstance call, from that call's context. The instance logging
     * methods depend on it, and until that call it is null, so each log attempt ends in the caught
     * exception.
     */
    private static FirebaseAnalytics analytics;
    /**
     * Collects the favourites parsed from every data type during one pull. It is cleared at
     * position 0 and read by the final reconciliation, and it is changed only on
     * favouriteSyncExecutor's thread.
     */
    private static ArrayList<Entity> favouriteEntities = new ArrayList<>();
    /**
     * Remote reviews gathered across all review data types by syncCurrentUserReviews. It is
     * cleared at position 0, filled on reviewSyncExecutor, and then used by
     * syncReviewsWithFirestore to decide which local rows to delete.
     */
    public static ArrayList<RecipeItem> reviewList = new ArrayList<>();
    /**
     * A single worker thread runs queued tasks one at a time in submission order. The clear, each
     * data type's parsing and the final reconciliation therefore happen in the order they were
     * queued, even though Firestore answers on the main thread.
     */
    private static final Executor favouriteSyncExecutor = Executors.newSingleThreadExecutor();
    /**
     * Plays the same ordering role for review sync: the clear, the per-type parsing and the final
     * deletion pass run one after another on this thread.
     */
    private static final Executor reviewSyncExecutor = Executors.newSingleThreadExecutor();

    /**
     * Created lazily by getInstance; the constructor is private, so that is the only way to obtain
     * one.
     */
    private static AppHelper instance = null;

    private AppHelper() {

    }
    static int syncCount =0;

    /**
     * Final step of a favourites pull: removes local favourites that were not found remotely, then
     * tells the callback that the refresh finished.
     */
    static class FavouriteSyncTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Entity> favourites;
        EdubankSyncCallback callback;

        /**
         * The preferences argument is not stored. The task keeps the list reference, which is the
         * shared favouriteEntities when started from syncFavouritesFromFirestore, and it clears
         * the in-progress flag.
         */
        public FavouriteSyncTask(ArrayList<Entity> favourites, SharedPreferences sharedPreferences, EdubankSyncCallback callback) {
            this.favourites = favourites;
            this.callback = callback;
            GlobalApplication.favouriteSyncInProgress = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The work is queued on favouriteSyncExecutor rather than done on this thread. It
            // therefore waits behind every parse task already queued for the other data types and
            // sees the complete list, while this method returns as soon as the task is queued.
            favouriteSyncExecutor.execute(() -> {
                try {
                    // A writable provider reads every locally stored favourite, across all tables,
                    // as the set to check against the remote list.
                    DataProvider dp = new DataProvider(true);
                    ArrayList<Entity> dbFavourites = dp.getAllFavorites();
                    // Matching is by id alone. With local ids 3 and 7 and a remote list holding
                    // only 7, the favourite with id 3 is deleted whatever its table.
                    for (Entity dbFav : dbFavourites) {
                        boolean found = false;
                        for (Entity favs : favourites) {
                            if (dbFav.getId()== favs.getId()) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            try {
                                // A fresh provider is used per deletion; a failed deletion is
                                // logged and the loop continues with the next favourite.
                                DataProvider dpDel = new DataProvider(true);
                                dpDel.deleteFavoriteEntity(dbFav.getId(), dbFav.getTableName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    AppConfig.edubankSynced = true;
                    System.out.println("EduBank check : onPostExecute : GlobalApplication.edubankSynced");
                    // After the deletions have been attempted, the refresh runnable is posted to
                    // the main looper 200 ms later, with this task passed in.
                    new Handler(Looper.getMainLooper()).postDelayed(new FavouriteRefreshRunnable(this), 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            return null;
        }

        /**
         * Runs on the main thread right after doInBackground returns, independently of the queued
         * deletion work. It sets the same synced flag and calls onFavouritesRefreshComplete 200 ms
         * later.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            AppConfig.edubankSynced = true;
            System.out.println("EduBank check : onPostExecute : GlobalApplication.edubankSynced");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println("EduBank check : onPostExecute : onFavouritesRefreshComplete : Complete");
                    System.out.println("Favourites Refresh called");
                    callback.onFavouritesRefreshComplete();
                }
            }, 200);
        }

    }

    /**
     * Pulls one data type's favourites for a user and recurses through the nine type names by
     * position, 0 to 8. Parsing is queued on favouriteSyncExecutor, which saves each favourite
     * locally when its entity exists there and appends it to favouriteEntities. After the last
     * position, FavouriteSyncTask deletes local favourites that are absent remotely. With a null
     * oldUserId nothing follows the start callback.
     */
    private static void syncFavouritesFromFirestore(String oldUserId, FirebaseFirestore firebaseFireStore, EdubankSyncCallback callback, int dataTypePosition, SharedPreferences sp) {
        callback.onFavouritesRefreshStarted();
        // Only the first call of a pull clears the list. The clear is queued rather than run
        // directly, so it runs after any tasks already on the executor and before this pull's
        // additions.
        if (dataTypePosition == 0) {
            favouriteSyncExecutor.execute(() -> favouriteEntities.clear());
        }
        // dataTypePosition indexes this list, and the recursion stops after the last entry, "book"
        // at position 8; an index past 8 throws before any query is made.
        ArrayList<String> mTables = new ArrayList<>();
        mTables.add("places");
        mTables.add("food");
        mTables.add("movie");
        mTables.add("animal");
        mTables.add("flora");
        mTables.add("route");
        mTables.add("Celebrity_Cells");
        mTables.add("language");
        mTables.add("book");

        String dataType = mTables.get(dataTypePosition);

        // The query path is user_contribution/<type>/user_collection/<user>/favourite_collection.
        // It is built on the default Firestore instance, and the firebaseFireStore argument is
        // only passed down the recursion.
        if (oldUserId != null) {


            //For getting all favourite

            CollectionReference favRef = FirebaseFirestore.getInstance().collection("user_contribution").document(dataType).collection("user_collection").document(oldUserId).collection("favourite_collection");

            // Firestore delivers the result on the main thread. Parsing is handed to the executor
            // so the database writes run off that thread, and the next position is started here
            // without waiting for the parsing to finish.
            favRef.get().addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            try {
                                favouriteSyncExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                                            try {
                                                Entity favEntity = new Entity();
                                                // entity_id is read as a Long, the type Firestore
                                                // returns for whole numbers; a missing or
                                                // differently typed field throws, and the catch
                                                // below skips only this document.
                                                favEntity.setId(((Long) documentSnapshot.getData().get("entity_id")).intValue());
                                                favEntity.setTableName((String) documentSnapshot.getData().get("entity_tableName"));
                                                favEntity.setName((String) documentSnapshot.getData().get("entity_name"));

                                                // Three branches decide what is written locally.
                                                // Vocabulary words are checked against the selected
                                                // base language's word set. Some content tables are
                                                // copied with details and category read from the
                                                // local entity. Every other table keeps the remote
                                                // name with the local image, category and view type.
                                                if (favEntity.getTableName().equalsIgnoreCase("ld_word")) {

                                                    // A missing language preference falls back to
                                                    // "none"; the word lookup result only decides
                                                    // whether a local favourite is saved.
                                                    String sectionId = sp.getString("base_lang_selected", "none");
                                                    String vocabID = String.valueOf(favEntity.getId());
                                                    List<Word> vocabFavs = DataProvider.getInstance().getWordsBySetIds(sectionId, vocabID);


                                                    String category = DataProvider.getInstance().getWordCategory(favEntity.getId());
                                                    if (vocabFavs != null) {
                                                        DataProvider sdpSync = new DataProvider(true);
                                                        // Word favourites are stored with the fixed image
                                                        // marker "NoImage" and the language view type, since
                                                        // no entity detail row is read for them.
                                                        sdpSync.addFavorite(favEntity.getId(), favEntity.getName(), "NoImage", "ld_word", category, "language_view", 1);
                                                    } else if (vocabFavs == null) {
                                                        System.out.println("EduBank check : Lang Entity is null : Data not saved to user DB");
                                                    }
                                                } else if (favEntity.getTableName().equalsIgnoreCase("Celebrity_Cells") || favEntity.getTableName().equalsIgnoreCase("animal") || favEntity.getTableName().equalsIgnoreCase("flora")
                                                        || favEntity.getTableName().equalsIgnoreCase("movie") || favEntity.getTableName().equalsIgnoreCase("book")) {
                                                    // The favourite is saved only when the entity also
                                                    // exists in the local content database. Otherwise it
                                                    // is still added to favouriteEntities below, so
                                                    // reconciliation does not delete a local copy with
                                                    // that id.
                                                    Entity f = DataProvider.getInstance().getEntityDetail(favEntity.getId(), favEntity.getTableName());
                                                    String category = DataProvider.getInstance().getCategoryName(favEntity.getTableName());
                                                    System.out.println("Category of entity : " + category);
                                                    if (f != null) {
                                                        DataProvider sdpSync = new DataProvider(true);
                                                        sdpSync.addFavorite(f.getId(), f.getName(), f.getImage(), favEntity.getTableName(), category, f.getViewType(), 1);
                                                        System.out.println("FavEntityListToAdd : Data saved to user Db from Firebase successfully");
                                                    }
                                                } else {
                                                    // The remote name is kept, but image, category and
                                                    // view type come from the local entity.
                                                    Entity f = DataProvider.getInstance().getEntityDetail(favEntity.getId(), favEntity.getTableName());
                                                    if (f != null) {
                                                        DataProvider sdpSync = new DataProvider(true);
                                                        sdpSync.addFavorite(favEntity.getId(), favEntity.getName(), f.getImage(), favEntity.getTableName(), f.getCategory(), f.getViewType(), 1);

                                                        System.out.println("FavEntityListToAdd : Data saved to user Db from Firebase successfully");
                                                    }
                                                }

                                                // Added for every parsed document, whether saved
                                                // locally or not, because this list is what
                                                // reconciliation keeps.
                                                favouriteEntities.add(favEntity);

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else {
                            Log.d("Firestore", "Error getting documents: addOnCompleteListener", task.getException());
                            System.out.println("getEdubankListFromFirebaseDb : addOnCompleteListener : task is unsuccessful");
                        }

                        // Runs for successful and unsuccessful results alike, so one failing type
                        // does not stop the walk; position 8 hands over to FavouriteSyncTask.
                        if (dataTypePosition < mTables.size() - 1) {
                            syncFavouritesFromFirestore(oldUserId, firebaseFireStore, callback, dataTypePosition + 1, sp);
                        } else {
                            if (dataTypePosition >= mTables.size() - 1) {
                                // Started on the main thread, but its real work queues behind the
                                // parse tasks already waiting on favouriteSyncExecutor.
                                FavouriteSyncTask task1 = new FavouriteSyncTask(favouriteEntities, sp, callback);
                                task1.execute();
                            }
                        }
                    }
            )
                    .addOnFailureListener(e -> {
                        // On a failed query the walk still moves on; only a failure at the last
                        // position clears the in-progress flag and reports
                        // onFavouritesRefreshFailed.
                        if (dataTypePosition < mTables.size() - 1) {
                            syncFavouritesFromFirestore(oldUserId, firebaseFireStore, callback, dataTypePosition + 1, sp);
                            System.out.println("EduBank check : getFavouriteAndUpdateLocalDB : addOnFailureListener : getFavouriteAndUpdateLocalDB");
                        } else {
                            GlobalApplication.favouriteSyncInProgress = false;
                            callback.onFavouritesRefreshFailed();
                            System.out.println("EduBank check : getFavouriteAndUpdateLocalDB : addOnFailureListener : onFavouritesRefreshFailed : Failed");
                        }
                        System.out.println("getEdubankListFromFirebaseDb : addOnFailureListener ");
                    });
        }
    }

    /**
     * Null when nobody is signed in or the account has no photo.
     */
    public static String getUserPhotoUrl() {
        String photoUrl = null;

        if (FirebaseAuth.getInstance() != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {

                if (user.getPhotoUrl() != null) {
                    photoUrl = user.getPhotoUrl().toString();
                }

            }
        }
        return photoUrl;
    }

    /**
     * Display name of the signed-in user, or null when nobody is signed in; the name itself may
     * also be null.
     */
    public static String getUserDisplayName() {
        String name = null;

        if (FirebaseAuth.getInstance() != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                if (user != null) {
                    name = user.getDisplayName();
                }

            }
        }
        return name;
    }

    /**
     * Picks the first non-empty label in this order: display name, e-mail, phone number, then the
     * guest text for anonymous accounts. Returns null when signed out or when none applies; the
     * activity is used only for resources.
     */
    public static String getUserLabel(Activity v) {
        String strLabel = null;
        if (FirebaseAuth.getInstance() != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                if (!TextUtils.isEmpty(user.getDisplayName())) {
                    //If user has provided display name
                    strLabel = user.getDisplayName();
                } else if (!TextUtils.isEmpty(user.getEmail())) {
                    //If user has not provided display name
                    strLabel = user.getEmail();
                } else if (!TextUtils.isEmpty(user.getPhoneNumber())) {
                    //If user has not provided display name
                    strLabel = user.getPhoneNumber();
                } else if (user.isAnonymous()) {
                    strLabel = v.getResources().getString(com.seltavik.cg.carcassonne.R.string.sign_in_guest_text);
                }

            }
        }
        return strLabel;
    }

    /**
     * Firebase uid of the current user, or null when nobody is signed in; the Firestore paths in
     * this class use it as the user document id.
     */
    public static String getUserId() {
        String strLabel = null;

        if (FirebaseAuth.getInstance() != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                strLabel = user.getUid();

            }
        }
        return strLabel;
    }


    /**
     * Creates the singleton on the first call and binds analytics to that first context; contexts
     * passed in later calls are ignored.
     */
    public static AppHelper getInstance(Context context) {

        if (instance == null) {
            instance = new AppHelper();
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return instance;
    }

    /**
     * Both ends are inclusive: min 2 and max 5 give nextInt(4), which is 0 to 3, plus 2, so 2 to
     * 5. A max below min makes the bound zero or negative, which nextInt rejects with an
     * exception.
     */
    public static int randomInRange(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }

    /**
     * Fetches the remote review feed and parses its "details" array into RecipeItems. Returns null
     * if the fetch or the top-level parse fails, an empty list if the array is absent, and a
     * partial list if an item fails part-way through.
     */
    public static ArrayList<RecipeItem> fetchRemoteReviews() {

        String uri = "http://api.reviews.example/foodapi/rest/data/getccdata?appid=840";
        ArrayList<RecipeItem> userFeedbacks = null;

        try {
            HttpFetcher httpFetcher = new HttpFetcher();
            String jsonString = httpFetcher.getResponse(uri, false);
            JSONObject jsonObject = new JSONObject(jsonString);
            userFeedbacks = new ArrayList<RecipeItem>();
            JSONArray jsonArray = jsonObject.optJSONArray("details");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject feedbackObject = jsonArray.getJSONObject(i);
                // optString returns an empty string rather than null for an absent field, so the
                // null check always passes. An empty or malformed date is left to the parse
                // exception, which keeps longTimeStamp at 0.
                String timestamp = feedbackObject.optString("date").toString();
                long longTimeStamp = 0;
                if (timestamp != null) {
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date date;
                    try {
                        date = formatter.parse(timestamp);
                        longTimeStamp = date.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Each item becomes a RecipeItem built from appKey, email, rating, comment text
                // and both the raw and the parsed time; the blank strings and the trailing 0 and 1
                // are the same for every remote review.
                RecipeItem userFeedback = new RecipeItem(
                        feedbackObject.optInt("appKey"),
                        "", feedbackObject.optString("email"), "", feedbackObject.optString(
                        "userRating").toString(),
                        feedbackObject.optString("userComments").toString(), timestamp,
                        longTimeStamp, 0, 1);
                userFeedbacks.add(userFeedback);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userFeedbacks;
    }

    /**
     * True when any network whose type name is WIFI or MOBILE reports connected; other types, such
     * as Ethernet, are not counted. This can disagree with checkNetworkWithToast, which looks only
     * at the active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiConn = false;
        boolean isMobileConn = false;
        for (NetworkInfo network : connMgr.getAllNetworkInfo()) {
            if (network.getTypeName().equalsIgnoreCase("WIFI")) {
                if (network.isConnected()) {
                    isWifiConn = true;
                }
            }
            if (network.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (network.isConnected()) {
                    isMobileConn = true;
                }
            }
        }

        return isWifiConn || isMobileConn;

    }

    /**
     * Looks up the id saved under "downloadId" by startImageDownload or startPackageDownload and
     * reports true while DownloadManager lists it as pending, running or paused. A missing id is
     * queried as 0. Finished, failed or unknown downloads give false, and so does any exception.
     */
    public static boolean isDownloadRunning(Context context) {

        boolean downloading = false;
        try {

            context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
            SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(prefs.getLong("downloadId", 0));
            Cursor cursor = downloadManager.query(query);

            // moveToFirst is false when the id matches nothing, which leaves downloading false.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

                if ((DownloadManager.STATUS_PAUSED == (cursor.getInt(columnIndex))) ||

                        (DownloadManager.STATUS_PENDING == (cursor.getInt(columnIndex))) ||

                        (DownloadManager.STATUS_RUNNING == (cursor.getInt(columnIndex)))) {
                    downloading = true;
                }
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return downloading;
    }


    /**
     * Reports the "is_extracting" preference, false when it has never been written.
     */
    public static boolean isExtractionRunning(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        if (prefs.getBoolean("is_extracting", false)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests if a {@code String} contains valid e-mail address.
     *
     * @param email the e-mail address
     * @return true if the input parameter is a valid e-mail address, otherwise false
     */
    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Tests if a {@code String} contains valid password.
     *
     * @param password the password
     * @return true if the input parameter is a valid password, otherwise false
     */
    public static boolean isValidPassword(CharSequence password) {
        Pattern pattern;

        // Six to twenty-four characters drawn from ASCII letters, digits and the four symbols ! @
        // # $. "abc12" fails on length and "abc 123" fails on the space.
        String PASSWORD_PATTERN = "[a-zA-Z0-9\\!\\@\\#\\$]{6,24}";
        pattern = Pattern.compile(PASSWORD_PATTERN);

        return (!TextUtils.isEmpty(password) && (pattern.matcher(password).matches()));
    }

    /**
     * Moves one review data type's per-entity user entries from the old user id to the new one.
     * Each FavouriteEntry becomes a write under
     * entity_collection/<table>_<id>/user_list/<newUserId>, all in one batch. The old documents
     * are deleted only after a successful commit, so a failed commit leaves them in place. Either
     * way the chain continues with the next review type, or reports completion after position 7.
     */
    public static void migrateEntityCollection(int dataTypePosition, String dataType1, String oldUserId, String newUserId, String newUserName, ArrayList<FavouriteEntry> favListToMigrate, MigrationCallback callback) {
        try {
            CollectionReference entityListRef;
            DocumentReference oldEntityUserListRef;
            DocumentReference newEntityUserListRef;

            FirebaseFirestore firebaseFireStore = GlobalApplication.getUserFirestore();
            entityListRef = firebaseFireStore.collection("user_contribution").document(dataType1).collection("entity_collection");

            // Get a new write batch
            WriteBatch batch = firebaseFireStore.batch();

            ArrayList<DocumentReference> erfToDel = new ArrayList<>();

            for (int k = 0; k < favListToMigrate.size(); k++) {
                try {
                    // The document key is the table name, an underscore and the entity id, e.g.
                    // "food_12" for entity 12 in food; the favourite and review documents in this
                    // class use the same key shape.
                    String entityType = favListToMigrate.get(k).getTableName() +
                            "_" + favListToMigrate.get(k).getEntityId();

                    oldEntityUserListRef = entityListRef.document(entityType).collection("user_list").document(oldUserId);
                    newEntityUserListRef = entityListRef.document(entityType).collection("user_list").document(newUserId);
                    batch.set(newEntityUserListRef, favListToMigrate.get(k).getEntityListMap());
                    erfToDel.add(oldEntityUserListRef);
                } catch (Exception e) {
                    // A bad entry is skipped and left out of both the batch and the delete list.
                    e.printStackTrace();
                }


            }

            batch.commit()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                // Write batch done
                                System.out.println("Guest Migrate : migrateFireBaseEntityCollectionReview : Data updated to new user");
                                // Deletes are issued one by one, outside the batch, and are not
                                // awaited; the chain advances immediately.
                                for (DocumentReference del : erfToDel) {

                                    del.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {

                                        }
                                    });
                                }
                                // Positions run 0 to 7 in migrateReviews' list; at 7 the review
                                // walk is over and the whole migration is reported complete.
                                if (dataTypePosition < 7) {
                                    migrateReviews(dataTypePosition + 1, oldUserId, newUserId, newUserName, callback);
                                } else {
                                    callback.onMigrationComplete();
                                }
                            } else {
                                System.out.println("Guest Migrate : migrateFireBaseEntityCollectionReview : Data updated to new user :: FAILED");
                                if (dataTypePosition < 7) {
                                    migrateReviews(dataTypePosition + 1, oldUserId, newUserId, newUserName, callback);
                                } else {
                                    callback.onMigrationComplete();
                                }
                            }
                        }
                    });

        } catch (Exception e) {
            // An exception thrown before the commit ends the chain here without any callback.
            e.printStackTrace();
        }
    }

    /**
     * Copies one favourite data type's entries to the new user's favourite_collection under the
     * same document ids, then deletes the old documents after a successful commit. Whether the
     * commit succeeds or fails, the favourite walk continues with migrateEduBank at the next
     * position; the context is only passed along.
     */
    static void migrateEduBankPart(int dataTypePOsition, Context c, String dataType1, ArrayList<FavouriteEntry> favListToMigrate, final FirebaseFirestore firebaseFireStore,
                                   CollectionReference newEntityFavouriteListRef, CollectionReference oldEntityFavouriteListRef, String oldUserId, String newUserId, String newUserName,
                                   MigrationCallback callback) {
        System.out.println("Guest Migrate : migrateFireStoreUserCollectionEduBankPart");
        System.out.println("Guest Migrate : migrateFireStoreUserCollectionEduBankPart : dataTypePOsition : " + dataTypePOsition);

        ArrayList<DocumentReference> erfToDel = new ArrayList<>();

        // Get a new write batch
        WriteBatch batch = firebaseFireStore.batch();

        for (FavouriteEntry fv : favListToMigrate) {
            String entityType = fv.getTableName() +
                    "_" + fv.getEntityId();

            Map<String, Object> entityMap = fv.getFavouriteMap();

            // set replaces the whole document, so an entry the new user already had under the same
            // key is overwritten by the guest's copy.
            batch.set(newEntityFavouriteListRef.document(entityType), entityMap);
            erfToDel.add(oldEntityFavouriteListRef.document(entityType));

        }

        batch.commit()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Write batch done
                            System.out.println("Data updated to new user");
                            System.out.println("Guest Migrate : migrateFireStoreUserCollectionEduBankPart : batch : success");
                            for (DocumentReference del : erfToDel) {

                                del.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {

                                    }
                                });
                            }
                            migrateEduBank(dataTypePOsition + 1, c, oldUserId, newUserId, newUserName, callback);
                        } else {
                            System.out.println("Data updated to new user :: FAILED");
                            System.out.println("Guest Migrate : migrateFireStoreUserCollectionEduBankPart : batch : fail");
                            migrateEduBank(dataTypePOsition + 1, c, oldUserId, newUserId, newUserName, callback);
                        }
                    }
                });
    }


    /**
     * Commits one review data type's merged entries to the new user's review_collection, deletes
     * the old review documents once that commit succeeds, and moves the same entries into the
     * entity collection through migrateEntityCollection.
     */
    private static void migrateReviewsPart(int dataTypePOsition, String dataType1, ArrayList<FavouriteEntry> favListToMigrate, final FirebaseFirestore firebaseFireStore,
                                           CollectionReference newReviewUserRef, CollectionReference oldReviewUserRef, String oldUserId, String newUserId, String newUserName,
                                           MigrationCallback callback) {
        System.out.println("Guest Migrate : migrateFireStoreUserCollectionReviewsPart");
        System.out.println("Guest Migrate : migrateFireStoreUserCollectionReviewsPart : dataTypePOsition : " + dataTypePOsition);


        ArrayList<DocumentReference> erfToDel = new ArrayList<>();

        // Get a new write batch
        WriteBatch batch = firebaseFireStore.batch();


        for (FavouriteEntry fv : favListToMigrate) {
            String entityType = fv.getTableName() +
                    "_" + fv.getEntityId();

            Map<String, Object> reviewMap = fv.getReviewMap();

            // set replaces any existing document with this id, which is why migrateReviews first
            // merges the new user's own reviews into the list.
            batch.set(newReviewUserRef.document(entityType), reviewMap);
            erfToDel.add(oldReviewUserRef.document(entityType));

        }

        // Only the deletes wait for this commit. The call to migrateEntityCollection that follows
        // this statement starts at once and runs alongside the commit.
        batch.commit()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Write batch done
                            System.out.println("Guest Migrate : migrateFireStoreUserCollectionReviewsPart : Data updated to new user");
                            for (DocumentReference del : erfToDel) {

                                del.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {

                                    }
                                });
                            }
                        } else {
                            System.out.println("Guest Migrate : migrateFireStoreUserCollectionReviewsPart : Data updated to new user :: FAILED");
                        }
                    }
                });

        //Method call to migrate entity collection
        migrateEntityCollection(dataTypePOsition, dataType1, oldUserId, newUserId, newUserName, favListToMigrate, callback);
    }

    /**
     * Starts or continues the favourite part of guest migration for the data type at this
     * position, 0 to 7; past 7 it switches to reviews from position 0. It reads the old user's
     * favourite_collection and passes the result to FavouriteMigrationListener, together with both
     * collection references and the chain arguments.
     */
    public static void migrateEduBank(int dataTypePosition, final Context c, String oldUserId, String newUserId, String newUserName, MigrationCallback callback) {
        System.out.println("Guest Migrate : migrateFirestoreUserCollectionEduBank");
        System.out.println("Guest Migrate : migrateFirestoreUserCollectionEduBank : dataTypePosition : " + dataTypePosition);
        System.out.println("Guest Migrate : migrateFirestoreUserCollectionEduBank : new User name : " + newUserName);
        // The preferences are handed to the listener below; the editor created next is not used in
        // this method.
        SharedPreferences sp = c.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor se = sp.edit();


        final String dataType;

        // This order differs from the favourite pull's list: position 4 is Celebrity_Cells here,
        // and there is no book entry, so the migration walks eight types.
        switch (dataTypePosition) {
            case 0:
                dataType = "places";
                break;
            case 1:
                dataType = "movie";
                break;
            case 2:
                dataType = "flora";
                break;
            case 3:
                dataType = "animal";
                break;
            case 4:
                dataType = "Celebrity_Cells";
                break;
            case 5:
                dataType = "food";
                break;
            case 6:
                dataType = "language";
                break;
            case 7:
                dataType = "route";
                break;
            default:
                // Past the last data type the favourites are done, and the reviews follow.
                migrateReviews(0, oldUserId, newUserId, newUserName, callback);
                return;
        }

        System.out.println("Guest Migrate : migrateFirestoreUserCollectionEduBank : dataType : " + dataType);
        System.out.println("Guest Migrate : migrateFirestoreUserCollectionEduBank : old user Id : " + oldUserId);
        System.out.println("Guest Migrate : migrateFirestoreUserCollectionEduBank : new user ID : " + newUserId);
        try {

            FirebaseFirestore firestore = GlobalApplication.getUserFirestore();
            CollectionReference collection = firestore.collection("user_contribution").document(dataType).collection("user_collection");
            // The old and new paths differ only in the user document, so each favourite keeps its
            // document id when copied.
            CollectionReference oldFavRef = collection.document(oldUserId).collection("favourite_collection");
            CollectionReference newFavRef = collection.document(newUserId).collection("favourite_collection");

            final String finalDataType = dataType;
            System.out.println("Guest Migrate : migrateFirestoreUserCollectionEduBank : finalDataType : " + finalDataType);
            FirebaseFirestore firebaseFireStore = firestore;
            oldFavRef.get().addOnCompleteListener(new FavouriteMigrationListener(newUserId, newUserName, newFavRef, sp, dataTypePosition, c, finalDataType, firebaseFireStore, oldFavRef, oldUserId, callback));

        } catch (Exception e) {
            // An exception here ends the chain with no callback.
            e.printStackTrace();
        }

    }

    /**
     * Migrates one review data type, position 0 to 7. Old reviews become FavouriteEntry objects
     * rewritten for the new user, and each is also saved as a local synced feedback row. The new
     * user's existing reviews are then read and merged by matching entity id before
     * migrateReviewsPart writes the list. An empty or failed read skips to the next type, and
     * position 7 ends the migration.
     */
    public static void migrateReviews(int dataTypePOsition, String oldUserId, String newUserId, String newUserName, MigrationCallback callback) {
        System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews");
        System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews : dataTypePosition : " + dataTypePOsition);
        System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews : new User name : " + newUserName);
        final CollectionReference oldReviewUserRef;
        final CollectionReference newReviewUserRef;


        final String dataType;

        // Same order as migrateEduBank except that position 4 is "people"; updateReviewUserNames
        // uses the identical mapping.
        switch (dataTypePOsition) {
            case 0:
                dataType = "places";
                break;
            case 1:
                dataType = "movie";
                break;
            case 2:
                dataType = "flora";
                break;
            case 3:
                dataType = "animal";
                break;
            case 4:
                dataType = "people";
                break;
            case 5:
                dataType = "food";
                break;
            case 6:
                dataType = "language";
                break;
            case 7:
                dataType = "route";
                break;
            default:
                dataType = "";
                break;
        }

        System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews : dataType : " + dataType);
        try {
            FirebaseFirestore fireStoreProvider = GlobalApplication.getUserFirestore();
            CollectionReference collection = fireStoreProvider.collection("user_contribution").document(dataType).collection("user_collection");
            oldReviewUserRef = collection.document(oldUserId).collection("review_collection");
            newReviewUserRef = collection.document(newUserId).collection("review_collection");

            final String finalDataType = dataType;
            System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews : finalDataType : " + finalDataType);
            FirebaseFirestore firestore = fireStoreProvider;
            oldReviewUserRef.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        if (task.getResult().size() > 0) {
                            ArrayList<FavouriteEntry> favList = new ArrayList<>();
                            for (QueryDocumentSnapshot queryDocumentSnapshot : task.getResult()) {
                                DocumentSnapshot document = queryDocumentSnapshot;

                                try {
                                    FavouriteEntry no = new FavouriteEntry();
                                    // A missing numeric field becomes 0. A value that is not a
                                    // number throws NumberFormatException, and the catch below
                                    // skips this document for both the list and the local save.
                                    no.setEntityId(document.get("entity_id") == null ? 0 : Integer.parseInt(document.get("entity_id").toString()));
                                    // Concatenating with "" turns a missing field into the text
                                    // "null", which isNotBlank later treats as blank.
                                    no.setAppId("" + document.get("app_id"));
                                    no.setAppName("" + document.get("app_name"));
                                    // A missing timestamp is stored as "0".
                                    no.setRateTimestamp(String.valueOf(document.get("entity_rate_timeStamp") == null ? 0 : document.get("entity_rate_timeStamp")));
                                    no.setUserId(newUserId);
                                    no.setUserPhotoUrl(getUserPhotoUrl());
                                    no.setUserName(newUserName);
                                    no.setRating(document.get("entity_rating") == null ? 0 : Float.parseFloat(document.get("entity_rating").toString()));
                                    no.setFeedback(document.get("entity_feedback") != null ? "" + document.get("entity_feedback") : "");
                                    no.setImage("" + document.get("entity_image"));
                                    no.setName("" + document.get("entity_name"));
                                    no.setTableName("" + document.get("entity_tableName"));
                                    // The anonymous flag comes from the account signed in now, not
                                    // from the old document.
                                    no.setAnonymous(FirebaseAuth.getInstance().getCurrentUser().isAnonymous() ? 1 : 0);
                                    try {
                                        // When the old review lists image URLs, they are combined
                                        // into one photo URL that replaces the account photo set
                                        // just above.
                                        if (document.get("user_image_url") != null) {
                                            ArrayList<String> image_url = (ArrayList<String>) document.get("user_image_url");
                                            String photoUrl = null;
                                            photoUrl = ((PhotoUrlBuilder) null).build(image_url, true);
                                            no.setUserPhotoUrl(photoUrl);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    favList.add(no);
                                    RecipeItem item = new RecipeItem();
                                    item.setEntityId(document.get("entity_id") == null ? 0 : Integer.parseInt(document.get("entity_id").toString()));
                                    item.setRating(String.valueOf(document.get("entity_rating") != null ? (Float.parseFloat(document.get("entity_rating").toString())) : 0));
                                    item.setFeedback((String) document.get("entity_feedback") == null ? "" : "" + document.get("entity_feedback"));
                                    item.setTimestamp(String.valueOf(document.get("entity_rate_timeStamp") == null ? 0 : document.get("entity_rate_timeStamp")));
                                    item.setUserId(newUserId);
                                    item.setUserName(newUserName);
                                    item.setSynced(1);
                                    // The migrated review is also stored locally, marked as
                                    // synced, under the new user id.
                                    DataProvider dp = new DataProvider(true);
                                    dp.saveUserFeedback(item);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }


                            }
                            System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews : for reviews : DTO size : Old Collection : " + favList.size());


                            // The new user may already have reviews of the same entities; they are
                            // read before writing so that the merge below keeps data from both.
                            newReviewUserRef.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<QuerySnapshot> newTask) {
                                    // If this second read fails or returns nothing, favList is
                                    // written unmerged by the call after this block.
                                    if (newTask.isSuccessful()) {
                                        if (newTask.getResult().size() > 0) {

                                            for (QueryDocumentSnapshot queryDocumentSnapshot : newTask.getResult()) {
                                                DocumentSnapshot doc = queryDocumentSnapshot;

                                                try {
                                                    FavouriteEntry no = null;
                                                    int docEntityId = doc.get("entity_id") == null ? 0 : Integer.parseInt(doc.get("entity_id").toString());

                                                    int updatePosition = -1;
                                                    // A linear search for the same entity id among the
                                                    // old reviews; only the first match is merged.
                                                    for (int i1 = 0; i1 < favList.size(); i1++) {
                                                        if (docEntityId == favList.get(i1).getEntityId()) {
                                                            no = new FavouriteEntry();
                                                            no.setEntityId(docEntityId);
                                                            no.setUserName(newUserName);
                                                            no.setRating(doc.get("entity_rating") != null ? Float.parseFloat(doc.get("entity_rating").toString()) : 0);
                                                            no.setFeedback(doc.get("entity_feedback") == null ? "" : "" + doc.get("entity_feedback"));
                                                            updatePosition = i1;
                                                            break;
                                                        }
                                                    }
                                                    // Merge only when the review already exists in the old collection
                                                    if (no != null) {
                                                        try {
                                                            if (doc.get("user_image_url") != null) {
                                                                ArrayList<String> image_url = (ArrayList<String>) doc.get("user_image_url");
                                                                String photoUrl = null;
                                                                photoUrl = ((PhotoUrlBuilder) null).build(image_url, true);

                                                                if (photoUrl != null && !photoUrl.trim().equalsIgnoreCase("")) {
                                                                    no.setUserPhotoUrl(photoUrl);
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        // Photo URLs combine as new then old, joined by
                                                        // "#@@#": new "a" and old "b" give "a#@@#b". When
                                                        // only one side is set, that one is used, and blank
                                                        // or "null" text is ignored.
                                                        String photoUrl = null;
                                                        if (isNotBlank(no.getUserPhotoUrl())) {
                                                            photoUrl = no.getUserPhotoUrl();
                                                        }
                                                        System.out.println("Photo url :>" + photoUrl);
                                                        if (isNotBlank(favList.get(updatePosition).getUserPhotoUrl())) {
                                                            if (isNotBlank(photoUrl)) {
                                                                photoUrl += "#@@#" + favList.get(updatePosition).getUserPhotoUrl();
                                                            } else {
                                                                photoUrl = favList.get(updatePosition).getUserPhotoUrl();
                                                            }
                                                        }
                                                        System.out.println("Photo url with old :>" + photoUrl);

                                                        if (isNotBlank(photoUrl)) {
                                                            favList.get(updatePosition).setUserPhotoUrl(photoUrl);
                                                        }

                                                        // The old rating is kept unless it is 0 or below:
                                                        // old 0 and new 4 give 4, while old 3 and new 5 keep
                                                        // 3.
                                                        if (favList.get(updatePosition).getRating() <= 0 &&
                                                                no.getRating() > 0) {
                                                            favList.get(updatePosition).setRating(no.getRating());
                                                        }


                                                        // Feedback follows the same rule: the new text is
                                                        // used only when the old one is empty.
                                                        if ((favList.get(updatePosition).getFeedback() == null || favList.get(updatePosition).getFeedback()
                                                                .equalsIgnoreCase("")) &&
                                                                (no.getFeedback() != null && !no.getFeedback()
                                                                        .equalsIgnoreCase(""))) {
                                                            favList.get(updatePosition).setFeedback(no.getFeedback());
                                                        }

                                                        favList.get(updatePosition).setUserName(newUserName);
                                                    }

                                                    // Every document in the new collection is saved
                                                    // locally too, matched or not. A document with no
                                                    // old counterpart is not added to favList, so it is
                                                    // left as it is in Firestore.
                                                    RecipeItem item = new RecipeItem();
                                                    item.setEntityId(doc.get("entity_id") == null ? 0 : Integer.parseInt(doc.get("entity_id").toString()));
                                                    item.setRating(String.valueOf(doc.get("entity_rating") != null ? (Float.parseFloat(doc.get("entity_rating").toString())) : 0));
                                                    item.setFeedback((String) doc.get("entity_feedback") == null ? "" : "" + doc.get("entity_feedback"));
                                                    item.setTimestamp(String.valueOf(doc.get("entity_rate_timeStamp") == null ? 0 : doc.get("entity_rate_timeStamp")));
                                                    item.setUserId(newUserId);
                                                    item.setUserName(newUserName);
                                                    item.setSynced(1);
                                                    DataProvider dp = new DataProvider(true);
                                                    dp.saveUserFeedback(item);
                                                } catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                }


                                            }
                                            System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews : for Review : DTO size : New Collection : " + favList.size());
                                        }
                                    }
                                    // Written once the account's own reviews are merged into favList.
                                    migrateReviewsPart(dataTypePOsition, finalDataType, favList, firestore, newReviewUserRef, oldReviewUserRef, oldUserId, newUserId, newUserName, callback);
                                }
                            });
                        } else {
                            System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews : No data to update to new user");
                            // With no old reviews, or when the read fails, nothing is written for
                            // this type and the walk advances; only position 7 completes the
                            // migration.
                            if (dataTypePOsition == 7) {
                                callback.onMigrationComplete();
                            } else {
                                migrateReviews(dataTypePOsition + 1, oldUserId, newUserId, newUserName, callback);
                            }
                        }

                    } else {
                        System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews : Get Data to update new user :: FAILED");
                        if (dataTypePOsition == 7) {
                            callback.onMigrationComplete();
                        } else {
                            migrateReviews(dataTypePOsition + 1, oldUserId, newUserId, newUserName, callback);
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one contribution form to the contributions Firestore or, without a network, stores it
     * locally. The path is /user_contribution/android/<table>/<app
     * id>/users/<uid>/contributions/<docId>. The callback gets onStart first, then onComplete or
     * onFailure. A 1000 ms timer also calls onComplete if no Firestore listener has run by then.
     */
    public static void saveContribution(Activity a, long currentTime, String tableName, ContributionForm form, ContributionCallback callback, boolean isStoreOffline) {
        // This flag is shared static state: a second call resets it, which also affects the timer
        // of an earlier call that is still waiting.
        contributionSaved = false;
        System.out.println("Contribute FireStore : saveContributionToFireStore");
        callback.onStart();
        final FirebaseFirestore firebaseFireStore = GlobalApplication.getContributionFirestore();
        // Built the same way in savePendingContribution, so direct and pending uploads share one
        // path.
        String appID = "Carcassonne" + "_" + "840";
        String userId = AppHelper.getUserId();
        Date d = new Date();

        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String date = formatter.format(d);
        // Underscores in the entity name become hyphens so that the underscore stays a field
        // separator: time 1000, name "Old_Town" and id 5 give "1000_Old-Town_5".
        String docId = currentTime + "_" + form.getEntityName().replace("_", "-") + "_" + form.getEntityId();
        DocumentReference ref = firebaseFireStore.document("/user_contribution/android/" + tableName + "/" + appID + "/users/" + userId + "/contributions/" + docId + "/");
        Map<String, Object> entryMap = form.toMap();

        // No toast is shown here; the check only chooses between Firestore and the local store,
        // based on the active network.
        if (checkNetworkWithToast(a, Boolean.FALSE, "")) {
            // Passing the activity scopes the listeners to it, so they are removed when the
            // activity stops and do not report after that.
            ref.set(entryMap).addOnCompleteListener(a, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    contributionSaved = true;
                    // An unsuccessful task does not call the callback here; the failure listener
                    // reports it.
                    if (task.isSuccessful()) {
                        System.out.println("Contribute FireStore : FlurryAnalytics : saveContributionToFireStore : Complete");
                        callback.onComplete();
                        Log.d("FireStore", "Added contribution");
                    } else {
                        System.out.println("Contribute FireStore : FlurryAnalytics : saveContributionToFireStore : Complete : Fail");
                    }
                }
            }).addOnFailureListener(a, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    contributionSaved = true;
                    System.out.println("Contribute FireStore : FlurryAnalytics : saveContributionToFireStore : Fail");
                    callback.onFailure();
                    Log.w("FireStore", "Error adding contribution", e);
                }
            });
        } else {
            contributionSaved = true;
            String email = form.getUserEmail();
            DataProvider dp = new DataProvider(true);
            // Stored locally as a pending contribution with the same document id, and the callback
            // receives onComplete straight away.
            dp.insertFirebaseContribution(email, 0, tableName, docId, form.getEntityName(), form.getFieldName(), form.getFieldValue());
            callback.onComplete();
        }

        // The handler binds to the calling thread's looper, so this method needs a thread with a
        // looper, normally the main thread. If Firestore has not answered within a second, the
        // caller is released with onComplete; a later answer still reaches the callback.
        final Handler eventHandler = new Handler();
        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!contributionSaved) {
                    callback.onComplete();
                }
            }
        }, 1000);
    }

    /**
     * Set to true by either listener or by the offline path; read by the one-second timer in
     * saveContribution.
     */
    private static boolean contributionSaved = false;

    /**
     * Uploads one locally stored contribution to the same path shape as saveContribution and
     * deletes the local row with the given id once the write succeeds. Nothing is written when
     * there is no active network, so the row stays for a later attempt. The context must be an
     * activity, because it is cast for the listeners.
     */
    public static void savePendingContribution(Context context, String tableName, String docId, Map<String, Object> entryMap, int id, String topUserId) {
        System.out.println("Contribute FireStore : savePendingContributionToFireStore");
        final FirebaseFirestore firebaseFireStore = GlobalApplication.getContributionFirestore();
        String appID = "Carcassonne" + "_" + "840";
        // The signed-in uid takes precedence; topUserId is used only when nobody is signed in.
        String userId = topUserId;

        try {
            String loginUserId = AppHelper.getUserId();
            if (loginUserId != null) {
                userId = loginUserId;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            userId = null;
        }

        Date d = new Date();

        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String date = formatter.format(d);


        // Ingredients held as one string joined by "%" are split back into a list before upload,
        // so "salt%rice" becomes ["salt", "rice"]; a string without "%" is sent unchanged.
        if (entryMap.containsKey("ingredients")) {
            String mapString = String.valueOf(entryMap.get("ingredients"));
            if (mapString.contains("%")) {
                List<String> mapList = Arrays
                        .asList(mapString.split("\\%"));
                List<String> ingredients = new ArrayList<String>();
                Arrays.asList();
                for (int i = 0; i < mapList.size(); i++) {
                    ingredients.add(mapList.get(i));
                }
                entryMap.put("ingredients", ingredients);
            }

        }
        DocumentReference ref = firebaseFireStore.document("/user_contribution/android/" + tableName + "/" + appID + "/users/" + userId + "/contributions/" + docId + "/");

        if (checkNetworkWithToast(context, Boolean.FALSE, "")) {
            ref.set(entryMap).addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        System.out.println("Split check : Added contribution");
                        Log.d("Split check", "Added contribution");
                        DataProvider dp = new DataProvider(true);
                        // Deleting only after success means a failed write leaves the row in place
                        // for another try.
                        dp.deleteFirebaseContribution(id);
                    }
                }
            }).addOnFailureListener((Activity) context, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    System.out.println("Split check : Error adding contribution");
                    Log.w("Split check", "Error adding contribution", e);
                }
            });
        }
    }

    /**
     * Starts a ContributionSubmitTask for only the first pending contribution, and only when a
     * network is available; the context must be an activity. A missing stored e-mail falls back to
     * a fixed placeholder.
     */
    public static void uploadFirstPendingContribution(Context context) {
        SharedPreferences sp = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        DataProvider dp = new DataProvider(true);
        ArrayList<Contribution> contributions = dp.getPendingContributions();
        String email = sp.getString("userEmailId", "abcd");
        if (isNetworkAvailable(context) && contributions != null && contributions.size() > 0) {
            System.out.println("Contribution started from DB, count:" + contributions.size() + " name:" + contributions.get(0).getName());
            new ContributionSubmitTask((Activity) context, contributions.get(0), email, false, false).execute();
        }
    }


    /**
     * Sets both storage roots with a trailing slash; when external files storage is unavailable,
     * the external root points at internal storage as well.
     */
    public static void initStoragePaths(Context c) {

        if (c.getExternalFilesDir(null) != null) {
            AppConfig.externalStoragePath = c.getExternalFilesDir(null).toString() + "/";
            AppConfig.internalStoragePath = c.getFilesDir().toString() + "/";
        } else {
            AppConfig.externalStoragePath = c.getFilesDir() + "/";
            AppConfig.internalStoragePath = c.getFilesDir().toString() + "/";
        }

    }

    /**
     * Asks the user to download a content pack, with leftBtnText on the positive button.
     * Confirming checks the network, then checks that no download or extraction is running, resets
     * the pack's stored version to "0.0" under its lowercased key and starts DownloadService,
     * recording isImage as false in preferences. An empty productId falls back to
     * DownloadManager2's current product.
     */
    public static void showDownloadDialog(final Context context, String productId, String msg, String leftBtnText, String rightBtnText) {

        SharedPreferences sp = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        Typeface customFont = null;
        // Some base languages get a bundled font for the buttons and the message. Any other
        // language leaves customFont null, and setTypeface(null) keeps the default font.
        String lang = sp.getString("base_lang_selected", "english");
        if (lang.equalsIgnoreCase("punjabi")) {
            customFont = Typeface.createFromAsset(context.getAssets(), "fonts/bulara_5.ttf");
        } else if (lang.equalsIgnoreCase("gujarati") || lang.equalsIgnoreCase("telugu") || lang.equalsIgnoreCase("malayalam") || lang.equalsIgnoreCase("tamil")) {
            customFont = Typeface.createFromAsset(context.getAssets(), "fonts/shruti.ttf");
        }

        final String productKey;
        if (productId != null && !productId.equalsIgnoreCase("")) {
            productKey = productId;
        } else {
            productKey = DownloadManager2.getInstance(context).getProductId();
        }
        final AlertDialog ad = new AlertDialog.Builder(context).setCancelable(false).setMessage(msg).setPositiveButton(leftBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (AppHelper.isNetworkAvailable(context)) {

                    // Both the download and the extraction are checked so that only one pack
                    // operation runs at a time; otherwise the user is told that a download is in
                    // progress.
                    if (!AppHelper.isDownloadRunning(context) && !AppHelper.isExtractionRunning(context)) {
                        if (productKey != null && !productKey.equalsIgnoreCase("")) {
                            PackDatabase dt = new PackDatabase(context);
                            dt.open(context);
                            dt.updateVersion(productKey.toLowerCase(), "0.0");
                            dt.close(context);
                        }
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.putExtra("productId", productKey);
                        intent.putExtra("isPackage", false);
                        editor.putBoolean("isImage", false).apply();
                        context.startService(intent);
                    } else {
                        AppHelper.showStyledToast(context, context.getString(R.string.msg_downloading_progress), Toast.LENGTH_LONG);
                    }

                } else {
                    AppHelper.showToastResId(context, R.string.checknetwork);
                }
            }
        }).setNegativeButton(rightBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
        // The button and message views exist only after show(), which is why these lookups come
        // after it.
        TextView positive = (TextView) ad.findViewById(android.R.id.button1);
        positive.setTypeface(customFont);

        TextView negative = (TextView) ad.findViewById(android.R.id.button2);
        negative.setTypeface(customFont);

        TextView message = (TextView) ad.findViewById(android.R.id.message);
        message.setTypeface(customFont);
    }


    /**
     * Lollipop and later get the dedicated notification icon; earlier versions get the app logo.
     */
    public static int getNotificationIcon() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return com.seltavik.cg.carcassonne.R.drawable.ic_common_notification;
        }
        return com.seltavik.cg.carcassonne.R.drawable.logo;
    }

    /**
     * Capitalises the first character of each space-separated word. Runs of spaces produce empty
     * pieces whose substring call throws, and the catch skips them, so "hello  world" becomes
     * "Hello World". A word starting with anything other than an ASCII letter or digit keeps its
     * first character unchanged. Null gives null.
     */
    public static String capitalizeWords(String str) {

        if (str != null) {

            String res = "";
            String strArray[] = str.trim().split(" ");
            if (strArray.length > 0 && str != null) {
                for (int i = 0; i < strArray.length; i++) {

                    String first;
                    try {
                        first = strArray[i].substring(0, 1);

                        if (!first.matches("[0-9]") && !first.matches(".*[a-zA-Z]+.*")) {
                            res = res + " " + strArray[i].charAt(0) + strArray[i].substring(1);
                        } else {
                            res = res + " " + String.valueOf(Character.toUpperCase(strArray[i].charAt(0))) + strArray[i].substring(1);
                        }

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
            return res.trim();
        }
        return null;
    }

    /**
     * Same flow as showDownloadDialog, but rightBtnText labels the positive button and isImage
     * travels as an intent extra instead of a preference; the preference editor is created but not
     * written.
     */
    public static void showDownloadPrompt(final Context context, String productId, String msg, String leftBtnText, String rightBtnText) {

        SharedPreferences sp = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();

        Typeface customFont = null;
        String lang = sp.getString("base_lang_selected", "english");
        if (lang.equalsIgnoreCase("punjabi")) {
            customFont = Typeface.createFromAsset(context.getAssets(), "fonts/bulara_5.ttf");
        } else if (lang.equalsIgnoreCase("gujarati") || lang.equalsIgnoreCase("telugu") || lang.equalsIgnoreCase("malayalam") || lang.equalsIgnoreCase("tamil")) {
            customFont = Typeface.createFromAsset(context.getAssets(), "fonts/shruti.ttf");
        }

        final String productKey;

        if (productId != null && !productId.equalsIgnoreCase("")) {
            productKey = productId;
        } else {
            productKey = DownloadManager2.getInstance(context).getProductId();
        }
        final AlertDialog ad = new AlertDialog.Builder(context).setCancelable(false).setMessage(msg).setPositiveButton(rightBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (AppHelper.isNetworkAvailable(context)) {

                    if (!AppHelper.isDownloadRunning(context) && !AppHelper.isExtractionRunning(context)) {
                        if (productKey != null && !productKey.equalsIgnoreCase("")) {
                            PackDatabase dt = new PackDatabase(context);
                            dt.open(context);
                            dt.updateVersion(productKey.toLowerCase(), "0.0");
                            dt.close(context);
                        }
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.putExtra("productId", productKey);
                        intent.putExtra("isPackage", false);
                        intent.putExtra("isImage", false);
                        context.startService(intent);
                    } else {
                        AppHelper.showStyledToast(context, context.getString(R.string.msg_downloading_progress), Toast.LENGTH_LONG);
                    }

                } else {
                    AppHelper.showToastResId(context, R.string.checknetwork);
                }
            }
        }).setNegativeButton(leftBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
        TextView positive = (TextView) ad.findViewById(android.R.id.button1);
        positive.setTypeface(customFont);

        TextView negative = (TextView) ad.findViewById(android.R.id.button2);
        negative.setTypeface(customFont);

        TextView message = (TextView) ad.findViewById(android.R.id.message);
        message.setTypeface(customFont);
    }

    /**
     * Uppercases only the first character; an empty string is returned as is and null gives null.
     */
    public static String capitalizeFirstLetter(String original) {
        if (original != null) {
            if (original.length() == 0)
                return original;
            else
                return original.substring(0, 1).toUpperCase() + original.substring(1);
        }
        return null;
    }

    /**
     * Returns true only when the active network is connected. When offline and shouldToast is
     * true, it shows a themed long toast with msg, or the standard check-network text when msg is
     * blank, and cancels it after one second. Any exception outside the styling step gives false.
     */
    public static Boolean checkNetworkWithToast(Context c, Boolean shouldToast, String msg) {
        boolean activeNetwork = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the active network counts here, unlike isNetworkAvailable, which scans every
            // network.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                activeNetwork = true;
            } else {
                if (shouldToast) {
                    if (msg != null && !msg.trim().equals("")) {
                        Toast t = Toast.makeText(c, msg, Toast.LENGTH_LONG);
                        int color = c.getResources().getColor(com.seltavik.cg.carcassonne.R.color.text_color_black_white);
                        int color1 = c.getResources().getColor(com.seltavik.cg.carcassonne.R.color.bg_color_white_darkGrey);
                        // getView can return null for plain text toasts on newer Android versions;
                        // the resulting NullPointerException is caught and the toast shows
                        // unstyled.
                        View view = t.getView();
                        try {
                            view.getBackground().setColorFilter(color1, PorterDuff.Mode.SRC_IN);
                            TextView textView = (TextView) view.findViewById(android.R.id.message);
                            textView.setTextColor(color);
                            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        } catch (NullPointerException npe) {
                            npe.printStackTrace();
                        }

                        t.show();

                        final Toast toast = t;
                        // The one-second cancel cuts the long toast short; new Handler() needs a
                        // looper on the calling thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toast.cancel();
                            }
                        }, 1000);
                    } else {
                        Toast t = Toast.makeText(c, com.seltavik.cg.carcassonne.R.string.checknetwork, Toast.LENGTH_LONG);
                        int color = c.getResources().getColor(com.seltavik.cg.carcassonne.R.color.text_color_black_white);
                        int color1 = c.getResources().getColor(com.seltavik.cg.carcassonne.R.color.bg_color_white_darkGrey);

                        try {
                            View view = t.getView();
                            view.getBackground().setColorFilter(color1, PorterDuff.Mode.SRC_IN);
                            TextView textView = (TextView) view.findViewById(android.R.id.message);
                            textView.setTextColor(color);
                            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        } catch (NullPointerException npe) {
                            npe.printStackTrace();
                        }

                        t.show();

                        final Toast toast = t;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toast.cancel();
                            }
                        }, 1000);
                    }

                }
                activeNetwork = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activeNetwork;
    }

    /**
     * Opens the SD card check screen only while AppConfig.sdCardState is 0. It runs in a new task
     * and clears any activities above an existing instance of that screen.
     */
    public static void openSdCardCheck(Activity context) {

        if (AppConfig.sdCardState == 0) {
            context.startActivity(new Intent().setClass(context, CheckSDCard.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }


    /**
     * A short toast from a string resource, themed with the app's text and background colours and
     * centred vertically; styling is skipped when the toast has no view.
     */
    public static void showToastResId(Context context, int resId) {
        Toast t = Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT);
        int color = context.getResources().getColor(com.seltavik.cg.carcassonne.R.color.text_color_black_white);
        int color1 = context.getResources().getColor(com.seltavik.cg.carcassonne.R.color.bg_color_white_darkGrey);
        View view = t.getView();
        try {
            view.getBackground().setColorFilter(color1, PorterDuff.Mode.SRC_IN);
            TextView textView = (TextView) view.findViewById(android.R.id.message);
            textView.setTextColor(color);
            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        t.show();

    }


    /**
     * Tries year-month-day, then year-month, then year alone, and returns the first that parses,
     * reformatted with the month spelled out; text that fits none comes back unchanged. Parsing
     * needs only a matching prefix, so a full date followed by a time still takes the first form.
     */
    public static String formatDateString(String date) {
        String[] formatStrings = {"yyyy-MM-dd", "yyyy-MM", "yyyy"};
        for (String formatString : Arrays.asList(formatStrings)) {
            try {
                switch (formatString) {
                    case "yyyy-MM-dd":
                        return new java.text.SimpleDateFormat("dd MMMM yyyy").format(new java.text.SimpleDateFormat(formatString).parse(date));

                    // date = "1989-03-28" ---> 28 March 1989

                    case "yyyy-MM":
                        return new java.text.SimpleDateFormat("MMMM yyyy").format(new java.text.SimpleDateFormat(formatString).parse(date));

                    // date = "1989-03" ---> March 1989

                    case "yyyy":
                        return new java.text.SimpleDateFormat("yyyy").format(new java.text.SimpleDateFormat(formatString).parse(date));
                    // date = "1989" ---> 1989
                    default:
                        return new java.text.SimpleDateFormat("dd MMMM yyyy").format(new java.text.SimpleDateFormat(formatString).parse(date));
                }
            } catch (ParseException pe) {
            }
        }
        return date;
    }

    /**
     * Same styling as showToastResId, applied to literal text.
     */
    public static void showToastText(Context context, String text) {
        Toast t = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        int color = context.getResources().getColor(com.seltavik.cg.carcassonne.R.color.text_color_black_white);
        int color1 = context.getResources().getColor(com.seltavik.cg.carcassonne.R.color.bg_color_white_darkGrey);
        View view = t.getView();
        try {
            view.getBackground().setColorFilter(color1, PorterDuff.Mode.SRC_IN);
            TextView textView = (TextView) view.findViewById(android.R.id.message);
            textView.setTextColor(color);
            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        t.show();

    }

    /**
     * Decodes the Base64 input and decrypts it with AES using getAesKey; mode 2 is
     * Cipher.DECRYPT_MODE. The plaintext is read as UTF-8. Any failure, such as a wrong key or bad
     * padding, is logged and gives null.
     */
    public static String decryptAes(String str) throws Exception {
        Key localKey = getAesKey();
        try {
            Cipher localCipher = Cipher.getInstance("AES");
            localCipher.init(2, localKey);
            byte[] arrayOfByte2 = localCipher.doFinal(Base64
                    .decode(str, 0));
            String decryptedString = new String(arrayOfByte2, "UTF-8");
            return decryptedString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Installs a default handler that prints the stack trace and then passes the crash on to the
     * handler installed before it, so the usual crash handling still happens; each call adds
     * another layer.
     */
    public static void installCrashLogger() {
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, e);
                }
            }
        });
    }

    /**
     * Final step of a review pull: deletes this user's local feedback rows whose entity id is
     * absent from reviewList, then tells the callback on the main thread 100 ms later. Being
     * queued on reviewSyncExecutor, it runs after all per-type parsing queued before it. The
     * synced flag is set even when the pass throws.
     */
    private static void syncReviewsWithFirestore(ArrayList<RecipeItem> reviewList, String finalUser_id, ReviewSyncCallback callback) {
        reviewSyncExecutor.execute(() -> {
            try {
                DataProvider dp = new DataProvider(true, true);
                ArrayList<RecipeItem> all = dp.getAllUserFeedback(finalUser_id);
                for (RecipeItem allRev : all) {
                    boolean found = false;
                    for (RecipeItem rev : reviewList) {
                        // Rows are matched by entity id only: local ids 4 and 9 with remote id 9
                        // delete the row for 4.
                        if (allRev.getEntityId() == rev.getEntityId()) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        try {
                            DataProvider dpDel = new DataProvider(true);
                            dpDel.deleteUserFeedbackByEntity(allRev.getEntityId(), finalUser_id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("Review Refresh called");
                        callback.onReviewsRefreshComplete();
                    }
                }, 100);

            } catch (Exception e) {
                e.printStackTrace();
            }
            AppConfig.firebaseReviewsSynced = true;
            System.out.println("Rev Check : syncCurrentUserReviewsWithFirestore : FIREBASE_REVIEWS_SYNCED : " + AppConfig.firebaseReviewsSynced);
        });


    }

    /**
     * Shows the rate-us dialog, not cancellable, so only its buttons close it. Each button's
     * choice is remembered in "myPref" under the keys written below.
     */
    public static void showRateDialog(final Activity act) {
        final SharedPreferences prefs = act.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        final Dialog rateDialog = new Dialog(act);
        rateDialog.setContentView(R.layout.dialog_app_rate);
        Button rateb = (Button) rateDialog.findViewById(R.id.btnRate);
        Button laterb = (Button) rateDialog
                .findViewById(R.id.btnLater);
        Button alreadyrated = (Button) rateDialog
                .findViewById(R.id.btnAlreadyRated);
        Button cancelb = (Button) rateDialog
                .findViewById(R.id.btnCancel);
        // Once the user has chosen to rate, later showings swap "Remind me later" for "Already
        // Rated"; 8 and 0 are View.GONE and View.VISIBLE.
        if (prefs
                .getBoolean("appirate_show_after_on_rate",
                        false)) {
            laterb.setVisibility(8);
            alreadyrated.setVisibility(0);
        }
        TextView rdt = (TextView) rateDialog
                .findViewById(R.id.rateTitle);
        TextView rdtxt = (TextView) rateDialog
                .findViewById(R.id.rateMsg);
        Random r = new Random();
        rdt.setText("Rate Us");
        // Different text is shown after an in-app purchase, according to the
        // "appirater_show_after_inapp" flag.
        if (prefs.getBoolean("appirater_show_after_inapp",
                false)) {
            rdtxt.setText("Thanks for purchasing InApp! \n If you find the app useful, \n shower some love by rating the app!");
        } else {
            rdtxt.setText("If you find the app useful, \n shower some love by rating the app!  \n We will appreciate your gesture!");
        }
        rateb.setText("Rate Carcassonne");
        rateb.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Tries the store app first and falls back to the store's web page when no
                // activity handles the market link. Choosing to rate resets both launch timestamps
                // and turns remind-later off.
                if (AppHelper.isNetworkAvailable(act)) {
                    String packageName = act.getPackageName();
                    try {
                        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    }
                    editor.putLong("appirater_launch_date", System.currentTimeMillis());
                    editor.putLong("date_firstlaunch", System.currentTimeMillis());
                    editor.putBoolean("appirate_show_after_on_rate", true);
                    editor.putBoolean("appirater_show_after_remind_later", false);
                    editor.apply();
                } else {
                    AppHelper.showStyledToast(act, act.getString(R.string.checknetwork), Toast.LENGTH_LONG);
                }
                if (rateDialog != null) {
                    rateDialog.dismiss();
                }
            }
        });
        laterb.setText("Remind me later");
        laterb.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Restarts the launch timestamps and sets the remind-later flag.
                editor.putLong("appirater_launch_date", System.currentTimeMillis());
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.putBoolean("appirater_show_after_remind_later", true);
                editor.apply();
                if (rateDialog != null) {
                    rateDialog.dismiss();
                }
            }
        });
        alreadyrated.setText("Already Rated");
        alreadyrated.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                editor.putBoolean("appirater_show_after_already_rated", true);
                editor.apply();
                if (rateDialog != null) {
                    rateDialog.dismiss();
                }
            }
        });
        cancelb.setText("Cancel");
        cancelb.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Cancel changes no preference; it only warns when the device is offline.
                if (!AppHelper.isNetworkAvailable(act)) {
                    AppHelper.showStyledToast(act, act.getString(R.string.checknetwork), Toast.LENGTH_LONG);
                }
                if (rateDialog != null) {
                    rateDialog.dismiss();
                }


            }
        });
        rateDialog.setCancelable(false);
        rateDialog.show();
    }

    /**
     * Enqueues an image download with DownloadManager into the app's external files directory
     * under dbName, unless a download or extraction is already running. The returned id, file
     * name, product id and isImage=true are saved in "myPref". Otherwise a themed short toast says
     * a download is in progress.
     */
    public static void startImageDownload(final Context context, String downloadUrl, String dbName, String productId) {

        SharedPreferences sp = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        if (!isDownloadRunning(context) && !AppHelper.isExtractionRunning(context)) {

            try {
                Long reference;
                String downloadingItemDbName;
                System.out.println("packageDownloadUrl : " + downloadUrl);

                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                request.setDescription(productId);
                request.setTitle("Carcassonne");
                // A null type puts the file directly in the app's external files directory rather
                // than in a subfolder.
                request.setDestinationInExternalFilesDir(context, null, dbName);
                reference = dm.enqueue(request);
                downloadingItemDbName = dbName;

                // isDownloadRunning queries this id; each new download overwrites it, so only the
                // latest one is tracked.
                editor.putLong("downloadId", reference);
                editor.putString("downloadingItemDbName", downloadingItemDbName);
                editor.putString("downloadingItemId", productId);
                editor.putBoolean("isImage", true);
                editor.apply();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast t = Toast.makeText(context, context.getString(R.string.download_in_progress_msg), Toast.LENGTH_SHORT);
            int color = 0;
            int color1 = 0;

            // An explicit DARKMODE or LIGHTMODE preference wins; otherwise the system night flag
            // decides. color tints the background and color1 colours the text.
            if (sp.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT")
                    .equalsIgnoreCase("DARKMODE")) {
                color = context.getResources().getColor(
                        com.seltavik.cg.carcassonne.R.color.black);
                color1 = context.getResources().getColor(
                        com.seltavik.cg.carcassonne.R.color.white);
            } else if (sp.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT")
                    .equalsIgnoreCase("LIGHTMODE")) {
                color = context.getResources().getColor(
                        com.seltavik.cg.carcassonne.R.color.white);
                color1 = context.getResources().getColor(
                        com.seltavik.cg.carcassonne.R.color.black);
            } else if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                color = context.getResources().getColor(
                        com.seltavik.cg.carcassonne.R.color.black);
                color1 = context.getResources().getColor(
                        com.seltavik.cg.carcassonne.R.color.white);
            } else {
                color = context.getResources().getColor(
                        com.seltavik.cg.carcassonne.R.color.white);
                color1 = context.getResources().getColor(
                        com.seltavik.cg.carcassonne.R.color.black);
            }
            View view = t.getView();
            try {
                view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                TextView textView = (TextView) view.findViewById(android.R.id.message);
                textView.setTextColor(color1);
                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            t.show();
        }
    }

    /**
     * A themed toast for any duration; null or empty text shows nothing, and a toast without a
     * view is shown unstyled.
     */
    public static void showStyledToast(final Context context, String text, int duration) {
        if (text != null && !text.equalsIgnoreCase("")) {
            final Toast toast = Toast.makeText(context, text, duration);

            int color = context.getResources().getColor(com.seltavik.cg.carcassonne.R.color.text_color_black_white);
            int color1 = context.getResources().getColor(com.seltavik.cg.carcassonne.R.color.bg_color_white_darkGrey);

            View view = toast.getView();
            try {
                if (view != null) {
                    view.getBackground().setColorFilter(color1, PorterDuff.Mode.SRC_IN);
                    TextView textView = (TextView) view.findViewById(android.R.id.message);
                    textView.setTextColor(color);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            toast.show();
        }
    }

    /**
     * Same as startImageDownload for a zip pack: the file is named dbName plus ".zip", and the
     * package-downloading and package-updating flags are stored along with isImage set to false.
     */
    public static void startPackageDownload(Context context, String downloadUrl, String dbName, String productId, boolean isPackageDownloading, boolean isPackageUpdating) {

        SharedPreferences sp = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        if (!isDownloadRunning(context) && !AppHelper.isExtractionRunning(context)) {

            try {
                Long reference;
                String downloadingItemDbName;
                System.out.println("packageDownloadUrl : " + downloadUrl);

                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                request.setDescription(dbName + ".zip");
                request.setTitle("Carcassonne");
                request.setDestinationInExternalFilesDir(context, null, dbName + ".zip");
                reference = dm.enqueue(request);
                downloadingItemDbName = dbName;

                editor.putLong("downloadId", reference);
                editor.putString("downloadingItemDbName", downloadingItemDbName);
                editor.putString("downloadingItemId", productId);
                editor.putBoolean("isPackageDownloading", isPackageDownloading);
                editor.putBoolean("isPackageUpdating", isPackageUpdating);
                editor.putBoolean("isImage", false);
                editor.apply();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast t = Toast.makeText(context, context.getResources().getString(com.seltavik.cg.carcassonne.R.string.download_in_progress_msg), Toast.LENGTH_SHORT);
            int color = 0;
            int color1 = 0;
            if (sp.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT")
                    .equalsIgnoreCase("DARKMODE")) {
                color = context.getResources().getColor(
                        com.seltavik.cg.carcassonne.R.color.black);
                color1 = context.getResources().getColor(
                        com.seltavik.cg.carcassonne.R.color.white);
            } else if (sp.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT")
                    .equalsIgnoreCase("LIGHTMODE")) {
                color = context.getResources().getColor(
                        com.seltavik.cg.carcassonne.R.color.white);
                color1 = context.getResources().getColor(
                        com.seltavik.cg.carcassonne.R.color.black);
            } else if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                color = context.getResources().getColor(
                        com.seltavik.cg.carcassonne.R.color.black);
                color1 = context.getResources().getColor(
                        com.seltavik.cg.carcassonne.R.color.white);
            } else {
                color = context.getResources().getColor(
                        com.seltavik.cg.carcassonne.R.color.white);
                color1 = context.getResources().getColor(
                        com.seltavik.cg.carcassonne.R.color.black);
            }
            View view = t.getView();
            try {
                view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                TextView textView = (TextView) view.findViewById(android.R.id.message);
                textView.setTextColor(color1);
                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            t.show();
        }


    }

    /**
     * Places the toast near a view: x is the view's left edge plus a quarter of its width, and y
     * is its bottom plus twice its height. Left 100, width 80, bottom 300 and height 40 give x 120
     * and y 380. The view's coordinates are relative to its parent.
     */
    public static void showToastAtView(Context context, String text, int duration, View v) {
        if (text != null && !text.equalsIgnoreCase("")) {

            final int x, y;
            x = v.getLeft() + v.getWidth() / 4;
            y = v.getBottom() + (2 * v.getHeight());
            final Toast toast = Toast.makeText(context, text, duration);

            int color = context.getResources().getColor(com.seltavik.cg.carcassonne.R.color.text_color_black_white);
            int color1 = context.getResources().getColor(com.seltavik.cg.carcassonne.R.color.bg_color_white_darkGrey);

            View view = toast.getView();
            try {
                view.getBackground().setColorFilter(color1, PorterDuff.Mode.SRC_IN);
                TextView textView = (TextView) view.findViewById(android.R.id.message);
                textView.setTextColor(color);
                toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            toast.show();
        }
    }

    /**
     * HMAC-SHA256 of value, keyed by the UTF-8 bytes of key, returned as single-line Base64. value
     * uses the platform default charset, which is UTF-8 on Android. Returns null on any failure.
     */
    public static String hmacSha256Base64(String value, String key) {
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
            sha256_HMAC.init(secret_key);

            return Base64.encodeToString(sha256_HMAC.doFinal(value.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        }
    }

    /**
     * Also treats the text "null" as blank, because the migration code builds strings with "" +
     * value, which turns a missing field into "null".
     */
    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().equalsIgnoreCase("") && !value.trim().equalsIgnoreCase("null");
    }

    /**
     * Wraps the byte key from Keys as an AES key.
     */
    private static Key getAesKey() throws Exception {
        SecretKeySpec localSecretKeySpec = new SecretKeySpec(Keys.AES_KEY, "AES");
        return localSecretKeySpec;
    }

    /**
     * Pulls the signed-in user's reviews for one data type, 0 to 7, and recurses through the list.
     * Each document is saved locally as synced and appended to reviewList on reviewSyncExecutor;
     * after the last position, syncReviewsWithFirestore deletes local reviews not found remotely.
     * The reviews argument is only passed along. Without a signed-in user it reports failure at
     * once.
     */
    public static void syncCurrentUserReviews(ReviewSyncCallback callback, ArrayList<RecipeItem> reviews, int dataTypePosition) {

        callback.onReviewsRefreshStarted();
        // The clear is queued on the same executor so that it runs before this pull's additions.
        if (dataTypePosition == 0) {
            reviewSyncExecutor.execute(() -> AppHelper.reviewList.clear());
        }

        final String user_id = getUserId();

        // Indexed by dataTypePosition; the order differs from the migration lists, with "language"
        // at 5 and "people" at 6.
        ArrayList<String> mTables = new ArrayList<>();
        mTables.add("places");
        mTables.add("food");
        mTables.add("movie");
        mTables.add("animal");
        mTables.add("flora");
        mTables.add("language");
        mTables.add("people");
        mTables.add("route");

        String dataType = mTables.get(dataTypePosition);

        if (user_id != null) {


            //For getting all reviews of the current user
            final Query revRef = FirebaseFirestore.getInstance().collection("user_contribution").document(dataType).collection("user_collection").document(user_id).collection("review_collection");

            revRef.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                 @Override
                                                 public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                     if (task.isSuccessful()) {
                                                         System.out.println("Rev Check : syncCurrentUserReviewsWithFirestore : task.isSuccessful() ");
                                                         reviewSyncExecutor.execute(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                                                                     try {
                                                                         RecipeItem reviewItem = new RecipeItem();
                                                                         // entity_id must be a whole number and
                                                                         // entity_rate_timeStamp a string, or the cast throws
                                                                         // and the document is skipped. A missing rating is
                                                                         // stored as the text "null".
                                                                         reviewItem.setEntityId(((Long) documentSnapshot.getData().get("entity_id")).intValue());
                                                                         reviewItem.setRating(String.valueOf(documentSnapshot.getData().get("entity_rating")));
                                                                         reviewItem.setFeedback((String) documentSnapshot.getData().get("entity_feedback"));
                                                                         reviewItem.setTimestamp((String) documentSnapshot.getData().get("entity_rate_timeStamp"));
                                                                         reviewItem.setUserId(user_id);
                                                                         reviewItem.setUserName(getUserDisplayName());
                                                                         reviewItem.setSynced(1);
                                                                         DataProvider dp = new DataProvider(true);
                                                                         // Saved locally before it joins reviewList, so a
                                                                         // document whose save throws is not kept in the
                                                                         // list.
                                                                         dp.saveUserFeedback(reviewItem);
                                                                         AppHelper.reviewList.add(reviewItem);

                                                                     } catch (Exception ex) {
                                                                         ex.printStackTrace();
                                                                     }
                                                                 }
                                                             }
                                                         });


                                                     } else {
                                                         System.out.println("Rev Check : syncCurrentUserReviewsWithFirestore : task.isSuccessful() not ");
                                                     }

                                                     // Reached whether the query succeeded or failed, so
                                                     // the walk continues past a failing type.
                                                     if (dataTypePosition < mTables.size() - 1) {
                                                         syncCurrentUserReviews(callback, reviews, dataTypePosition + 1);
                                                     } else {
                                                         if (dataTypePosition >= mTables.size() - 1) {
                                                             syncReviewsWithFirestore(AppHelper.reviewList, user_id, callback);
                                                         }
                                                     }

                                                 }
                                             }
            )
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            System.out.println("Rev Check : syncCurrentUserReviewsWithFirestore : onFailListener() ");
                            if (dataTypePosition < mTables.size() - 1) {
                                syncCurrentUserReviews(callback, reviews, dataTypePosition + 1);
                            } else {
                                // Only a failure at the last position reports
                                // onReviewsRefreshFailed.
                                callback.onReviewsRefreshFailed();
                            }
                        }
                    });
        } else {
            callback.onReviewsRefreshFailed();
        }
    }

    /**
     * Posts a notification with the given text, expandable as big text, and replaces any earlier
     * one with the same id. On Android 8 and later the channel is created first; creating a
     * channel that already exists keeps the importance the user chose for it.
     */
    public static void showNotification(Context context, String msg, int notificationId) {


        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(), PendingIntent.FLAG_IMMUTABLE);
        System.out.println(msg);

        NotificationManager mNotifMan = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("Travel local notification", "Carcassonne Daily Notification", importance);
            mChannel.setDescription("Make your travel worth remembering by discovering something exotic!");
            mChannel.enableLights(true);
            mChannel.setLightColor(ContextCompat.getColor(context, R.color.title_bg));
            mChannel.enableVibration(true);
            mNotifMan.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Travel local notification");
        mBuilder.setSmallIcon(AppHelper.getNotificationIcon());
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setContentTitle("Carcassonne");
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(msg);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setContentText(msg);

        Notification notifyObj = mBuilder.build();
        mNotifMan.notify(notificationId, notifyObj);
    }

    /**
     * Pushes the local favourites to the signed-in user's favourite_collection in one batch, then
     * pulls everything back through syncFavouritesFromFirestore from position 0, whether or not
     * the push committed. A null or empty list skips the push. Without a signed-in user it reports
     * failure.
     */
    public static void syncFavouritesWithFirestore(ArrayList<Entity> lte, EdubankSyncCallback callback, String userId, SharedPreferences sp) {
        System.out.println("Rev check : syncFavouriteWithFireStore");
        callback.onFavouritesRefreshStarted();
        String user_id = getUserId();
        if (user_id != null) {

            FirebaseFirestore firebaseFireStore = FirebaseFirestore.getInstance();

            String dataTypePath = null;
            // Get a new write batch
            WriteBatch batch = firebaseFireStore.batch();
            if (lte != null && lte.size() > 0) {

                for (int i = 0; i < lte.size(); i++) {
                    // The view type selects the data type document; list_view tables use their own
                    // lowercased name, so "Book" goes to "book". A view type outside this switch
                    // keeps the path chosen for the previous entry.
                    switch (lte.get(i).getViewType()) {
                        case "list_view":
                            if (lte.get(i).getTableName().equalsIgnoreCase("movie")) {
                                dataTypePath = "movie";
                            } else if (lte.get(i).getTableName().equalsIgnoreCase("flora")) {
                                dataTypePath = "flora";
                            } else if (lte.get(i).getTableName().equalsIgnoreCase("animal")) {
                                dataTypePath = "animal";
                            } else if (lte.get(i).getTableName().equalsIgnoreCase("Celebrity_Cells")) {
                                dataTypePath = "Celebrity_Cells";
                            } else {
                                dataTypePath = lte.get(i).getTableName().toLowerCase();
                            }
                            break;
                        case "map_view":
                            dataTypePath = "places";
                            break;
                        case "food_view":
                            dataTypePath = "food";
                            break;
                        case "language_view":
                            dataTypePath = "language";
                            break;
                        case "route_view":
                            dataTypePath = "route";
                            break;
                    }


                    // The document key is the lowercased table plus the id, e.g. "movie_12". The
                    // path uses the signed-in uid, while the entry itself carries the userId
                    // argument.
                    String entityType = lte.get(i).getTableName().toLowerCase() + "_" +
                            lte.get(i).getId();

                    final FavouriteEntry fv = new FavouriteEntry(lte.get(i).getId(), lte.get(i).getName().toLowerCase(), lte.get(i).getTableName().toLowerCase(), lte.get(i).getImage(), "840", userId);
                    Map<String, Object> entityMap = fv.getFavouriteMap();

                    batch.set(firebaseFireStore.collection("user_contribution").document(dataTypePath).collection("user_collection").document(user_id).collection("favourite_collection").document(entityType), entityMap);

                }

                batch.commit()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task1) {
                                if (task1.isSuccessful()) {
                                    // Write batch done
                                    System.out.println("Data saved non sync ids");
                                } else {
                                    System.out.println("Data not saved :" + task1.getException());
                                }

                                syncFavouritesFromFirestore(user_id, firebaseFireStore, callback, 0, sp);
                            }
                        });
            } else {
                syncFavouritesFromFirestore(user_id, firebaseFireStore, callback, 0, sp);
            }
        } else {
            callback.onFavouritesRefreshFailed();
        }
    }

    /**
     * A random colour with alpha 150; each channel starts from white's 255 and adds a draw of 0 to
     * 255 from the shared generator.
     */
    public static int randomColor() {
        int red = Color.red(Color.WHITE);
        int green = Color.green(Color.WHITE);
        int blue = Color.blue(Color.WHITE);

        red += random.nextInt(256);
        green += random.nextInt(256);
        blue += random.nextInt(256);
        return Color.argb(150, (red), (green), (blue));
    }


    /**
     * Splits on any of the characters in splitmethod, capitalises each token's first letter and
     * lowercases the rest in the US locale, and appends a space after every token, the last one
     * included: "hELLO wORLD" with " " gives "Hello World ".
     */
    public static String toTitleCase(String input, String splitmethod) {
        StringTokenizer st = new StringTokenizer(input, splitmethod);
        String val = "";
        while (st.hasMoreElements()) {
            String str = st.nextElement().toString();
            str = String.valueOf(str.charAt(0))
                    .toUpperCase(Locale.US)
                    + str.substring(1, str.length()).toLowerCase(Locale.US) + " ";

            val += str;
        }
        return val;

    }

    /**
     * Like randomColor, but with alpha 80 and each channel divided by 1.7, so the smallest sum,
     * 255, becomes 150.
     */
    public static int randomDimColor() {
        int red = Color.red(Color.WHITE);
        int green = Color.green(Color.WHITE);
        int blue = Color.blue(Color.WHITE);

        red += random.nextInt(256);
        green += random.nextInt(256);
        blue += random.nextInt(256);
        return Color.argb(80, (int) (red / 1.7), (int) (green / 1.7), (int) (blue / 1.7));
    }

    /**
     * Rewrites the user name and photo URL on the new user's entity_collection entries for every
     * review type. It recurses synchronously through positions 0 to 8 without waiting for any
     * query, so all reads start at once; position 8 maps to the empty type. Only position 7's
     * query calls the callback: completion when it succeeds, failure with its exception otherwise.
     * A null newUserId does nothing.
     */
    public static void updateReviewUserNames(String newUserName, String newUserId, MigrationCallback callback, int dataTypePOsition) {

        final String dataType;

        if (newUserId == null) {
            return;
        }

        switch (dataTypePOsition) {
            case 0:
                dataType = "places";
                break;
            case 1:
                dataType = "movie";
                break;
            case 2:
                dataType = "flora";
                break;
            case 3:
                dataType = "animal";
                break;
            case 4:
                dataType = "people";
                break;
            case 5:
                dataType = "food";
                break;
            case 6:
                dataType = "language";
                break;
            case 7:
                dataType = "route";
                break;
            default:
                dataType = "";
                break;
        }

        try {
            FirebaseFirestore firestore = GlobalApplication.getUserFirestore();
            final Query docRef = firestore.collection("user_contribution").document(dataType).collection("user_collection").document(newUserId).collection("review_collection");
            Map<String, Object> ratingMap = new HashMap<>();
            ratingMap.put("user_name", newUserName);
            // Photo of the account signed in now, null if there is none.
            ratingMap.put("user_image_url", getUserPhotoUrl());
            docRef.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        if (task.getResult().size() > 0) {


                            for (QueryDocumentSnapshot queryDocumentSnapshot : task.getResult()) {
                                DocumentSnapshot document = queryDocumentSnapshot;

                                // Builds the same <table>_<id> key that the entity collection
                                // uses, taken from the review's stored fields.
                                String entityType = document.get("entity_tableName") +
                                        "_" + document.get("entity_id");


                                try {

                                    DocumentReference usrDoc = firestore.collection("user_contribution").document(dataType).collection("entity_collection").document(entityType).collection("user_list").document(newUserId);
                                    DocumentReference finalUsrDoc = usrDoc;
                                    // update fails rather than creating the document when the
                                    // entry does not exist; failures are only logged.
                                    usrDoc.update(ratingMap)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    System.out.println("Doc updated: " + finalUsrDoc.getId());
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    System.out.println("Doc update Failed: " + finalUsrDoc.getId());
                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (dataTypePOsition == 7) {
                                callback.onMigrationComplete();
                            }


                        } else {
                            System.out.println("No data to update to new user");
                            if (dataTypePOsition == 7) {
                                callback.onMigrationComplete();
                            }
                        }

                    } else {
                        System.out.println("Get Data to update new user :: FAILED");
                        if (dataTypePOsition == 7) {
                            callback.onMigrationFailed(task.getException());
                        }
                    }
                }
            });


            // The recursion happens inside the try, so an exception thrown while building this
            // position's query stops all later positions.
            if (dataTypePOsition < (8)) {
                updateReviewUserNames(newUserName, newUserId, callback, dataTypePOsition + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts a sync of the app's cross-app mapping. It reports the start, clears the local
     * cross-app table on a new single-thread executor, and reads
     * /app_detail/<appId>/mapping/app_list, whose result goes to AppMappingListener. The clear is
     * not ordered against the read or its listener.
     */
    public static void loadAppMapping(int appId, String appName, List<FactRecord> uList, SyncCallback callback) {
        callback.onSyncStarted();
        FirebaseFirestore firebaseFireStore = GlobalApplication.getAppDetailFirestore();
        Executor singleExecutor = Executors.newSingleThreadExecutor();
        singleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DataProvider dp = new DataProvider(true);
                    dp.clearCrossApps();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        DocumentReference appMappingRef = firebaseFireStore.document("/app_detail" + "/" + appId + "/mapping/" + "app_list");
        appMappingRef.get()
                .addOnCompleteListener(new AppMappingListener(appId, appName, firebaseFireStore, uList, callback));

    }

    /**
     * Uploads a local file to Firebase Storage at path, as image/jpeg or audio/mpeg. Progress is
     * reported as a whole percent, so 512 of 2048 bytes gives 25. The callback may be null, in
     * which case nothing is reported.
     */
    public static void uploadMedia(Context context, boolean isImageFile, final String path, File localFile, UploadCallback callback) {
        StorageReference storageRef = FirebaseStorage.getInstance().getReference().child(path);

        Uri file = Uri.fromFile(localFile);

        if (isImageFile) {
            StorageMetadata.Builder metadata = new StorageMetadata.Builder()
                    .setContentType("image/jpeg");
            UploadTask uploadTask = storageRef.putFile(file, metadata.build());


            // Register observers to listen for when the upload is done or if it fails
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Handle unsuccessful uploads
                    System.out.println("Upload failed:" + path + " -- error:" + exception);
                    if (callback != null) {
                        callback.onFailure(exception);
                    }
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    if (callback != null) {
                        callback.onProgress((int) progress);
                    }
                }
            });
        } else {
            StorageMetadata.Builder metadata = new StorageMetadata.Builder()
                    .setContentType("audio/mpeg");

            UploadTask uploadTask = storageRef.putFile(file, metadata.build());
            // Register observers to listen for when the upload is done or if it fails
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Handle unsuccessful uploads
                    System.out.println("Upload failed:" + path + " -- error:" + exception);
                    if (callback != null) {
                        callback.onFailure(exception);
                    }
                }
            })
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            if (callback != null) {
                                callback.onProgress((int) progress);
                            }
                        }
                    });
        }


    }

    /**
     * Logs a select-content event with the object as both item id and name. getInstance must have
     * run first; otherwise the null analytics throws and the catch logs it.
     */
    public void logSelectContent(String contentType, String contentObject) {
        try {
            // Select Content Event
            Bundle selectContent = new Bundle();
            selectContent.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
            selectContent.putString(FirebaseAnalytics.Param.ITEM_ID, contentObject);
            selectContent.putString(FirebaseAnalytics.Param.ITEM_NAME, contentObject);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, selectContent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Spaces become underscores, so "Open Map" is logged as "Open_Map"; the event carries no
     * parameters.
     */
    public void logEvent(String eventName) {
        try {
            Bundle selectEvent = new Bundle();
            analytics.logEvent(eventName.replaceAll(" ", "_"), selectEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the same event type as logSelectContent, with the tab name as content type and the item
     * as id and name.
     */
    public void logSelectItem(String tabName, String itemName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemName);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, tabName);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackScreen(String screen_name) {

    }


    public void trackAction(String action) {

    }

    public void onAppStart(Context ctx) {

    }


    public void onAppStop(Context ctx) {

    }

}
