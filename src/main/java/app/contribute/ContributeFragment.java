/*
 * Builds a contribution form for one category, lets the user attach a photo, and submits the
 * filled-in record through a Firebase-backed save service. onActivityCreated reads the category
 * from the "tableName" argument, builds one label-and-input row per column, and wires up the name
 * field, the submit button and the image tap. Submitting saves at once when a Firebase user
 * exists; otherwise a login dialog's email or guest path ends by calling saveContribution. Camera
 * and picker results arrive in onActivityResult, are written to a local JPEG whose path is kept in
 * imagePath, previewed, and uploaded after the save completes. The shared fields timestamp, userId
 * and uploadIndex make up the upload file name, and needsRefresh tells onResume whether to switch
 * to the list view.
 */
package app.contribute;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.BaseActivity;
import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.activity.ExtendedAutoCompleteTextView;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.service.SaveContributionToFirebaseService;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import app.listener.ContributionCallback;
import app.listener.UploadCallback;
import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DataProvider;
import app.model.AppInfo;
import app.model.ContributionForm;
import app.model.FavouriteEntry;
import app.storage.ImageFileProvider;
import app.storage.LegacyImageFileProvider;
import app.storage.MediaStoreImageFileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ContributeFragment extends Fragment {

    /**
     * Request code for the still-image camera capture; onActivityResult matches it and reads the
     * returned thumbnail bitmap from the result extras.
     */
    final int TAKE_CAPTURE_IMAGE = 224;
    /**
     * Request code passed to startActivityForResult when showMediaChooser is asked for video and a
     * capture app resolves the intent.
     */
    final int TAKE_CAPTURE_VIDEO = 225;
    /**
     * Request code for the FirebaseUI sign-in screen launched by startFirebaseLogin;
     * onActivityResult uses it to run the post-login Firestore writes and then saveContribution.
     */
    private final int REQUEST_LOGIN_REQUEST_CODE = 990;
    /**
     * Picker request codes chosen by showMediaChooser from its isImage flag; onActivityResult has
     * a branch for SELECT_PHOTO.
     */
    private final int SELECT_PHOTO = 532;
    private final int SELECT_VIDEO = 533;
    /**
     * Filled with eight fixed category names in onActivityCreated.
     */
    ArrayList<String> presetCategories = new ArrayList<>();
    /**
     * The record handed to the save service; created in onActivityCreated and then filled by the
     * name watcher, collectFieldValues, the photo fields in saveContribution and the upload
     * success callback.
     */
    ContributionForm contributionData;
    private EditText recipeNameInput;
    private Button submitButton;
    private ImageView contributeImage;
    private LinearLayout otherTextLayout;
    /**
     * Table name from the fragment arguments; it selects the column lists and autocomplete values,
     * decides the activity type in saveContribution, and names the list view shown after
     * submitting.
     */
    private String category;
    /**
     * Absolute path of the current local photo file, empty until a photo is captured or picked.
     * onActivityResult and ImageDownloadTask's background step write it; loadPreview, scanMedia,
     * saveContribution and uploadPhoto read it.
     */
    private String imagePath = "";
    /**
     * labels and inputViews are parallel lists: the label at index i belongs to the input view at
     * index i, and collectFieldValues depends on that pairing to route each value to its setter.
     */
    private ArrayList<String> labels;
    private ArrayList<View> inputViews;
    /**
     * Editor over the "myPref" preferences, created once in onActivityCreated and reused by the
     * login and permission handlers.
     */
    private SharedPreferences.Editor prefsEditor;
    private String userId;
    /**
     * Set once in onActivityCreated, so the cache file name, the upload file name and the value
     * passed to the save service all share one value for the life of the form.
     */
    private long timestamp;
    private SharedPreferences prefs;
    private String userDetailPath;
    /**
     * Middle segment of the upload file name built by buildFileName.
     */
    private int uploadIndex = 0;
    /**
     * When true after a successful sign-in, onActivityResult opens the photo chooser and then
     * resets it to false.
     */
    private boolean showPhotoChooser = false;
    private ProgressBar progressBar;
    /**
     * Supplies the album directory used for camera captures; chosen in onActivityCreated before
     * any photo can be taken.
     */
    public ImageFileProvider storageHelper = null;
    /**
     * Thumbnail returned by the camera. While it is non-null both save helpers write it directly
     * instead of decoding a file; the SELECT_PHOTO branch clears it so a picked file is decoded
     * from disk instead.
     */
    private Bitmap capturedBitmap = null;
    /**
     * Builds the stamp in camera temp-file names, giving names of the form "IMG_" plus a
     * 15-character date-time stamp plus "_".
     */
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    FirebaseAuth firebaseAuth;
    /**
     * Cached signed-in user; null until someone signs in, and getUserId fills it lazily from
     * firebaseAuth.
     */
    FirebaseUser currentUser;
    /**
     * Set true once a save completes and false after a failed save; onResume reads it and switches
     * to the list view when it is true.
     */
    private boolean needsRefresh;
    /**
     * Request code for the storage and camera permission request made when the image is tapped;
     * onRequestPermissionsResult checks it.
     */
    private static final int REQUEST_PERMISSION = 101;

    /**
     * Captures the auth instance and whoever is signed in when the fragment is created;
     * currentUser stays null for a signed-out user until getUserId or the login result fills it.
     */
    public ContributeFragment() {
        firebaseAuth = FirebaseAuth.getInstance();
        currentUser = firebaseAuth.getCurrentUser();
        new ArrayList<>();
        new ArrayList<>();
        needsRefresh = false;
    }

    // ---------- Bitmap/File helpers ----------

    private void saveScaledBitmap(String path, String fileName) {
        // Rewrites the image at path + fileName as a 320-pixel-wide JPEG in place; path must end
        // with a separator because the two strings are joined directly. A camera thumbnail in
        // capturedBitmap is written as is; otherwise the file is decoded and scaled.
        Bitmap originalBitmap;
        try {
            Bitmap bitmap = null;
            if (capturedBitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel instead of four, halving the memory of the
                // full-size decode.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                if (!(path + fileName).equalsIgnoreCase("")) {
                    try {
                        if (contributeImage != null) {
                            contributeImage.destroyDrawingCache();
                        }
                        bitmap = BitmapFactory.decodeFile(path + fileName, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Falls back to the shared loader's scaled decode when the plain decode produced
                // nothing, such as when it threw or returned null.
                if (bitmap == null) {
                    bitmap = com.seltavik.cg.utils.BitmapLoader.decodeScaledBitmap(path + fileName, 320, 320, com.seltavik.cg.utils.BitmapLoader.ScaleMode.FIT);
                }
                // Height keeps the aspect ratio at a fixed width of 320: a 1280x960 photo gives
                // 960*320/1280 = 240, so the result is 320x240. Integer division drops any
                // fraction.
                originalBitmap = scaleBitmap(bitmap, (bitmap.getHeight() * 320) / bitmap.getWidth(), 320);
            } else {
                originalBitmap = capturedBitmap;
            }

            File fileFolder = new File(path);
            // Creates the folder when it is missing so the FileOutputStream below can open the
            // file.
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }
            File photoFile = new File(fileFolder.getAbsolutePath(), fileName);

            FileOutputStream destination;
            try {
                destination = new FileOutputStream(photoFile);
                // Quality 95 JPEG written over the same path that was decoded, so the caller's
                // file now holds the scaled copy.
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, 95, destination);
                destination.flush();
                destination.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both bitmaps are released once written; in the camera case originalBitmap is the
            // capturedBitmap field itself, so that field is left holding a recycled bitmap.
            if (bitmap != null) {
                bitmap.recycle();
            }
            originalBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies an image from a content URI or a URL into the app's cache and returns the copy's
     * absolute path. The name is the app name without spaces, "_", timestamp and ".jpg", so "My
     * App" with timestamp 1700000000000 gives "MyApp_1700000000000.jpg"; every pick in one form
     * session overwrites this same file.
     */
    private String downloadToCache(URI imageUrl) {
        File cacheDir;

        // Uses the external cache directory when external storage is mounted, otherwise the
        // internal cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(getContext().getExternalCacheDir().getAbsolutePath());
        } else {
            cacheDir = getContext().getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File file = new File(cacheDir, getString(R.string.app_name).replace(" ", "") + "_" + timestamp + ".jpg");

        try {
            // Open a stream from the URL
            InputStream stream = null;

            // Content URIs starting with the checked prefix are read through the ContentResolver;
            // anything else, including the file: URIs made by File.toURI in onActivityResult, is
            // opened with URL.openStream.
            if (imageUrl.toString().startsWith("content://com.google.android")) {
                stream = getContext().getContentResolver().openInputStream(Uri.parse(imageUrl.toString()));
            } else {
                stream = new URL(imageUrl.toString()).openStream();

            }
            try {
                OutputStream output = new FileOutputStream(file);
                // Copies in 256-byte chunks until read returns -1 at end of stream.
                byte data[] = new byte[256];
                int count;
                while ((count = stream.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The cache path is returned after the copy loop, and the catch below also returns it,
            // so callers receive a path whether or not any bytes were written.
            return file.getAbsolutePath();

        } catch (Exception e) {
            Log.d(ContributeFragment.class.getName(), "Exception: " + e.getMessage());
            e.printStackTrace();
            try {
                return file.getAbsolutePath();
            } catch (Exception ex) {
            }
        }
        return null;
    }

    // ---------- Auth helpers ----------
    private void loginAnonymously() {
        // Without a network connection a toast is shown and nothing else happens. On success the
        // user id is refreshed, the contribution is saved and BaseActivity records the login; the
        // listener is tied to the activity so it is dropped when the activity stops.
        if (!AppHelper.checkNetworkWithToast(getContext(), true, null)) {
            return;
        }
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInAnonymously().addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    System.out.println("AnonymousLogin succeded" + "--"
                            + " Uid: " + task.getResult().getUser().getUid());
                    userId = getUserId();
                    saveContribution();
                    BaseActivity baseActivity = ((BaseActivity) getActivity());
                    baseActivity.saveLoginAndSync(true, true);
                } else {
                    System.out.println("--AnonymousLogin failed--" + ": " + task.getException());
                }
            }
        });
        // Runs right after the sign-in request is issued, not when it finishes, so the button is
        // usable again while the anonymous login is still pending.
        submitButton.setEnabled(true);
    }

    /**
     * Shows the sign-in choice only when nobody is signed in. The dialog cannot be cancelled, so
     * the user must pick email sign-in, guest sign-in or later; each path either re-enables the
     * submit button or starts a login that ends in saveContribution.
     */
    private void showLoginDialog() {
        String message = getContext().getResources().getString(R.string.contribute_recipe_login_dialog_message);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        final FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            return;
        }
        final Dialog writeAlert = new Dialog(
                new ContextThemeWrapper(getContext(), R.style.MyCustomDialogThemeWithParentWidth)
        );
        writeAlert.setContentView(R.layout.dialog_firebase_login);
        TextView title = (TextView) writeAlert.findViewById(R.id.login_title);
        title.setText(R.string.user_login_text);
        TextView messageTextView = (TextView) writeAlert.findViewById(R.id.login_msg);
        if (message == null) {
            message = getString(R.string.edubank_login_advantage_alert);
        }

        messageTextView.setText(message);
        LinearLayout loginWithEmail = (LinearLayout) writeAlert.findViewById(R.id.ll_login_email);
        TextView loginEmail = (TextView) writeAlert.findViewById(R.id.login_email);
        loginEmail.setText(R.string.sign_in);
        LinearLayout loginWithGuest = (LinearLayout) writeAlert.findViewById(R.id.ll_login_guest);
        TextView loginGuest = (TextView) writeAlert.findViewById(R.id.login_guest);
        loginGuest.setText(R.string.sign_in_guest_login_text);
        LinearLayout laterBtn = (LinearLayout) writeAlert.findViewById(R.id.ll_later);
        TextView laterBtnText = (TextView) writeAlert.findViewById(R.id.login_later);
        laterBtnText.setText(getString(R.string.later));

        // Email sign-in opens the FirebaseUI screen; its result comes back through
        // onActivityResult under REQUEST_LOGIN_REQUEST_CODE. Without network the submit button is
        // simply re-enabled.
        loginWithEmail.setOnClickListener(view -> {
            if (!AppHelper.checkNetworkWithToast(getContext(), true, null)) {
                submitButton.setEnabled(true);
            } else {
                startFirebaseLogin();
            }
            writeAlert.dismiss();
        });
        // Guest sign-in goes through loginAnonymously, which saves the contribution itself once
        // the anonymous login succeeds.
        loginWithGuest.setOnClickListener(view -> {
            if (!AppHelper.checkNetworkWithToast(getContext(), true, null)) {
                submitButton.setEnabled(true);
            } else {
                loginAnonymously();
            }
            writeAlert.dismiss();
        });
        // Later only restores the submit button; the form keeps its values so the user can submit
        // again.
        laterBtn.setOnClickListener(view -> {
            submitButton.setEnabled(true);
            writeAlert.dismiss();
        });
        writeAlert.setCancelable(false);
        writeAlert.show();
    }

    // ---------- Internal logic ----------

    private void scanMedia() {
        // Broadcasts a media scanner request for imagePath so the gallery indexes the newly
        // written camera photo.
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        File file = new File(imagePath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        getContext().sendBroadcast(mediaScanIntent);
    }


    /**
     * Returns the album directory from storageHelper when external storage is mounted, or null
     * when it is not mounted or the directory cannot be created.
     */
    private File getPictureDirectory() {
        File file = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            file = storageHelper.getAlbumDirectory(getAppName());

            if (file != null) {
                // mkdirs returns false when the folder already exists, so failure is reported only
                // when it also does not exist afterwards.
                if (!file.mkdirs() && !file.exists()) {
                    Log.d("Camera app_name", "failed to create directory");
                    return null;
                }
            }

        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return file;
    }

    private String getAppName() {
        return getString(R.string.app_name);
    }

    /**
     * Resolves a content URI to a file path by querying its DATA column and reading the first row.
     */
    private String getImagePathFromUri(Uri fileUri, Activity activity) {

        String imagePath = "";

        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getActivity().managedQuery(fileUri, filePathColumn, null, null, null);
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        cursor.moveToFirst();
        imagePath = cursor.getString(column_index_data);
        return imagePath;
    }

    /**
     * Returns "user_contribution/user_photo/" for images and "user_contribution/user_video/"
     * otherwise; uploadPhoto prepends it to the file name.
     */
    public static String getUploadFolder(boolean isImage) {
        StringBuilder sb = new StringBuilder();
        sb.append("user_contribution");
        sb.append("/");
        if (isImage) {
            sb.append("user_photo");
        } else {
            sb.append("user_video");
        }
        sb.append("/");
        return sb.toString();
    }

    /**
     * Builds the name as user id, "_", uploadIndex, "_", timestamp, for example
     * "abc_0_1700000000000", and refreshes the userId field as a side effect.
     */
    private String buildFileName(boolean isImage, boolean notSet) {
        userId = getUserId();
        String fileName = userId + "_" + uploadIndex + "_" + timestamp;
        if (notSet) {
            if (isImage) {
                fileName.concat(".jpg");
            } else {
                fileName.concat(".mp4");
            }
        }
        return fileName;
    }

    private void showMediaChooser(boolean isImage) {
        final CharSequence[] items =
                {getString((isImage) ? R.string.take_photo : R.string.capture_video),
                        getString(R.string.choose_from_library), getString(R.string.cancel_title_case)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle((isImage) ? getString(R.string.add_photo_msg) :
                getString(R.string.add_video_msg));
        builder.setItems(items, (dialog, which) -> {
            // The chosen row is matched by comparing its label with the same resource strings used
            // to build the list.
            if (items[which].equals(getString((isImage) ? R.string.take_photo : R.string.capture_video))) {
                if (isImage) {
                    startCameraIntent(TAKE_CAPTURE_IMAGE);
                } else {
                    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    if (takeVideoIntent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivityForResult(takeVideoIntent, TAKE_CAPTURE_VIDEO);
                    }
                }
            } else if (items[which].equals(getString(R.string.choose_from_library))) {

                Intent pickIntent;
                pickIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType((isImage) ? "image/*" : "video/*");
                Intent takePhotoIntent =
                        Intent.createChooser(pickIntent, getString(R.string.select_file_msg));
                startActivityForResult(takePhotoIntent, (isImage) ? SELECT_PHOTO : SELECT_VIDEO);

            } else if (items[which].equals(getString(R.string.cancel_title_case))) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Decodes the photo in two passes: bounds only, then pixels with a sample size of the smaller
     * width and height ratio. A 1280x960 photo in a 320x240 view gives min(4, 4) = 4 and decodes
     * near 320x240; an unmeasured view with both sizes 0 gives 1.
     */
    private void loadPreview() {
        int targetW = contributeImage.getWidth();
        int targetH = contributeImage.getHeight();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        int photoW = options.outWidth;
        int photoH = options.outHeight;
        int scaleFactor = targetW > 0 || targetH > 0 ? Math.min(photoW / targetW, photoH / targetH) : 1;

        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;

        Bitmap bm = BitmapFactory.decodeFile(imagePath, options);
        File photoFile = new File(imagePath);
        // The view is changed only when the file exists; otherwise the previous preview stays.
        if (photoFile.exists()) {
            try {
                contributeImage.destroyDrawingCache();
                contributeImage.setImageResource(0);
                // The preview is always 100x100 regardless of the photo's aspect ratio.
                Bitmap scaledBm = scaleBitmap(bm, 100, 100);
                contributeImage.setImageBitmap(scaledBm);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showSubmittedToast() {
        AppHelper.showStyledToast(getContext(),getContext().getResources()
                .getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
    }

    /**
     * Uploads the local photo to the image upload folder under a name from buildFileName. It runs
     * from the save service's onComplete, so the photo name set in onSuccess is written to
     * contributionData after the record was handed over.
     */
    private void uploadPhoto() {
        File imageFile = null;
        try {
            if (imagePath != null)
                imageFile = new File(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nothing is uploaded when no photo was chosen, since an empty imagePath gives a File that
        // does not exist.
        if (imageFile != null && imageFile.exists()) {
            String keyTofname = buildFileName(true, true);
            String fname = getUploadFolder(true) + keyTofname;
            AppHelper.uploadMedia(GlobalApplication.getAppContext(), true, fname, imageFile, new UploadCallback() {
                @Override
                public void onSuccess() {
                    ContributionActivity.isRecordingPaused = true;
                    contributionData.setPhotoName(buildFileName(true, false));
                }

                @Override
                public void onFailure(Exception exception) {
                    AppHelper.showStyledToast(getContext(),
                            getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
                }

                @Override
                public void onProgress(int percentage) {}
            });
        }
    }

    /**
     * Without an output URI the camera returns only a small thumbnail in the "data" extra, which
     * the TAKE_CAPTURE_IMAGE branch of onActivityResult reads.
     */
    private void startCameraIntent(int requestCode) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, requestCode);
    }

    /**
     * Submits the form: gathers the field values, maps the category to an activity type, sets the
     * contributor and photo fields, then starts the save service with callbacks. Each callback
     * switches to the UI thread before it touches views.
     */
    private void saveContribution() {
        collectFieldValues();
        System.out.println("Contribute FireStore : contribute to fireStore");

        final String activityType;

        //Condition for activity type
        if (category.equalsIgnoreCase("Celebrity_Cells"))
            activityType = "people";
        else if (category.equalsIgnoreCase("flora"))
            activityType = "flora";
        else if (category.equalsIgnoreCase("animal"))
            activityType = "animal";
        else if (category.equalsIgnoreCase("movie"))
            activityType = "movie";
        else
            activityType = "Miscellaneous";

        // A signed-in user, anonymous ones included, gets the label from AppHelper.getUserLabel;
        // with no user the guest string resource is used.
        if (firebaseAuth.getCurrentUser() != null) {
            contributionData.setContributorName(AppHelper.getUserLabel(getActivity()));
        }
        else
            contributionData.setContributorName(getContext().getResources().getString(R.string.sign_in_guest_text));

        File imageFile = null;
        try {
            if (imagePath != null)
                imageFile = new File(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Photo name and local path are recorded only when the photo file exists on disk.
        if (imageFile != null && imageFile.exists()) {
            contributionData.setPhotoName(buildFileName(true, false));
            contributionData.setImagePath(imagePath);
        }
        try {
            System.out.println("EduBank check : Home Activity : syncFavouriteCall");
            Intent i = new Intent(getContext(), SaveContributionToFirebaseService.class);
            // The same timestamp fixed in onActivityCreated goes to the service, along with the
            // capitalized activity type, the service intent, the callbacks and the filled record.
            SaveContributionToFirebaseService.startContributionSave(this.getActivity(), timestamp, AppHelper.capitalizeWords(activityType), i, new ContributionCallback() {
                @Override
                public void onStart() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("Contribute FireStore : Start");
                            if (progressBar != null)
                                progressBar.setVisibility(View.VISIBLE);
                            System.out.println("Progress check : syncFavouriteCall clicked : Start : Visibility : visible");
                        }
                    });
                }

                @Override
                public void onFailure() {
                    // Failure hides the progress bar, then shows the not-sent toast and re-enables
                    // submit 200 ms later, keeping the form open for another attempt.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("Contribute FireStore : Fail");
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            // On failure the user stays on the form, is told the save did not
                            // succeed, and can submit again. The 200 ms delay lets the progress
                            // bar hide first.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    AppHelper.showStyledToast(getContext(),
                                            getResources().getString(R.string.contribution_not_sent_msg), Toast.LENGTH_SHORT);

                                    submitButton.setEnabled(true);
                                    System.out.println("Progress check : syncFavouriteCall clicked : Failed : Visibility : Gone");
                                }
                            }, 200);
                            // The form stays open, so onResume must not switch to the list view.
                            needsRefresh = false;
                        }
                    });

                }

                @Override
                public void onComplete() {

                    // Completion uploads the photo when the network check passes, sets the
                    // recording flag, hides the progress bar and, 200 ms later, shows the
                    // submitted toast and switches to the list view.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("Contribute FireStore : Complete");

                            if (AppHelper.checkNetworkWithToast(getContext(), false, "")) {

                                uploadPhoto();
                            }
                            ContributionActivity.isRecordingStarted = true;
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    showSubmittedToast();
                                    ((ContributionActivity) getContext()).showFragment(category, "list_view");
                                    System.out.println("Progress check : syncFavouriteCall clicked : Complete : Visibility : Gone");
                                }
                            }, 200);
                            // Left true so that a later onResume also switches to the list view.
                            needsRefresh = true;
                        }
                    });

                }


            }, contributionData);
        } catch (Exception exception) {
            // If starting the service throws, the same submitted toast and list-view switch as on
            // completion run, without waiting for a callback.
            exception.printStackTrace();
            progressBar.setVisibility(View.GONE);
            showSubmittedToast();
            ((ContributionActivity) getContext()).showFragment(category, "list_view");
            System.out.println("Progress check : syncFavouriteCall clicked : Catch : Visibility : Gone");
        }
    }

    /**
     * Copies every non-blank input into contributionData. Labels are trimmed, lowercased and have
     * underscores turned into spaces, so "Born_On" matches "born on" and " Note" matches "note";
     * labels with no matching case are dropped by the default branch.
     */
    private void collectFieldValues() {
        for (int i = 0; i < inputViews.size(); i++) {
            if (((TextView) inputViews.get(i)).getText() == null ||
                    ((TextView) inputViews.get(i)).getText().toString().trim()
                            .equalsIgnoreCase("")) {
                continue;
            }
            String columnName = labels.get(i).trim().toLowerCase()
                    .replace("_", " ");

            String columnValue = ((TextView) inputViews.get(i)).getText()
                    .toString();
            // Single-line form: each newline becomes ", " and doubled commas collapse, so "x,\ny"
            // becomes "x,, y" and then "x, y".
            String onelineValue = columnValue.replace("\n", ", ");
            onelineValue = onelineValue.replace(",,", ",").trim();
            // Multi-line form keeps line breaks as the literal text " \n " (a backslash and an n),
            // so "a" newline "b" becomes "a \n b"; only description, note and movie plot use it.
            String multilineValue = columnValue.replace("\n", " \\n ");
            multilineValue = multilineValue.trim();

            switch (columnName) {
                case "description":
                    contributionData.setDescription(multilineValue);
                    break;
                case "type":
                    contributionData.setType(onelineValue);
                    break;
                case "facebook account":
                    contributionData.setFacebookAccount(onelineValue);
                    break;
                case "twitter account":
                    contributionData.setTwitterAccount(onelineValue);
                    break;
                case "website":
                    contributionData.setWebsite(onelineValue);
                    break;
                case "note":
                    contributionData.setNote(multilineValue);
                    break;
                case "gender":
                    contributionData.setGender(onelineValue);
                    break;
                case "awards":
                    contributionData.setAwards(onelineValue);
                    break;
                case "achievement":
                    contributionData.setAchievement(onelineValue);
                    break;
                case "real name":
                    contributionData.setRealName(onelineValue);
                    break;
                case "born on":
                    contributionData.setBornOn(onelineValue);
                    break;
                case "active":
                    contributionData.setActive(onelineValue);
                    break;
                case "debut":
                    contributionData.setDebut(onelineValue);
                    break;
                case "spouse":
                    contributionData.setSpouse(onelineValue);
                    break;
                case "lower classification":
                    contributionData.setLowerClassification(onelineValue);
                    break;
                case "group name":
                    contributionData.setGroupName(onelineValue);
                    break;
                case "genus":
                    contributionData.setGenus(onelineValue);
                    break;
                case "species":
                    contributionData.setSpecies(onelineValue);
                    break;
                case "countries":
                    contributionData.setCountries(onelineValue);
                    break;
                case "scientific name":
                    contributionData.setScientificName(onelineValue);
                    break;

                // for animal

                case "kingdom":
                    contributionData.setKingdom(onelineValue);
                    break;
                case "found in":
                    contributionData.setFoundIn(onelineValue);
                    break;
                case "zoo":
                    contributionData.setZoo(onelineValue);
                    break;
                case "baby":
                    contributionData.setBaby(onelineValue);
                    break;
                case "female":
                    contributionData.setFemale(onelineValue);
                    break;
                case "male":
                    contributionData.setMale(onelineValue);
                    break;

                case "adult weight":
                    contributionData.setAdultWeight(onelineValue);
                    break;
                case "maximum longevity":
                    contributionData.setMaximumLongevity(onelineValue);
                    break;
                case "female maturity":
                    contributionData.setFemaleMaturity(onelineValue);
                    break;
                case "male maturity":
                    contributionData.setMaleMaturity(onelineValue);
                    break;

                case "gestation":
                    contributionData.setGestation(onelineValue);
                    break;
                case "weaning":
                    contributionData.setWeaning(onelineValue);
                    break;
                case "litter size":
                    contributionData.setLitterSize(onelineValue);
                    break;
                case "litters per year":
                    contributionData.setLittersPerYear(onelineValue);
                    break;

                case "interval between litters":
                    contributionData.setIntervalBetweenLitters(onelineValue);
                    break;
                case "weight at birth":
                    contributionData.setWeightAtBirth(onelineValue);
                    break;
                case "temperature":
                    contributionData.setTemperature(onelineValue);
                    break;
                case "habitats":
                    contributionData.setHabitats(onelineValue);
                    break;
                case "class":
                    contributionData.setAnimalClass(onelineValue);
                    break;
                case "basal metabolic rate":
                    contributionData.setBasalMetabolicRate(onelineValue);
                    break;
                case "mortality rate doubling time":
                    contributionData.setMortalityRateDoublingTime(onelineValue);
                    break;
                case "risk category":
                    contributionData.setRiskCategory(onelineValue);
                    break;
                case "order":
                    contributionData.setOrder(onelineValue);
                    break;
                //  columns for flora

                case "family":
                    contributionData.setFamily(onelineValue);
                    break;
                case "sub family":
                    contributionData.setSubFamily(onelineValue);
                    break;

                case "tribe":
                    contributionData.setTribe(onelineValue);
                    break;
                case "sub tribe":
                    contributionData.setSubTribe(onelineValue);
                    break;
                case "clade":
                    contributionData.setClade(onelineValue);
                    break;

                case "group":
                    contributionData.setGroup(onelineValue);
                    break;
                case "endangered":
                    contributionData.setEndangered(onelineValue);
                    break;

                case "other names":
//                for animal also
                    contributionData.setOtherNames(onelineValue);
                    break;

//                for movie

                case "movie type":
                    contributionData.setMovieType(onelineValue);
                    break;
                case "directed by":
                    contributionData.setDirectedBy(onelineValue);
                    break;
                case "producer":
                    contributionData.setProducer(onelineValue);
                    break;
                case "movie language":
                    contributionData.setMovieLanguage(onelineValue);
                    break;
                case "production company":
                    contributionData.setProductionCompany(onelineValue);
                    break;
                case "movie plot":
                    contributionData.setMoviePlot(multilineValue);
                    break;
                case "released on":
                    contributionData.setReleasedOn(onelineValue);
                    break;
                case "starring":
                    contributionData.setStarring(onelineValue);
                    break;
                case "cinematographer":
                    contributionData.setCinematographer(onelineValue);
                    break;
                case "editor":
                    contributionData.setEditor(onelineValue);
                    break;
                case "based on":
                    contributionData.setBasedOn(onelineValue);
                    break;

                case "running time":
                    contributionData.setRunningTime(onelineValue);
                    break;
                case "box office":
                    contributionData.setBoxOffice(onelineValue);
                    break;

                case "budget":
                    contributionData.setBudget(onelineValue);
                    break;

                case "writer":
                    contributionData.setWriter(onelineValue);
                    break;

                case "screen play":
                    contributionData.setScreenPlay(onelineValue);
                    break;
                case "music play":
                    contributionData.setMusicPlay(onelineValue);
                    break;

                case "narrator":
                    contributionData.setNarrator(onelineValue);
                    break;
                case "released in":
                    contributionData.setReleasedIn(onelineValue);
                    break;
                case "distributor":
                    contributionData.setDistributor(onelineValue);
                    break;
                case "rating":
                    contributionData.setRating(onelineValue);
                    break;
                case "asin":
                    contributionData.setAsin(onelineValue);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Explains which permissions are needed (storage and camera when type is true, microphone when
     * false) and offers a button that opens this app's system settings page.
     */
    private void showPermissionDialog(boolean type) {
        String message;
        if (type) {
            message = "Please give permission to access media and camera of your device by allowing " +
                    "<b>Files and media</b>" + " &amp; " + "<b>Camera</b>" + " permissions on your device";
        } else {
            message = "Please give permission to record audio on your device by allowing " +
                    "<b>Microphone</b>" + " permission on your device";
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        TextView tv = new TextView(getContext());
        tv.setText("Permission required");
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(getResources().getColor(R.color.title_bg));
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20);
        // Cannot be dismissed by back or an outside tap; only the two buttons close it.
        alert.setCancelable(false).setCustomTitle(tv)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton("Open Settings", (dialog, which) -> {
                    dialog.dismiss();
                    // The details page for this package is opened in a new task so it does not sit
                    // inside the fragment's own back stack.
                    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package",
                            getContext().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);

                })
                .setNegativeButton("Cancel", (final DialogInterface dialog,
                                              final int which) -> {
                    dialog.dismiss();
                });
        AlertDialog dialog = alert.show();
        // The buttons and message view exist only after show, which is why they are looked up on
        // the returned dialog; clearing the transformation method stops the button labels from
        // being shown in capitals.
        Button yes = (Button) dialog.findViewById(android.R.id.button1);
        yes.setTransformationMethod(null);
        Button no = (Button) dialog.findViewById(android.R.id.button2);
        no.setTransformationMethod(null);
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Writes the photo to the complete file path given, as a JPEG. A camera thumbnail in
     * capturedBitmap is written unchanged; otherwise the file is decoded and scaled to width 320
     * with its aspect ratio kept, as in saveScaledBitmap.
     */
    private void saveCapturedBitmap(String path) {

        //image save in local
        Bitmap originalBitmap;
        try {

            if (capturedBitmap == null) {
                Bitmap bitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                if (!path.equalsIgnoreCase("")) {
                    try {
                        if (contributeImage != null)
                            contributeImage.destroyDrawingCache();
                        bitmap = BitmapFactory.decodeFile(path, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap == null) {
                    bitmap = com.seltavik.cg.utils.BitmapLoader.decodeScaledBitmap(path, 320, 320, com.seltavik.cg.utils.BitmapLoader.ScaleMode.FIT);
                }
                int height = 0;
                try {
                    // If the decode left bitmap null, the exception is caught here and height
                    // stays 0.
                    height = (bitmap.getHeight() * 320) / bitmap.getWidth();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
                originalBitmap = scaleBitmap(bitmap, height, 320);

                // The decoded source is released once the scaled copy exists; only the scaled copy
                // is written below.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } else {
                originalBitmap = capturedBitmap;
            }
            // A recycled bitmap cannot be compressed, so writing is skipped when originalBitmap
            // was already recycled, as happens when a recycled capturedBitmap is passed in again.
            if (!originalBitmap.isRecycled()) {
                File photoFile = new File(path);
                FileOutputStream destination;
                try {
                    destination = new FileOutputStream(photoFile);
                    originalBitmap.compress(Bitmap.CompressFormat.JPEG, 95, destination);
                    destination.flush();
                    destination.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // In the camera case this recycles capturedBitmap itself; it is released only
                // after it has been written to disk.
                if (!originalBitmap.isRecycled()) {
                    originalBitmap.recycle();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the FirebaseUI sign-in screen with email as the only provider plus the app's logo
     * and theme; its result returns to onActivityResult under REQUEST_LOGIN_REQUEST_CODE, and
     * launch errors are only printed.
     */
    public void startFirebaseLogin() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build()
        );

        // Create and launch sign-in intent
        try {
            Intent signInIntent = AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setAvailableProviders(providers).setTosAndPrivacyPolicyUrls("http://www.publisher.example/terms.php",
                            "http://www.publisher.example/privacy.php")
                    .setLogo(R.drawable.logo)
                    .setTheme(R.style.AppTheme)
                    .build();
            startActivityForResult(signInIntent, REQUEST_LOGIN_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the uid of the cached user, first caching firebaseAuth's current user when none is
     * cached; returns null when nobody is signed in.
     */
    public String getUserId() {
        if (currentUser == null) {
            if (firebaseAuth.getCurrentUser() != null) {
                currentUser = firebaseAuth.getCurrentUser();
                String userId = currentUser.getUid();
                return userId;
            }
        } else {
            String userId = currentUser.getUid();
            return userId;
        }
        return null;
    }

    /**
     * Stretches the bitmap to exactly newWidth by newHeight, with height given before width. From
     * 640x480 to 320x240 both scale factors are 0.5; unequal factors distort the image.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, false);
        return resizedBitmap;
    }

    /**
     * Carries the cache path produced by downloadToCache from ImageDownloadTask's background step.
     */
    public static class DownloadResult {
        public final String filePath;

        public DownloadResult(String filePath, String message) {
            this.filePath = filePath;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // All setup happens here rather than in onCreateView because it needs both the inflated
        // view from getView and the host activity.
        super.onActivityCreated(savedInstanceState);

        // Initialize storage helper based on API level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            storageHelper = new MediaStoreImageFileProvider();
        } else {
            storageHelper = new LegacyImageFileProvider();
        }

        needsRefresh = false;

        // Initialize preset categories
        presetCategories.add("places");
        presetCategories.add("food");
        presetCategories.add("movie");
        presetCategories.add("animal");
        presetCategories.add("flora");
        presetCategories.add("language");
        presetCategories.add("people");
        presetCategories.add("route");

        userDetailPath = "user_detail";
        // The same "myPref" file is reopened on each submit click; the editor made here is the one
        // the login and permission handlers write through.
        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        userId = getUserId();
        // Fixed once per form, so repeated picks, uploads and saves in one session all use the
        // same timestamp.
        timestamp = System.currentTimeMillis();

        contributionData = new ContributionForm();

        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        contributeImage = (ImageView) getView().findViewById(R.id.contribute_image);
        otherTextLayout = (LinearLayout) getView().findViewById(R.id.othertextlayout);
        recipeNameInput = (EditText) getView().findViewById(R.id.recipe_name);
        submitButton = (Button) getView().findViewById(R.id.contribute);
        category = this.getArguments().getString("tableName");

        // Creation date in local time, formatted as year-month-day hours:minutes:seconds.
        final SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String formattedDate = format1.format(new Date());

        contributionData.setTableName(category);
        contributionData.setCreatedDate(formattedDate);
        contributionData.setAppName("Carcassonne");
        contributionData.setAppId("840");
        contributionData.setCategory(category);

        // AppConfig.isTestBuild decides whether the app name goes into the test field or the live
        // field of the record.
        if (AppConfig.isTestBuild) {
            contributionData.setTestAppName("Carcassonne");
        } else {
            contributionData.setLiveAppName("Carcassonne");
        }

        // Column order is the contribution columns as given, then the remaining table columns not
        // already present, then " Note". For example [Type, Gender] with [Type, Born_On] gives
        // [Type, Gender, Born_On, " Note"].
        final ArrayList<String> availableCols = (ArrayList<String>) DataProvider
                .getInstance().getColumnNames(category);

        ArrayList<String> contributionCols = (ArrayList<String>) DataProvider
                .getInstance().getContributionColumns(category);

        ArrayList<String> colsList = new ArrayList<>();

        //Adding contributionCols to colsList
        for (int i = 0; i < contributionCols.size(); i++) {
            colsList.add(contributionCols.get(i));
        }
        //Adding availableCols to colsList which are not there in colsList
        for (int i = 0; i < availableCols.size(); i++) {
            if (!colsList.contains(availableCols.get(i))) {
                colsList.add(availableCols.get(i));
            }
        }

        // The leading space is removed by trim in collectFieldValues, so this row fills the note
        // field.
        colsList.add(" Note");
        labels = colsList;

        inputViews = new ArrayList<>();
        getResources().getDimension(R.dimen.zodiacIconSize);

        // Each row has weights 1 (blank spacer), 8 (label), 2 (colon) and 8 (input) out of a
        // weight sum of 20, so 19 twentieths are used and the remaining twentieth is left empty.
        for (int i = 0; i < labels.size(); i++) {
            // create the layout params.
            LinearLayout row = new LinearLayout(getActivity());
            LinearLayout.LayoutParams rowParams =
                    new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);

            row.setLayoutParams(rowParams);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            // Even and odd rows get alternating background colours.
            if (i % 2 == 0) {
                row.setBackgroundResource(R.color.white_Grey);
            } else {
                row.setBackgroundResource(R.color.lightGrey_darkGrey);
            }
            row.setWeightSum((float) 20.0);
            TextView theCat1 = new TextView(getActivity());
            // set some properties of rowTextView
            theCat1.setGravity(Gravity.CENTER_VERTICAL);
            theCat1.setTextSize(16.0F);
            theCat1.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
            theCat1.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1));
            row.addView(theCat1);
            TextView theCat = new TextView(getActivity());
            // set some properties of rowTextView
            theCat.setGravity(Gravity.CENTER_VERTICAL);
            theCat.setTextSize(16.0F);
            theCat.setText(labels.get(i));
            theCat.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
            theCat.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 8));
            row.addView(theCat);
            TextView theSpan = new TextView(getActivity());
            // set some properties of rowTextView
            theSpan.setGravity(Gravity.CENTER);
            theSpan.setTextSize(16.0F);
            theSpan.setText(":");
            theSpan.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
            theSpan.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 2));
            row.addView(theSpan);

            // Contribution columns get an autocomplete field fed with distinct existing values;
            // the lookup key is the label trimmed, with spaces turned into underscores and
            // lowercased, so "Born On" queries "born_on".
            if (contributionCols.contains(labels.get(i))) {
                ExtendedAutoCompleteTextView tConto =
                        new ExtendedAutoCompleteTextView(getActivity());
                tConto.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
                tConto.setHint("Enter " + labels.get(i).toLowerCase());
                tConto.setLayoutParams(new LinearLayout.LayoutParams(
                        0, LayoutParams.WRAP_CONTENT, 8));
                List<String> autocomplete = DataProvider.getInstance()
                        .getDistinctValues(category, labels.get(i).trim()
                                .replaceAll(" ", "_").toLowerCase());
                ArrayAdapter<?> adapter = new ArrayAdapter<Object>(
                        getActivity(), R.layout.one_item_ingredient_add,
                        R.id.text1, autocomplete.toArray());
                tConto.setAdapter(adapter);
                tConto.setOnFocusChangeListener(new FieldFocusListener(this, tConto));
                row.addView(tConto);
                // Views are appended in label order in both branches, keeping the index pairing
                // that collectFieldValues relies on.
                inputViews.add(tConto);
            } else {
                EditText tConto = new EditText(getActivity());
                tConto.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
                tConto.setHint("Enter " + labels.get(i).toLowerCase());
                tConto.setLayoutParams(new LinearLayout.LayoutParams(
                        0, LayoutParams.WRAP_CONTENT, 8));
                tConto.setTextSize(16.0F);
                row.addView(tConto);
                inputViews.add(tConto);
            }
            otherTextLayout.addView(row);
        }

        // The name field alone decides whether submit is allowed: any non-blank text enables the
        // button, stores the trimmed name on the record and marks the form as needing an exit
        // confirmation.
        recipeNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (recipeNameInput.getText().toString().trim().length() > 0) {
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
                    ContributionActivity.isExitConfirmNeeded = true;
                    contributionData.setName(recipeNameInput.getText().toString().trim());
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
                    ContributionActivity.isExitConfirmNeeded = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Submit starts disabled until a name is typed.
        submitButton.setEnabled(false);
        submitButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot start a second save; the failure, cancel
                // and no-network paths enable it again.
                submitButton.setEnabled(false);
                prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
                // A signed-in user saves directly; otherwise the login dialog is offered when the
                // network is available, and without network the button is simply restored.
                if (firebaseAuth.getCurrentUser() != null) {
                    saveContribution();
                } else {
                    if (AppHelper.checkNetworkWithToast(getContext(), true, null)) {
                        showLoginDialog();
                    } else {
                        submitButton.setEnabled(true);
                    }
                }
            }
        });

        contributeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 permissions are granted at install time, so the chooser opens
                // straight away.
                if (Build.VERSION.SDK_INT < 23) {
                    showMediaChooser(true);
                } else {
                    int write_perm = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    int read_perm = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                    int both_perm = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CAMERA);
                    // The chooser opens only when write storage, read storage and camera are all
                    // granted; otherwise the four permissions are requested together with
                    // REQUEST_PERMISSION.
                    if (write_perm == PackageManager.PERMISSION_GRANTED &&
                            read_perm == PackageManager.PERMISSION_GRANTED
                            && both_perm == PackageManager.PERMISSION_GRANTED
                    ) {
                        showMediaChooser(true);
                    } else {
                        ((ContributionActivity) getActivity()).setViewType(2);
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.ACCESS_MEDIA_LOCATION,},
                                REQUEST_PERMISSION);

                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful sign-in caches the user, refreshes userId, lets BaseActivity record the
        // login, reopens the chooser if one was pending, stores email and uid in preferences,
        // writes the user documents and then saves the contribution.
        if (requestCode == REQUEST_LOGIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                IdpResponse.fromResultIntent(data);
                if (firebaseAuth != null) {
                    if (currentUser == null)
                        currentUser = firebaseAuth.getCurrentUser();
                    if (currentUser != null) {
                        userId = getUserId();
                        BaseActivity baseActivity =
                                ((BaseActivity) getActivity());
                        baseActivity.saveLoginAndSync(true, true);
                        if (showPhotoChooser) {
                            showMediaChooser(true);
                            showPhotoChooser = false;
                        }
                        // apply writes to disk in the background without blocking the UI thread.
                        prefsEditor.putString("userEmailId", currentUser.getEmail());
                        prefsEditor.apply();
                        prefsEditor.putString("firebase_user_id", currentUser.getUid()).apply();
                        Map<String, Object> userDetail = null;
                        userDetail = new AppInfo("80",
                                "Carcassonne", "com.seltavik.cg.carcassonne", null).toMap();

                        // Both documents under user_detail/<uid> go into one batch, so the app
                        // entry under "app_collection" and the "login_info" profile entry are
                        // committed together or not at all.
                        WriteBatch writeBatch = FirebaseFirestore.getInstance().batch();

                        final FirebaseFirestore db = FirebaseFirestore.getInstance();
                        writeBatch.set(db
                                .collection(userDetailPath)
                                .document(currentUser.getUid())
                                .collection("app_collection")
                                .document("840"), userDetail);

                        Map<String, Object> map = new FavouriteEntry
                                (currentUser.getUid(), currentUser.getDisplayName(),
                                        currentUser.getEmail(), String.valueOf(currentUser.getPhotoUrl())).toMap();

                        writeBatch.set(db
                                .collection(userDetailPath)
                                .document(currentUser.getUid())
                                .collection("profile")
                                .document("login_info"), map);
                        try {
                            Task<Void> task = writeBatch.commit();
                            task.addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    // The outcome of the batch is stored as the
                                    // "is_firebase_login" preference, true on success and false on
                                    // failure.
                                    if (task.isSuccessful()) {
                                        prefsEditor.putBoolean
                                                ("is_firebase_login", true).apply();
                                        System.out.println("onActivityResult User Detail saved Data saved ");
                                    } else {
                                        prefsEditor.putBoolean
                                                ("is_firebase_login", false).apply();
                                        System.out.println("onActivityResult" + " Data not saved :" + task.getException());
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs right after the commit is started, without waiting for the batch to
                        // finish.
                        saveContribution();
                    }
                }
            } else {
                // A cancelled or failed sign-in restores submit only when the name is non-blank,
                // the same rule the name watcher applies.
                if (recipeNameInput.getText().toString().trim().length() > 0)
                    submitButton.setEnabled(true);
            }
        }

        // Camera result: a uniquely named temp file is made in the picture directory, the
        // thumbnail is written into it, and then it is previewed and announced to the media
        // scanner. If getPictureDirectory returns null, createTempFile falls back to the default
        // temporary directory.
        if (requestCode == TAKE_CAPTURE_IMAGE) {
            try {
                if (data != null && data.getExtras() != null) {
                    String imageFileName = "IMG_" + timestampFormat.format(new Date()) + "_";
                    File storageDir = getPictureDirectory();
                    try {
                        File tmpFile = File.createTempFile(imageFileName, ".jpg", storageDir);
                        imagePath = tmpFile.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    capturedBitmap = (Bitmap) data.getExtras().get("data");

                    saveCapturedBitmap(imagePath);

                    loadPreview();
                    scanMedia();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == SELECT_PHOTO) {
            // Clearing capturedBitmap makes saveScaledBitmap decode the picked file instead of
            // writing an earlier camera thumbnail.
            try {
                capturedBitmap = null;
                Uri imageUri = data.getData();
                // If the picker returns no data, the resulting exception is caught below and the
                // current photo stays as it was.
                if (imageUri.getScheme().equalsIgnoreCase("content")) {
                    if (data.getDataString().startsWith("content://com.google.android")) {


                        // Content URIs with the checked prefix are copied on a worker thread, and
                        // the preview is produced when the task finishes.
                        new ImageDownloadTask(data).execute();

                    } else {
                        imagePath = getImagePathFromUri(imageUri, getActivity());
                        if (imagePath != null && !imagePath.equalsIgnoreCase("")) {

                            // The picked file is first copied into the cache, and the copy's path
                            // is split at the last slash into folder and file name.
                            // Example: "/sdcard/DCIM/a.jpg" becomes "/sdcard/DCIM/" and "a.jpg".
                            // The scaled JPEG then overwrites that cache copy in place.
                            imagePath = downloadToCache(new File(imagePath).toURI());
                            saveScaledBitmap(imagePath.substring(0, imagePath.lastIndexOf("/") + 1),
                                    imagePath.substring(imagePath.lastIndexOf("/") + 1));
                        }
                        loadPreview();
                    }
                } else if (imageUri.getScheme().equalsIgnoreCase("file")) {

                    imagePath = data.getDataString().replace("file://", "");
                    if (imagePath != null && !imagePath.equalsIgnoreCase("")) {
                        imagePath = downloadToCache(new File(imagePath).toURI());
                        saveScaledBitmap(imagePath.substring(0, imagePath.lastIndexOf("/") + 1),
                                imagePath.substring(imagePath.lastIndexOf("/") + 1));
                    }
                    loadPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; every view lookup and listener is set up later in
        // onActivityCreated.
        return inflater.inflate(R.layout.fragment_contribute_celeb, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("Permission : fragment");
        if (requestCode == REQUEST_PERMISSION) {
            // The chooser opens only when the first three results, read storage, write storage and
            // camera, are all granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                showMediaChooser(true);
            } else {
                // On API 30 and newer each denial increments a counter kept in preferences; from
                // the second denial on, the dialog pointing to the app's settings page is shown
                // instead of staying silent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    int permission_deny_count =
                            prefs.getInt("permission_deny_count", 0);

                    permission_deny_count++;
                    prefsEditor.putInt("permission_deny_count", permission_deny_count).apply();

                    System.out.println("Contribute update : fragment : place : denied");

                    if (permission_deny_count >= 2) {
                        showPermissionDialog(true);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Return to the list view once a contribution has been submitted
        if (needsRefresh) {
            // Cleared before switching so that returning to this fragment later does not trigger
            // another switch.
            needsRefresh = false;
            ((ContributionActivity) getContext()).showFragment(category, "list_view");
        }
    }

    /**
     * Copies a picked remote image into the cache off the UI thread. onPreExecute shows a
     * non-cancelable progress dialog, doInBackground sets imagePath to the cache copy, and
     * onPostExecute scales that copy, shows the preview and closes the dialog.
     */
    private class ImageDownloadTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private Intent intent;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getContext(), 3);
            progressDialog.setMessage(getString(R.string.loading_data)); // Setting Message
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected Void doInBackground(final Void... voids) {
            // Without an intent imagePath is left unchanged.
            if (intent != null) {
                DownloadResult result = new DownloadResult
                        (downloadToCache(URI.create(intent.getDataString())), "0");
                imagePath = result.filePath;
            }
            return null;

        }

        /**
         * Holds the picker result whose data string names the image to copy.
         */
        private ImageDownloadTask(Intent intent) {
            this.intent = intent;
        }

        @Override
        protected void onPostExecute(final Void success) {
            super.onPostExecute(success);
            // Runs on the UI thread after the copy, so the path written in the background is split
            // here into folder and file name and the cache copy is rewritten as the scaled JPEG.
            saveScaledBitmap(imagePath.substring(0, imagePath.lastIndexOf("/") + 1),
                    imagePath.substring(imagePath.lastIndexOf("/") + 1));
            loadPreview();
            progressDialog.dismiss();

        }

    }
}
