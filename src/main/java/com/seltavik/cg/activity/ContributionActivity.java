package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.seltavik.cg.carcassonne.R;

import app.contribute.ContributeFragment;
import app.contribute.ContributeLanguageFragment;
import app.contribute.ContributePlaceFragment;
import app.contribute.RecipeContributionFragment;

/**
 * The contribution screen: the form for adding an entry to one table, opened from the table's
 * "contribute" tile (EntityGridViewActivity, LanguagesGridViewActivity) with the extras
 * "table_name" and "detail_view_type". The table's detail view decides the form: a place on the
 * map (map_view), a recipe (food_view), a phrase (language_view, or the phrasebook's "ld_word"),
 * or the generic list of columns (list_view and any other). The form gets the table as its
 * "tableName" argument. After a submission the form asks for a fresh one (showFragment).
 *
 * The forms request their permissions, and the place form its map location (505), through this
 * activity, so the results arrive here; they are passed on to the form. The forms' own requests
 * (camera, gallery, sign-in) reach them directly.
 */
public class ContributionActivity extends BaseActivity {

    /** The form holds an entry that leaving would lose: back asks before leaving. */
    public static boolean isExitConfirmNeeded = false;
    /** Set by the list form once its photo has been uploaded. */
    public static boolean isRecordingPaused = false;
    /** Set by the list form once its contribution has been saved. */
    public static boolean isRecordingStarted = false;
    /** The language form's recorder (mediaRecorder) is recording. */
    public static boolean isRecording = false;
    /** The recorder of the language form; one recording at a time. */
    public static MediaRecorder mediaRecorder;

    // The form that asked for permissions (setViewType / setPendingPermissionType).
    private static final int FORM_NONE = 0;
    private static final int FORM_PLACE = 1;
    private static final int FORM_LIST = 2;
    private static final int FORM_LANGUAGE = 3;
    private static final int FORM_RECIPE = 4;

    private static final String FORM_TAG = "contribution_form";

    private int pendingPermissionType = FORM_NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribution);
        setupToolbar(true, (Toolbar) findViewById(R.id.contribution_toolbar));
        setToolbarTitle(getString(R.string.contribute_button_text));
        if (savedInstanceState == null) {
            // A recreated screen gets its form back from the fragment manager.
            String tableName = getIntent().getStringExtra("table_name");
            showFragment(tableName, viewTypeOf(tableName, getIntent().getStringExtra("detail_view_type")));
        }
    }

    /** The form's view type for a table opened with the given detail view type. */
    private static String viewTypeOf(String tableName, String detailViewType) {
        if ("ld_word".equalsIgnoreCase(tableName) || "ld_word".equalsIgnoreCase(detailViewType)
                || "language_view".equalsIgnoreCase(detailViewType)) {
            return "language_view";
        }
        if ("map_view".equalsIgnoreCase(detailViewType) || "food_view".equalsIgnoreCase(detailViewType)) {
            return detailViewType.toLowerCase();
        }
        return "list_view";
    }

    /**
     * Shows a new, empty form of the view type (list_view, map_view, food_view or language_view)
     * for the table, in place of the current one. Skipped while the screen is stopped; the forms
     * ask again when they resume.
     */
    public void showFragment(String tableName, String viewType) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isFinishing() || fragmentManager.isStateSaved()) {
            return;
        }
        Fragment form;
        if ("map_view".equalsIgnoreCase(viewType)) {
            form = new ContributePlaceFragment();
        } else if ("food_view".equalsIgnoreCase(viewType)) {
            form = new RecipeContributionFragment();
        } else if ("language_view".equalsIgnoreCase(viewType)) {
            form = new ContributeLanguageFragment();
        } else {
            form = new ContributeFragment();
        }
        Bundle arguments = new Bundle();
        arguments.putString("tableName", tableName);
        form.setArguments(arguments);
        isExitConfirmNeeded = false;
        pendingPermissionType = FORM_NONE;
        fragmentManager.beginTransaction()
                .replace(R.id.contribution_container, form, FORM_TAG)
                .commit();
    }

    /** Same as showFragment. */
    public void showContributionView(String tableName, String viewType) {
        showFragment(tableName, viewType);
    }

    /** The form about to request permissions: 2 list, 3 language, 4 recipe. */
    public void setViewType(int viewType) {
        pendingPermissionType = viewType;
    }

    /** The form about to request permissions: 1 place. */
    public void setPendingPermissionType(int type) {
        pendingPermissionType = type;
    }

    /** Delete button of an ingredient row of the recipe form. */
    public void applyRecipeFilter(int position) {
        Fragment form = currentForm();
        if (form instanceof RecipeContributionFragment) {
            ((RecipeContributionFragment) form).removeIngredient(position);
        }
    }

    /** Delete button of a preparation step row of the recipe form. */
    public void applyRecipeSort(int position) {
        Fragment form = currentForm();
        if (form instanceof RecipeContributionFragment) {
            ((RecipeContributionFragment) form).removePreparationStep(position);
        }
    }

    private Fragment currentForm() {
        return getSupportFragmentManager().findFragmentByTag(FORM_TAG);
    }

    private static int formTypeOf(Fragment form) {
        if (form instanceof ContributePlaceFragment) {
            return FORM_PLACE;
        } else if (form instanceof ContributeFragment) {
            return FORM_LIST;
        } else if (form instanceof ContributeLanguageFragment) {
            return FORM_LANGUAGE;
        } else if (form instanceof RecipeContributionFragment) {
            return FORM_RECIPE;
        }
        return FORM_NONE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((requestCode >> 16) != 0) {
            // Requested through Fragment.requestPermissions: the fragment manager delivered it.
            return;
        }
        int askingForm = pendingPermissionType;
        pendingPermissionType = FORM_NONE;
        Fragment form = currentForm();
        // A request made without naming the form (the language form's microphone) goes to the
        // form shown; a named one only to that form, if it is still shown.
        if (form != null && (askingForm == FORM_NONE || askingForm == formTypeOf(form))) {
            form.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) != 0) {
            // Started through Fragment.startActivityForResult: the fragment manager delivered it.
            return;
        }
        Fragment form = currentForm();
        if (form != null) {
            form.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (!isExitConfirmNeeded) {
            super.onBackPressed();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.contribution_discard_title)
                .setMessage(R.string.contribution_discard_msg)
                .setPositiveButton(R.string.contribution_discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isExitConfirmNeeded = false;
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel_title_case, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            // The flags and the recorder are shared by every contribution screen: a recording
            // still running is ended, so the next screen starts without one.
            stopRecording();
            isExitConfirmNeeded = false;
        }
        super.onDestroy();
    }

    private static void stopRecording() {
        if (mediaRecorder != null) {
            try {
                if (isRecording) {
                    mediaRecorder.stop();
                }
            } catch (RuntimeException e) {
                // Nothing was recorded yet: the (empty) file is dropped.
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        isRecording = false;
    }
}
