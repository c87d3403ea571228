package app.contribute;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.seltavik.cg.activity.ContributionActivity;

import app.data.AppHelper;
import app.listener.ContributionCallback;

/**
 * Follows the save of a word contributed on ContributeLanguageFragment. While saving, the form's
 * progress bar shows. Once the record is saved, the photo is uploaded, and the recording too when
 * it had been stopped (a finished file) before submitting. Saved or not, the user is thanked and,
 * 200 ms later, the activity shows a fresh language form; if the form is paused before that, it
 * switches when it resumes.
 */
public class SaveCallback implements ContributionCallback {

    private static final long SWITCH_DELAY_MS = 200;

    private final ContributeLanguageFragment fragment;
    private final boolean audioStopped;

    public SaveCallback(ContributeLanguageFragment fragment, boolean audioStopped) {
        this.fragment = fragment;
        this.audioStopped = audioStopped;
    }

    @Override
    public void onStart() {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // Callbacks may arrive off the main thread, so view changes are posted with runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.progressBar != null) {
                    fragment.progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onComplete() {
        finish(true);
    }

    @Override
    public void onFailure() {
        finish(false);
    }

    private void finish(final boolean saved) {
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity. In that case nothing is uploaded, no switch is
        // scheduled and the resume flag stays unset.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Media is uploaded only after the record is saved and the network check passes.
                // Audio also needs a recording that was stopped before submitting.
                if (saved && AppHelper.checkNetworkWithToast(fragment.getContext(), false, "")) {
                    fragment.uploadPhoto();
                    if (audioStopped) {
                        fragment.uploadAudio();
                    }
                }
                if (fragment.progressBar != null) {
                    fragment.progressBar.setVisibility(View.GONE);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // By the 200 ms mark the fragment may be detached or in another activity.
                        // Then no toast shows and the switch waits for resume via the flag.
                        if (!(fragment.getActivity() instanceof ContributionActivity)) {
                            return;
                        }
                        fragment.showSubmittedToast();
                        ((ContributionActivity) fragment.getActivity()).showFragment(fragment.tableName, "language_view");
                    }
                }, SWITCH_DELAY_MS);
                // The flag is set at once, before the delayed switch runs, so a pause within the
                // 200 ms still ends on the language form.
                fragment.showLanguageViewOnResume = true;
            }
        });
    }
}
