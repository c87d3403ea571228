package com.seltavik.cg.activity;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.seltavik.cg.carcassonne.R;

import app.data.AppHelper;
import app.data.DataProvider;
import app.listener.MigrationCallback;

/**
 * Runs when the display name of a newly created account has been set (CreateAccountCallback). The
 * account keeps the guest's uid, so its data is already in place; what changes is the name. The
 * profile document, the user's local reviews and the copies of the reviews in Firestore get the
 * new name, and the drawer is rebuilt (its entries depend on the login).
 */
class CreateAccountCompleteListener implements OnCompleteListener<Void> {
    final CreateAccountCallback callback;

    CreateAccountCompleteListener(CreateAccountCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        BaseActivity activity = callback.listener.activity;
        if (!task.isSuccessful()) {
            System.out.println("CreateAccountCompleteListener : display name not set : " + task.getException());
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        // saveLoginAndSync ran before the name was set; the profile document is written again.
        activity.saveUserToFirestore();
        String name = user.getDisplayName();
        if (name != null) {
            try {
                new DataProvider(true).updateUserName(user.getUid(), name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppHelper.updateReviewUserNames(name, user.getUid(), new MigrationCallback() {
                @Override
                public void onMigrationComplete() {
                    System.out.println("CreateAccountCompleteListener : review names updated");
                }

                @Override
                public void onMigrationFailed(Exception exception) {
                    System.out.println("CreateAccountCompleteListener : review names not updated : " + exception);
                }
            }, 0);
        }
        activity.setupDrawer();
        AppHelper.showStyledToast(activity, activity.getString(R.string.sign_in_account_created_msg), Toast.LENGTH_SHORT);
    }
}
