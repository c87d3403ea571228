/*
 * Runs as an AsyncTask: onPreExecute may show a progress dialog on the main thread, doInBackground
 * uploads the photo and the recording and then writes the text document, and onPostExecute acts on
 * the Boolean result. A missing user id, a null contribution or any exception thrown by the work
 * becomes false, and the local row is then left as it is. Only on true is the row deleted by its
 * date and, when asked, the activity finished.
 */
package com.seltavik.cg.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.carcassonne.R;

import app.data.AppHelper;
import app.data.DataProvider;
import app.model.Contribution;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Sends one contribution kept on the device (a row of the contribution table) to the contribution
 * Firestore: its photo and recording are uploaded to Firebase Storage, then its text is written as
 * a document of the user's contributions. Once it is sent, the local row is deleted.
 */
public class ContributionSubmitTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Limit for each blocking wait (each upload and the document write), so one send can wait up
     * to three times this; a timeout throws and the send returns false.
     */
    private static final long TIMEOUT_SECONDS = 60;

    private final Activity activity;
    private final Contribution contribution;
    private final String email;
    private final boolean showProgress;
    private final boolean finishActivity;
    /**
     * Set only when onPreExecute shows the dialog and null otherwise, which is why onPostExecute
     * checks it.
     */
    private ProgressDialog progressDialog;

    /**
     * @param showProgress   the user started the send: show a progress dialog and the outcome
     * @param finishActivity close the activity once the contribution is sent
     */
    public ContributionSubmitTask(Activity activity, Contribution contribution, String email,
                                  boolean showProgress, boolean finishActivity) {
        this.activity = activity;
        this.contribution = contribution;
        this.email = email;
        this.showProgress = showProgress;
        this.finishActivity = finishActivity;
    }

    @Override
    protected void onPreExecute() {
        // Skipped when the activity is already finishing; the send still runs, and the outcome
        // toast still depends only on showProgress.
        if (showProgress && !activity.isFinishing()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.sending_contribution_msg));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Runs on the background thread, which Tasks.await needs because it throws when called on
        // the main thread.
        String userId = AppHelper.getUserId();
        if (userId == null || contribution == null) {
            return false;
        }
        try {
            // The uploads run one after another before the write; an exception from either skips
            // the document write.
            String photo = upload(contribution.getImagePath(), "user_contribution/user_photo/", userId, "image/jpeg");
            String audio = upload(contribution.getAudioPath(), "user_contribution/user_audio/", userId, "audio/mpeg");

            Map<String, Object> entry = new HashMap<>();
            entry.put("title", contribution.getTitle());
            entry.put("post_details", contribution.getPostDetails());
            entry.put("date", contribution.getDate());
            entry.put("user_email", email);
            entry.put("user_id", userId);
            if (photo != null) {
                entry.put("photo_path", photo);
            }
            if (audio != null) {
                entry.put("audio_path", audio);
            }

            // Slashes and whitespace runs become one hyphen so the id adds no path segments, e.g.
            // date "a/b" and title "Old  town" give "a-b_Old-town". The same date and title give
            // the same id, so set replaces that document.
            String docId = (contribution.getDate() + "_" + contribution.getTitle()).replaceAll("[/\\s]+", "-");
            FirebaseFirestore firestore = GlobalApplication.getContributionFirestore();
            Tasks.await(firestore.document("/user_contribution/android/contribution/Carcassonne_840/users/"
                    + userId + "/contributions/" + docId).set(entry), TIMEOUT_SECONDS, TimeUnit.SECONDS);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uploads the local file to folder + userId_fileName and returns that storage path; null when
     * the contribution has no such file. An upload failure throws.
     */
    private String upload(String localPath, String folder, String userId, String contentType) throws Exception {
        // No file means no photo_path or audio_path key in the entry.
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        File file = new File(localPath);
        if (!file.isFile()) {
            return null;
        }
        // E.g. folder "user_contribution/user_photo/", user "u1" and file "a.jpg" give
        // "user_contribution/user_photo/u1_a.jpg".
        String path = folder + userId + "_" + file.getName();
        Tasks.await(FirebaseStorage.getInstance().getReference().child(path)
                        .putFile(Uri.fromFile(file), new StorageMetadata.Builder().setContentType(contentType).build()),
                TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return path;
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (sent) {
            System.out.println("Contribution sent: " + contribution.getName());
            new DataProvider(true).deleteContributionsByDate(contribution.getDate());
        }
        // A send started without showProgress ends without any message, whether or not it
        // succeeded.
        if (showProgress) {
            AppHelper.showStyledToast(activity, activity.getString(sent ? R.string.contribution_sent_msg
                    : R.string.contribution_not_sent_msg), Toast.LENGTH_LONG);
        }
        // On failure the activity stays open.
        if (sent && finishActivity) {
            activity.finish();
        }
    }
}
