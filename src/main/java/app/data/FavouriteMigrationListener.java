package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import app.listener.MigrationCallback;
import app.model.FavouriteEntry;

import java.util.ArrayList;

/**
 * Step of AppHelper.migrateEduBank for one data type: receives the old (guest) user's favourites
 * and has AppHelper.migrateEduBankPart copy them to the new user and delete the old ones; that
 * step then goes on with the next data type. A data type without favourites (or whose read
 * failed) goes on at once.
 *
 * After the last data type (position 7) the favourites are done and the reviews follow
 * (AppHelper.migrateReviews from position 0), which report the end of the whole migration to the
 * callback.
 */
class FavouriteMigrationListener implements OnCompleteListener<QuerySnapshot> {

    /**
     * Data types run from 0 to this position. At the last one, a type without favourites hands
     * over to the reviews instead of the next type.
     */
    private static final int LAST_DATA_TYPE_POSITION = 7;

    private final String newUserId;
    private final String newUserName;
    private final CollectionReference newFavRef;
    private final int dataTypePosition;
    private final Context context;
    private final String dataType;
    private final FirebaseFirestore firestore;
    private final CollectionReference oldFavRef;
    private final String oldUserId;
    private final MigrationCallback callback;

    /** The preferences are not needed to copy the favourites. */
    FavouriteMigrationListener(String newUserId, String newUserName, CollectionReference newFavRef,
                               SharedPreferences prefs, int dataTypePosition, Context context, String dataType,
                               FirebaseFirestore firestore, CollectionReference oldFavRef, String oldUserId,
                               MigrationCallback callback) {
        this.newUserId = newUserId;
        this.newUserName = newUserName;
        this.newFavRef = newFavRef;
        this.dataTypePosition = dataTypePosition;
        this.context = context;
        this.dataType = dataType;
        this.firestore = firestore;
        this.oldFavRef = oldFavRef;
        this.oldUserId = oldUserId;
        this.callback = callback;
    }

    /**
     * Each of the three branches at the end continues the chain, so a data type with nothing to
     * move never stalls the migration.
     */
    @Override
    public void onComplete(@NonNull Task<QuerySnapshot> task) {
        ArrayList<FavouriteEntry> favourites = new ArrayList<>();
        if (task.isSuccessful() && task.getResult() != null) {
            for (QueryDocumentSnapshot document : task.getResult()) {
                try {
                    FavouriteEntry entry = new FavouriteEntry();
                    // A missing entity_id becomes 0. A non-numeric one skips only that document,
                    // and the other favourites are still moved.
                    entry.setEntityId(document.get("entity_id") == null ? 0 : Integer.parseInt(document.get("entity_id").toString()));
                    // Concatenating with "" turns a missing field into the text "null", never a
                    // null reference.
                    entry.setName("" + document.get("entity_name"));
                    entry.setTableName("" + document.get("entity_tableName"));
                    entry.setImage("" + document.get("entity_image"));
                    entry.setAppId("" + document.get("app_id"));
                    entry.setAppName("" + document.get("app_name"));
                    // The copies carry the new user's id and name, while every other field is
                    // taken from the old document.
                    entry.setUserId(newUserId);
                    entry.setUserName(newUserName);
                    favourites.add(entry);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A failed read is only logged and then handled like an empty list, so the migration
            // still moves on.
            System.out.println("Guest Migrate : favourites of " + dataType + " not read : " + task.getException());
        }
        System.out.println("Guest Migrate : favourites to move : " + dataType + " : " + favourites.size());

        // Only with favourites to copy does migrateEduBankPart take over advancing. Otherwise this
        // listener advances itself.
        if (!favourites.isEmpty()) {
            // Copies, deletes and goes on with migrateEduBank(position + 1).
            AppHelper.migrateEduBankPart(dataTypePosition, context, dataType, favourites, firestore, newFavRef,
                    oldFavRef, oldUserId, newUserId, newUserName, callback);
        } else if (dataTypePosition < LAST_DATA_TYPE_POSITION) {
            AppHelper.migrateEduBank(dataTypePosition + 1, context, oldUserId, newUserId, newUserName, callback);
        } else {
            AppHelper.migrateReviews(0, oldUserId, newUserId, newUserName, callback);
        }
    }
}
