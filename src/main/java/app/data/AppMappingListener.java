package app.data;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import app.listener.SyncCallback;
import app.model.FactGif;
import app.model.FactRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Second step of AppHelper.loadAppMapping: receives this app's mapping document
 * (/app_detail/{appId}/mapping/app_list), whose field "app_list" lists the ids of the apps to
 * promote. For each of them it reads the app's details (/app_detail/{id}, fields named like the
 * columns of the cross_app table) and stores them in cross_app (which loadAppMapping has emptied).
 * Apps whose fact was shown already (the used list) are stored without their fact and flyer, as
 * DataProvider.disableCrossApp leaves them, so they are not shown again.
 */
class AppMappingListener implements OnCompleteListener<DocumentSnapshot> {

    /**
     * Wait for each app's details document; a timeout throws, is logged, and the loop goes on with
     * the next app.
     */
    private static final long TIMEOUT_SECONDS = 30;

    private final int appId;
    private final String appName;
    private final FirebaseFirestore firestore;
    private final List<FactRecord> usedApps;

    AppMappingListener(int appId, String appName, FirebaseFirestore firestore, List<FactRecord> usedApps,
                       SyncCallback callback) {
        this.appId = appId;
        this.appName = appName;
        this.firestore = firestore;
        this.usedApps = usedApps;
        // SyncCallback only reports the start of the sync (loadAppMapping does that); it has no
        // method for its end, so the callback is not used here.
    }

    @Override
    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
        // A failed read or a missing mapping ends the sync here, with cross_app left empty as
        // loadAppMapping left it.
        if (!task.isSuccessful() || task.getResult() == null || !task.getResult().exists()) {
            System.out.println("Cross app sync : no app mapping for " + appName + " (" + appId + ")"
                    + (task.getException() != null ? " : " + task.getException() : ""));
            return;
        }
        // Filled before the executor starts and only read by it afterwards.
        final List<Integer> mappedIds = new ArrayList<>();
        Object list = task.getResult().get("app_list");
        if (list instanceof List) {
            for (Object id : (List<?>) list) {
                try {
                    // Ids may be stored as numbers or text: " 12" and 12 both give 12, but 12.0
                    // reads as "12.0", fails to parse and is skipped.
                    int mappedId = Integer.parseInt(String.valueOf(id).trim());
                    // The app itself and repeated ids are dropped, so each app is stored at most
                    // once.
                    if (mappedId != appId && !mappedIds.contains(mappedId)) {
                        mappedIds.add(mappedId);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // The details are read and stored off the main thread.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int stored = 0;
                DataProvider dp = new DataProvider(true);
                for (int mappedId : mappedIds) {
                    try {
                        DocumentSnapshot details = Tasks.await(firestore.document("/app_detail/" + mappedId).get(),
                                TIMEOUT_SECONDS, TimeUnit.SECONDS);
                        if (details == null || !details.exists()) {
                            continue;
                        }
                        // A used app keeps its featured flag; only its fact and flyer are switched
                        // off.
                        boolean used = isUsed(mappedId);
                        dp.insertCrossApp(new FactGif(mappedId, text(details, "appName"), text(details, "appLogoUrl"),
                                text(details, "factfileUrl"), text(details, "featuredUrl"), text(details, "flyerUrl"),
                                text(details, "appStoreUrl"), !used && flag(details, "isFactfile"),
                                flag(details, "isFeatured"), !used && flag(details, "isFlyer"),
                                number(details, "factfileInterval"), number(details, "featuredInterval"),
                                number(details, "flyerInterval")));
                        // Only stored apps are counted; missing documents and failures are not.
                        stored++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                System.out.println("Cross app sync : " + stored + " of " + mappedIds.size() + " apps stored for " + appName);
            }
        });
    }

    private boolean isUsed(int mappedId) {
        if (usedApps != null) {
            for (FactRecord record : usedApps) {
                if (record.getAppId() == mappedId) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(DocumentSnapshot document, String field) {
        Object value = document.get(field);
        // A missing field stays null rather than becoming the text "null".
        return value == null ? null : String.valueOf(value);
    }

    /** A Boolean field, or a number (1 = true) as the cross_app table stores it. */
    private static boolean flag(DocumentSnapshot document, String field) {
        Object value = document.get(field);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Any other type, or a missing field, is false; a number such as 2 is true.
        return value instanceof Number && ((Number) value).intValue() != 0;
    }

    /**
     * Numbers are truncated (2.9 gives 2); a missing or unparsable value gives 0.
     */
    private static int number(DocumentSnapshot document, String field) {
        Object value = document.get(field);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
