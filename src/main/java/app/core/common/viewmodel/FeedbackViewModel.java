package app.core.common.viewmodel;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import app.model.RecipeItem;

import java.util.ArrayList;
import java.util.Map;

/**
 * The other users' reviews of one entity, as UserFeedbackActivity stores them in Firestore:
 * user_contribution/{category}/entity_collection/{table_lower}_{termId}/user_list, one document per
 * user. The category is the one UserFeedbackActivity derives from the detail view type.
 */
public class FeedbackViewModel extends ViewModel {

    /**
     * Loads the reviews of termId, leaving out the one written by userId (all of them when userId
     * is null). Each call starts a new read and returns a new LiveData; a failed read gives an empty
     * list.
     */
    public LiveData<ArrayList<RecipeItem>> getFeedback(int termId, final String userId, String detailViewType, String tableName) {
        final MutableLiveData<ArrayList<RecipeItem>> feedback = new MutableLiveData<ArrayList<RecipeItem>>();
        String category = categoryOf(detailViewType, tableName);
        // With no category or table there is no document path; the empty list is set at once, so
        // observers still get a value.
        if (category == null || tableName == null) {
            feedback.setValue(new ArrayList<RecipeItem>());
            return feedback;
        }
        // For food_view, table "Food" and termId 12 this reads
        // user_contribution/food/entity_collection/food_12/user_list.
        FirebaseFirestore.getInstance().collection("user_contribution").document(category)
                .collection("entity_collection").document(tableName.toLowerCase() + "_" + termId)
                .collection("user_list").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        ArrayList<RecipeItem> reviews = new ArrayList<RecipeItem>();
                        // A failed read posts an empty list, so every call delivers exactly one
                        // list.
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Map<String, Object> data = document.getData();
                                // The user match ignores case; a document without data is skipped.
                                if (data == null || (userId != null && userId.equalsIgnoreCase(text(data.get("user_id"))))) {
                                    continue;
                                }
                                // A missing photo becomes "" and is handed on as a null Uri rather
                                // than an empty one.
                                String photo = text(data.get("user_image_url"));
                                reviews.add(new RecipeItem(text(data.get("user_name")),
                                        photo.length() == 0 ? null : Uri.parse(photo),
                                        text(data.get("entity_rating")),
                                        text(data.get("entity_feedback")),
                                        text(data.get("entity_rate_timeStamp"))));
                            }
                        }
                        feedback.postValue(reviews);
                    }
                });
        return feedback;
    }

    /** A stored field as text; "" when it is missing. */
    private static String text(Object value) {
        // Non-text fields, such as numbers, come back as their toString text.
        return value == null ? "" : String.valueOf(value);
    }

    /** The Firestore category of a detail view type, as in UserFeedbackActivity; null if none. */
    private static String categoryOf(String detailViewType, String tableName) {
        // A switch on a null String throws a NullPointerException, hence this check.
        if (detailViewType == null) {
            return null;
        }
        switch (detailViewType) {
            case "map_view":
                return "places";
            case "food_view":
                return "food";
            case "route_view":
                return "route";
            case "language_view":
                return "language";
            case "list_view":
                // Only these list tables have a category of their own, the table name in lower
                // case: "Movie" gives "movie".
                if ("movie".equalsIgnoreCase(tableName) || "flora".equalsIgnoreCase(tableName) || "animal".equalsIgnoreCase(tableName)) {
                    return tableName.toLowerCase();
                }
                // Any other list table has no category, and getFeedback then gives an empty list.
                return "Celebrity_Cells".equalsIgnoreCase(tableName) ? "people" : null;
            default:
                return null;
        }
    }
}
