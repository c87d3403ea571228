/*
 * Collects one language contribution (a word, its category and phonetic text, plus an optional
 * photo and recorded audio) and hands it to a background save service. onActivityCreated loads
 * translated labels with English fallbacks, binds the views, and wires every listener. Typing a
 * word enables the contribute button. Its click stops any recording, then either submits right
 * away or first signs the user in through a dialog. Photos come from the camera or the gallery,
 * are rewritten as 320-pixel-wide JPEGs and shown as a preview. Audio uses a MediaRecorder held in
 * static fields of ContributionActivity. The fields imagePath, audioPath, pendingBitmap, startTime
 * and userId carry state between these steps, and submitContribution copies them into a
 * ContributionForm before calling SaveContributionToFirebaseService.enqueueSave.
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
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.service.SaveContributionToFirebaseService;
import com.seltavik.cg.utils.BitmapLoader;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hosting activity must be a ContributionActivity, because onResume, submitContribution and
 * several click handlers cast the context or activity to it; the login paths also cast it to
 * BaseActivity.
 */
public class ContributeLanguageFragment extends Fragment {
    /**
     * Set once in onActivityCreated. It is reused in the audio file name, the file keys, the cache
     * file name and the enqueueSave call, so every file this fragment instance writes shares the
     * same number.
     */
    private long startTime;
    private String okText, categoryLabel, phoneticLabel, audioLabel, contributeText;
    private String playText, recordText, stopText;
    private String audioPermissionTitle, recordPermissionMessage;
    private String enterCategoryHint, enterWordHint, enterPhoneticHint;
    ArrayList<String> categories = new ArrayList<String>();
    private String baseLang;
    /**
     * No code in this class changes this value, so the keys built from it have the form
     * userId_0_startTime.
     */
    private int fileIndex = 0;
    /**
     * Output path of the recorder. It is set in onActivityCreated and again each time a recording
     * starts; submit, playback and uploadAudio all check whether the file exists before using it.
     */
    private String audioPath;
    private String contributeDir;
    private String userDetailTable;
    /**
     * Captured when the fragment is created. getUserId fills it from FirebaseAuth later, but only
     * while it is still null.
     */
    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
    private String userId;
    /**
     * When this is true on a successful sign-in result (request code 990), the photo picker opens
     * and the flag is cleared.
     */
    private boolean showPhotoDialogAfterLogin = false;
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private String uploadFileName;
    private Button contributeButton;
    /**
     * Builds up the contribution. The word TextWatcher writes the word, saveTextFields writes
     * category and phonetic, onActivityCreated sets table and app metadata, and submitContribution
     * adds the contributor and media names.
     */
    private ContributionForm dataService;
    String tableName;
    private ImageView recordAudioImage, playAudioImage, contributeImage;
    private TextView recordAudioText, playAudioText;
    private TextView categoryText, phoneticText, audioText;
    private LinearLayout recordAudioLayout, playAudioLayout;
    private ArrayList<String> audioFiles = new ArrayList<String>(), contributionText = new ArrayList<String>();
    private ArrayList<String> langKeys = new ArrayList<String>();
    private HashMap<String, String> strings = new HashMap<String, String>();
    private EditText recipeNameEdit;
    private AutoCompleteTextView categoryEdit;
    private EditText phoneticEdit;
    ProgressBar progressBar;

    FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Holds the camera thumbnail from request 224. While it is non-null, saveScaledBitmap and
     * copyImageToFile write this bitmap instead of decoding from disk. The gallery path resets it
     * to null.
     */
    private Bitmap pendingBitmap = null;
    /**
     * Only used to form the "IMG_<timestamp>_" prefix of the camera temp file.
     */
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private MediaPlayer player;
    private Typeface typeface = null;

    /**
     * Chosen in onActivityCreated by SDK level. getPhotoDirectory asks it for the directory that
     * camera images go into.
     */
    public ImageFileProvider storageHelper = null;

    /**
     * Starts empty. It ends up pointing at the camera temp file or at the cached copy of a gallery
     * pick, and showImagePreview, submitContribution and uploadPhoto read it.
     */
    private String imagePath = "";

    /**
     * No output URI is passed, so the camera app returns only a small thumbnail in the "data"
     * extra, which onActivityResult reads for request code 224.
     */
    private void launchCamera(int REQUEST) {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST);
    }

    /**
     * Set false when a recording starts and true when one stops; submitContribution passes the
     * current value to SaveCallback.
     */
    boolean audioStopped = false;
    /**
     * A one-shot request to switch to the "language_view" fragment the next time the fragment
     * resumes.
     */
    boolean showLanguageViewOnResume = false;

    @Override
    public void onResume() {
        super.onResume();
        if (showLanguageViewOnResume) {
            // Cleared before switching, so later resumes do not switch again.
            showLanguageViewOnResume = false;
            ((ContributionActivity) (getContext())).showFragment(tableName, "language_view");
        }
    }

    /**
     * Fills in the remaining form fields and queues the save. It is reached directly from the
     * contribute button when a user is signed in, after an anonymous login succeeds, and after a
     * successful sign-in result.
     */
    private void submitContribution() {
        // Runs first so that the category and phonetic text typed so far are on the form before it
        // is handed off.
        saveTextFields();
        System.out.println("Contribute FireStore : contribute to fireStore");
        // A signed-in user (anonymous included) gets the label from AppHelper.getUserLabel;
        // otherwise the guest string resource is used.
        if (auth.getCurrentUser() != null) {
            dataService.setContributorName(AppHelper.getUserLabel(getActivity()));
        } else {
            dataService.setContributorName(getContext().getResources().getString(R.string.sign_in_guest_text));
        }

        File file = null;
        try {
            if (imagePath != null)
                file = new File(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The photo name and path are set only when imagePath names an existing file, so a
        // contribution without a picture carries no photo fields.
        if (file != null && file.exists()) {
            // The key has the form userId_fileIndex_startTime; for example, user "u1" with
            // startTime 1234567 gives "u1_0_1234567".
            dataService.setPhotoFileName(buildFileKey(true, false));
            dataService.setPhotoPath(imagePath);

        }
        File filee = null;
        try {
            if (audioPath != null)
                filee = new File(audioPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (filee != null && filee.exists()) {
            // Audio gets the same key as the photo; the form keeps them in separate fields, so the
            // two can share a name.
            dataService.setAudioFileName(buildFileKey(false, false));
            dataService.setAudioPath(audioPath);
        }

        try {
            System.out.println("EduBank check : Home Activity : syncFavouriteCall");
            Intent intent = new Intent(getContext(), SaveContributionToFirebaseService.class);
            // The service receives the activity, startTime, a label derived from "language", the
            // intent, a SaveCallback bound to this fragment and the current audioStopped value,
            // and the filled form.
            SaveContributionToFirebaseService.enqueueSave(getActivity(), startTime, AppHelper.capitalizeWords("language"), intent, new SaveCallback(this, audioStopped), dataService);
        } catch (Exception e5) {
            e5.printStackTrace();
            progressBar.setVisibility(View.GONE);
            showSubmittedToast();

            ((ContributionActivity) (getContext())).showFragment(tableName, "language_view");
            System.out.println("Progress check : syncFavouriteCall clicked : Catch : Visibility : Gone");
        }
    }

    /**
     * Copies the two optional text boxes into the form. An empty box leaves the form's value
     * unchanged, so with an empty category box the category stays the tableName set in
     * onActivityCreated.
     */
    private void saveTextFields() {
        try {
            String name = String.valueOf(categoryEdit.getText());
            String cat = String.valueOf(phoneticEdit.getText());

            if (!name.equalsIgnoreCase("")) {
                dataService.setCategory(name);
            }
            if (!cat.equalsIgnoreCase("")) {
                dataService.setPhonetic(cat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Explains a permission that the system will no longer prompt for and offers to open the app
     * settings. isCombined true gives the storage and camera message from request 101; false gives
     * the microphone message from request 6.
     */
    private void showAudioPermissionDialog(boolean isCombined) {
        String mymessage = null;
        String micString = "<b>Microphone</b>";
        String fileAndMediaString = "<b>Files and media</b>";
        String cameraString = "<b>Camera</b>";
        if (isCombined)
            mymessage = "Please give permission to access media and camera of your device by allowing " + fileAndMediaString + " &amp; " + cameraString + " permissions on your device";
        else
            mymessage = "Please give permission to record audio on your device by allowing " + micString + " permission on your device";

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        TextView textView = new TextView(getContext());
        textView.setText("Permission required");
        textView.setPadding(10, 10, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(getResources().getColor(R.color.title_bg));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(20);

        // The dialog cannot be cancelled, so it closes only through one of its two buttons.
        builder
                .setCancelable(false)
                .setCustomTitle(textView)
                .setMessage(Html.fromHtml(mymessage))
                .setPositiveButton("Open Settings",
                        new DialogInterface.OnClickListener() {
                            // Opens this package's application-details settings screen, where the
                            // user can grant the permission by hand.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent intent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });
        // The buttons and message view exist only after show(), so the lookups below must come
        // after it. Passing null to setTransformationMethod keeps the button labels in their given
        // case instead of the theme's transform.
        AlertDialog alert = builder.show();
        Button b1 = (Button) alert.findViewById(android.R.id.button1);
        b1.setTransformationMethod(null);
        Button b2 = (Button) alert.findViewById(android.R.id.button2);
        b2.setTransformationMethod(null);
        TextView msgTxt = (TextView) alert.findViewById(android.R.id.message);
        msgTxt.setGravity(Gravity.CENTER);
        alert.show();
    }

    /**
     * Rewrites the image at path as a JPEG at quality 95. The source is pendingBitmap when set;
     * otherwise the file is decoded as RGB_565, with BitmapLoader as the fallback, and scaled to
     * 320 pixels wide keeping the aspect ratio.
     */
    private void saveScaledBitmap(String path) {
        try {
            Bitmap scaledImage;
            if (pendingBitmap == null) {
                Bitmap image = null;
                int targetW = 320;
                int targetH = 320;

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // An empty path skips the direct decode and goes straight to the BitmapLoader
                // fallback.
                if (!path.equalsIgnoreCase("")) {
                    try {
                        if ( contributeImage != null) {
                            contributeImage.destroyDrawingCache();
                        }
                        image = BitmapFactory.decodeFile(path, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (image == null)
                    image = BitmapLoader.load(path, targetW, targetH, BitmapLoader.ScaleMode.FIT);
                // Multiplies before dividing to keep integer precision: a 1280x960 image gives
                // 960*320/1280 = 240, so it is scaled to 320x240.
                int newHeight = image.getHeight() * targetW/image.getWidth();
                // scaleBitmap takes the height before the width.
                scaledImage = scaleBitmap(image, newHeight, targetW);
                if ( image !=null)
                    image.recycle();
            }
            else {
                scaledImage = pendingBitmap;
            }
            // Writing is skipped if the chosen bitmap was already recycled.
            if (!scaledImage.isRecycled()) {
                File file = new File(path);
                FileOutputStream fOut;
                try {

                    // Opening the stream truncates and overwrites the file at path with the scaled
                    // JPEG.
                    fOut = new FileOutputStream(file);
                    scaledImage.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
                    fOut.flush();
                    fOut.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The bitmap is recycled after writing. When it came from pendingBitmap, the field
                // then still refers to a recycled bitmap, and a later call that picks it up skips
                // the write at the isRecycled check above.
                if (!scaledImage.isRecycled())
                    scaledImage.recycle();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same scaling as saveScaledBitmap, but path is the directory including its trailing '/', and
     * the directory is created if missing. The JPEG is written back over path + fileName, so
     * callers pass a cached copy rather than the picked gallery file.
     */
    private void copyImageToFile(String path, String fileName) {
        try {
            Bitmap scaledImage;
            Bitmap image = null;
            if (pendingBitmap == null) {
                int targetW = 320;
                int targetH = 320;

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // The direct decode is skipped only when both parts are empty.
                if (!(path + fileName).equalsIgnoreCase("")) {
                    try {
                        if ( contributeImage != null) {
                            contributeImage.destroyDrawingCache();
                        }
                        image = BitmapFactory.decodeFile(path + fileName, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (image == null)
                    image = BitmapLoader.load(path + fileName, targetW, targetH, BitmapLoader.ScaleMode.FIT);
                // Same integer math as in saveScaledBitmap: the width becomes 320 and the height
                // is scaled in proportion.
                int newHeight = image.getHeight() * targetW/image.getWidth();
                scaledImage = scaleBitmap(image, newHeight, targetW);
            } else {
                scaledImage = pendingBitmap;
            }

            // Creates the target directory when it is missing so that the FileOutputStream below
            // can open the file.
            final File myDir = new File(path);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            File file = new File(myDir.getAbsolutePath(), fileName);
            FileOutputStream fOut;
            try {

                fOut = new FileOutputStream(file);
                scaledImage.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
                fOut.flush();
                fOut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Both the decoded original and the scaled result are recycled. The scaled one is
            // recycled without a check, which includes pendingBitmap when that was the source.
            if (image != null)
                image.recycle();

            scaledImage.recycle();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies a picked content item into the cache off the UI thread, then scales and previews it
     * on the UI thread. A non-cancelable progress dialog covers the whole run.
     */
    private class CopyContentTask extends AsyncTask<Void, Void, Void> {
        private Intent intent;
        private ProgressDialog progressDialog;

        private CopyContentTask(Intent intent) {
            this.intent = intent;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (intent != null) {
                // The picked item's data string is parsed as a java.net.URI and copied to the
                // cache file named by downloadToCache; imagePath is set from the background
                // thread.
                String s = downloadToCache(URI.create(intent.getDataString()));
                ContributeLanguageFragment.PathHolder holder = new ContributeLanguageFragment.PathHolder(s, "0");
                imagePath = holder.path;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Splits imagePath at its last '/' into a directory with a trailing slash and a file
            // name, the form copyImageToFile expects: "/cache/App_1234.jpg" becomes "/cache/" and
            // "App_1234.jpg".
            copyImageToFile(imagePath.substring(0, imagePath.lastIndexOf("/") + 1), imagePath.substring(imagePath.lastIndexOf("/") + 1));
            showImagePreview();
            // The dialog is dismissed only after scaling and preview have finished on the UI
            // thread.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ContributeLanguageFragment.this.getContext(), 3);
            progressDialog.setMessage(getString(R.string.loading_data));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Simple holder for a file path, used by CopyContentTask.
     */
    public static class PathHolder {
        public final String path;
        public PathHolder(String path, String newUri) {
            this.path = path;
        }
    }
    /**
     * Copies the resource behind imageUrl into a cache file and returns that file's path. The name
     * is the app name with spaces removed, then "_", startTime and ".jpg", so every copy made by
     * one fragment instance overwrites the same file.
     */
    private String downloadToCache(URI imageUrl) {
        File dir = null;
        File dest = null;
        // External cache is used when external storage is mounted; otherwise the app's internal
        // cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(getContext().getExternalCacheDir().getAbsolutePath());
            dest = new File(dir, getString(R.string.app_name).replace(" ", "") + "_" + startTime + ".jpg");
        } else {
            dir = getContext().getCacheDir();
            dest = new File(dir, getString(R.string.app_name).replace(" ","") + "_" + startTime + ".jpg");
        }
        // Creates the cache directory if missing so the output stream can be opened.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        InputStream input = null;
        try {
            String uriString = imageUrl.toString();
            // URIs with this content-authority prefix are read through the ContentResolver; all
            // others are opened as java.net.URL, which covers the file: URIs that onActivityResult
            // builds with File.toURI.
            if (uriString.startsWith("content://com.google.android")) {
                input = getContext().getContentResolver().openInputStream(Uri.parse(uriString));
            } else {
                input = new URL(imageUrl.toString()).openStream();
            }
            OutputStream output = null;
            try {
                output = new FileOutputStream(dest);
                // Streams in 256-byte chunks until read returns -1 at end of input.
                byte[] buf = new byte[256];
                int bytesRead;
                while ((bytesRead = input.read(buf)) != -1) {
                    output.write(buf, 0, bytesRead);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.d(ContributeLanguageFragment.class.getName(), "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        try {
            // dest is assigned in both storage branches above, so this returns its absolute path.
            return dest.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Login anonymously so can contribute without needing to login
     */
    private void loginAnonymously() {
        // Nothing is requested when there is no network; AppHelper reports that case with a toast.
        if (AppHelper.checkNetworkWithToast(getContext(), true, null)) {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();

            // The sign-in completes asynchronously. On success the fragment refreshes userId,
            // submits, and then asks the BaseActivity to save the login and sync; on failure it
            // only logs.
            mAuth.signInAnonymously()
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {

                            if (task.isSuccessful()) {
                                // currentUser is still null for a guest at this point, so
                                // getUserId takes the new anonymous user from FirebaseAuth.
                                userId = ContributeLanguageFragment.this.getUserId();
                                System.out.println("AnonymousLogin succeded-- Uid: " + task.getResult().getUser().getUid());
                                ContributeLanguageFragment.this.submitContribution();
                                ((BaseActivity) getActivity()).saveLoginAndSync(true, true);
                            } else {
                                System.out.println("--AnonymousLogin failed--: " + task.getException());
                            }
                        }
                    }
            );
            // This runs right after the request is issued, before the sign-in completes.
            contributeButton.setEnabled(true);
        }
    }

    /**
     * Shown only when nobody is signed in. It offers email sign-in through FirebaseUI, anonymous
     * guest login, or "later". The paths that do not go on to sign in (offline or "later")
     * re-enable the contribute button and the record layout that the contribute click disabled.
     * The dialog cannot be cancelled, so one of the three choices must be taken.
     */
    private void showLoginDialog() {
        String advantageLoginMessage = getContext().getResources().getString(R.string.contribute_recipe_login_dialog_message);
        if ((FirebaseAuth.getInstance().getCurrentUser() == null)) {
            final Dialog dialog = new Dialog(new ContextThemeWrapper(getContext(), R.style.MyCustomDialogThemeWithParentWidth));
            dialog.setContentView(R.layout.dialog_firebase_login);
            TextView title = (TextView) dialog.findViewById(R.id.login_title);
            title.setText(R.string.user_login_text);
            TextView message = (TextView) dialog.findViewById(R.id.login_msg);
            message.setText(advantageLoginMessage == null ?
                    getString(R.string.edubank_login_advantage_alert) : advantageLoginMessage);

            LinearLayout yes = (LinearLayout) dialog.findViewById(R.id.ll_login_email);

            TextView emailLoginText = (TextView) dialog.findViewById(R.id.login_email);
            emailLoginText.setText(R.string.sign_in);

            LinearLayout guestLoginText = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);

            TextView loginGuestText = (TextView) dialog.findViewById(R.id.login_guest);
            loginGuestText.setText(R.string.sign_in_guest_login_text);

            LinearLayout no = (LinearLayout) dialog.findViewById(R.id.ll_later);
            final TextView laterText = (TextView) dialog.findViewById(R.id.login_later);
            laterText.setText(getString(R.string.later));
            yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Email sign-in opens FirebaseUI; its result comes back to onActivityResult
                    // with request code 990.
                    if (AppHelper.checkNetworkWithToast(getContext(), true, null)) {
                        ((ContributeLanguageFragment) (ContributeLanguageFragment.this)).startFirebaseUi();
                    } else {
                        contributeButton.setEnabled(true);
                        recordAudioLayout.setEnabled(true);
                    }
                    dialog.dismiss();
                }
            });

            guestLoginText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Guest login goes through loginAnonymously, which submits once the anonymous
                    // sign-in succeeds.
                    if (AppHelper.checkNetworkWithToast(getContext(), true, null)) {
                        loginAnonymously();
                    }
                    else {
                        contributeButton.setEnabled(true);
                        recordAudioLayout.setEnabled(true);
                    }
                    dialog.dismiss();
                }
            });

            // "Later" just restores the controls and keeps the typed form data.
            no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    contributeButton.setEnabled(true);
                    recordAudioLayout.setEnabled(true);
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contribute_language, container, false);
    }

    /**
     * Starts FirebaseUI with only the email provider, using request code 990, which
     * onActivityResult handles by saving the user profile and then submitting.
     */
    public void startFirebaseUi() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build());

        // Create and launch sign-in intent
        try {
            Intent i = AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setAvailableProviders(providers)
                    .setTosAndPrivacyPolicyUrls("http://www.appmaker.example/terms.php", "http://www.appmaker.example/privacy.php")
                    .setLogo(R.drawable.logo)
                    .setTheme(R.style.AppTheme).build();
            startActivityForResult(i, 990);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the view exists, so getView() lookups work here. Order matters: translations load
     * before the labels are set, dataService is created before the listeners write into it, and
     * the "tableName" argument must be present in the fragment arguments.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Chooses the image file provider by SDK level; getPhotoDirectory relies on the chosen
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            storageHelper = new MediaStoreImageFileProvider();
        } else {
            storageHelper = new LegacyImageFileProvider();
        }

        showLanguageViewOnResume = false;
        categories.add("places");
        categories.add("food");
        categories.add("movie");
        categories.add("animal");
        categories.add("flora");
        categories.add("language");
        categories.add("people");
        categories.add("route");

        userDetailTable = "user_detail";

        // All translation keys used by this screen are fetched in a single getTranslations call.
        langKeys.add("msg_contribute_lang"); langKeys.add("msg_category_lang"); langKeys.add("msg_phonetic_lang");
        langKeys.add("msg_audio_lang"); langKeys.add("msg_record_lang"); langKeys.add("msg_play_lang");
        langKeys.add("msg_stop_lang"); langKeys.add("msg_recordingstarted_lang"); langKeys.add("msg_audiorecordedsuccessfully_lang");
        langKeys.add("msg_ok_lang"); langKeys.add("msg_audiopermission_lang"); langKeys.add("msg_recordpermission_lang");
        langKeys.add("msg_entercategory_lang"); langKeys.add("msg_enterphonetic_lang"); langKeys.add("msg_enterword_lang");
        langKeys.add("msg_entername_lang"); langKeys.add("msg_permissiondenied_lang"); langKeys.add("msg_processing_lang");
        langKeys.add("msg_addphoto_lang"); langKeys.add("msg_takephoto_lang"); langKeys.add("msg_choosefromlibrary_lang");
        langKeys.add("msg_loading_lang");
        langKeys.add("msg_hangon_lang"); langKeys.add("msg_later_lang"); langKeys.add("msg_trynow_lang"); langKeys.add("msg_internetturnonsubmit_lang");
        langKeys.add("msg_cancel_lang");
        DataProvider dataProvider = new DataProvider(true);
        strings = dataProvider.getTranslations(langKeys);

        // The editor is kept in a field for the later writes of deny counters and login details.
        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Fixed here, so audio names, cache names and file keys for this fragment instance all
        // share one timestamp.
        startTime = System.currentTimeMillis();
        userId = getUserId();
        dataService = new ContributionForm();

        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);

        // Only these base languages get a bundled font. For any other value typeface stays null,
        // and setTypeface(null) leaves the default font.
        baseLang = prefs.getString("base_lang_selected", null);
        if (baseLang != null) {
            if (baseLang.equalsIgnoreCase("punjabi")) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bulara_5.ttf");
            }
            else if (baseLang.equalsIgnoreCase("gujarati") || baseLang.equalsIgnoreCase("telugu")
                    || baseLang.equalsIgnoreCase("malayalam") || baseLang.equalsIgnoreCase("tamil"))
            {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/shruti.ttf");
            }
        }

        // Each label follows this pattern: use the translation when it is non-null, otherwise the
        // English default. If "msg_ok_lang" is missing, get returns null; whichever branch
        // containsValue(null) picks, okText becomes "Ok".
        if (strings.containsValue(strings.get("msg_ok_lang")))
            okText = strings.get("msg_ok_lang") !=null ? strings.get("msg_ok_lang") : "Ok";
        else
            okText = "Ok";

        if (strings.containsValue(strings.get("msg_category_lang")))
            categoryLabel = strings.get("msg_category_lang") !=null ? strings.get("msg_category_lang") : "Category";
        else
            categoryLabel = "Category";

        if (strings.containsValue(strings.get("msg_phonetic_lang")))
            phoneticLabel = strings.get("msg_phonetic_lang") !=null ? strings.get("msg_phonetic_lang") : "Phonetic";
        else
            phoneticLabel = "Phonetic";

        if (strings.containsValue(strings.get("msg_audio_lang")))
            audioLabel = strings.get("msg_audio_lang") !=null ? strings.get("msg_audio_lang") : "Audio";
        else
            audioLabel = "Audio";

        // The contribute label falls back to a string resource rather than a literal.
        if (strings.containsValue(strings.get("msg_contribute_lang")))
            contributeText = strings.get("msg_contribute_lang") !=null ? strings.get("msg_contribute_lang") : getResources().getString(R.string.contribute_button_text);
        else
            contributeText = getResources().getString(R.string.contribute_button_text);

        if (strings.containsValue(strings.get("msg_play_lang")))
            playText = strings.get("msg_play_lang") !=null ? strings.get("msg_play_lang") : "Play";
        else
            playText = "Play";

        if (strings.containsValue(strings.get("msg_record_lang")))
            recordText = strings.get("msg_record_lang") !=null ? strings.get("msg_record_lang") : "Record";
        else
            recordText = "Record";

        if (strings.containsValue(strings.get("msg_stop_lang")))
            stopText = strings.get("msg_stop_lang") !=null ? strings.get("msg_stop_lang") : "Stop";
        else
            stopText = "Stop";

        if (strings.containsValue(strings.get("msg_audiopermission_lang")))
            audioPermissionTitle = strings.get("msg_audiopermission_lang") !=null ? strings.get("msg_audiopermission_lang") : "Audio Permission";
        else
            audioPermissionTitle = "Audio Permission";

        if (strings.containsValue(strings.get("msg_recordpermission_lang")))
            recordPermissionMessage = strings.get("msg_recordpermission_lang") !=null ? strings.get("msg_recordpermission_lang") : "The app needs to access record permission to record audio.";
        else
            recordPermissionMessage = "The app needs to access record permission to record audio.";

        if (strings.containsValue(strings.get("msg_entercategory_lang")))
            enterCategoryHint = strings.get("msg_entercategory_lang") !=null ? strings.get("msg_entercategory_lang") : "Enter Category";
        else
            enterCategoryHint = "Enter Category";

        if (strings.containsValue(strings.get("msg_enterphonetic_lang")))
            enterPhoneticHint = strings.get("msg_enterphonetic_lang") !=null ? strings.get("msg_enterphonetic_lang") : "Enter Phonetic";
        else
            enterPhoneticHint = "Enter Phonetic";

        if (strings.containsValue(strings.get("msg_enterword_lang")))
            enterWordHint = strings.get("msg_enterword_lang") !=null ? strings.get("msg_enterword_lang") : "Enter Word";
        else
            enterWordHint = "Enter Word";

        if (strings.containsValue(strings.get("msg_entername_lang")) && strings.get("msg_entername_lang") != null) {
            String enterNameText = strings.get("msg_entername_lang");
        }

        if (strings.containsValue(strings.get("msg_permissiondenied_lang")) && strings.get("msg_permissiondenied_lang") != null) {
            String permissionDeniedText = strings.get("msg_permissiondenied_lang");
        }

        if (strings.containsValue(strings.get("msg_processing_lang")) && strings.get("msg_processing_lang") != null) {
            String processingText = strings.get("msg_processing_lang");
        }

        if (strings.containsValue(strings.get("msg_addphoto_lang")) && strings.get("msg_addphoto_lang") != null) {
            String addPhotoText = strings.get("msg_addphoto_lang");
        }

        if (strings.containsValue(strings.get("msg_takephoto_lang")) && strings.get("msg_takephoto_lang") != null) {
            String takePhotoText = strings.get("msg_takephoto_lang");
        }

        if (strings.containsValue(strings.get("msg_choosefromlibrary_lang")) && strings.get("msg_choosefromlibrary_lang") != null) {
            String chooseFromLibraryText = strings.get("msg_choosefromlibrary_lang");
        }

        if (strings.containsValue(strings.get("msg_cancel_lang")) && strings.get("msg_cancel_lang") != null) {
            String cancelText = strings.get("msg_cancel_lang");
        }

        if (strings.containsValue(strings.get("msg_loading_lang")) && strings.get("msg_loading_lang") != null) {
            String loadingText = strings.get("msg_loading_lang");
        }

        if (strings.containsValue(strings.get("msg_hangon_lang")) && strings.get("msg_hangon_lang") != null) {
            String hangOnText = strings.get("msg_hangon_lang");
        }

        if (strings.containsValue(strings.get("msg_later_lang")) && strings.get("msg_later_lang") != null) {
            String laterText = strings.get("msg_later_lang");
        }

        if (strings.containsValue(strings.get("msg_trynow_lang")) && strings.get("msg_trynow_lang") != null) {
            String tryNowText = strings.get("msg_trynow_lang");
        }

        if (strings.containsValue(strings.get("msg_internetturnonsubmit_lang")) && strings.get("msg_internetturnonsubmit_lang") != null) {
            String internetTurnOnSubmitText = strings.get("msg_internetturnonsubmit_lang");
        }


        contributeImage = (ImageView) getView().findViewById(R.id.contribute_image);
        recipeNameEdit = (EditText) getView().findViewById(R.id.recipe_name);
        categoryText = (TextView)getView().findViewById(R.id.tv_category);
        phoneticText = (TextView)getView().findViewById(R.id.tv_phonetic);
        audioText = (TextView)getView().findViewById(R.id.tv_audio);

        recordAudioLayout = (LinearLayout) getView().findViewById(R.id.recordAudio);
        recordAudioLayout.setEnabled(true);
        recordAudioLayout.setClickable(true);
        playAudioLayout = (LinearLayout) getView().findViewById(R.id.playAudio);
        recordAudioImage = (ImageView) getView().findViewById(R.id.recordaudioImage);
        recordAudioText = (TextView) getView().findViewById(R.id.recordAudioText);
        playAudioImage = (ImageView) getView().findViewById(R.id.playaudioImage);
        playAudioText = (TextView) getView().findViewById(R.id.playaudioText);
        contributeButton = (Button) getView().findViewById(R.id.contribute);
        phoneticEdit = (EditText) getView().findViewById(R.id.phoneticEditText);
        categoryEdit = (AutoCompleteTextView) getView().findViewById(R.id.catEdittext);

        categoryText.setTypeface(typeface);
        categoryText.setText(categoryLabel);

        phoneticText.setTypeface(typeface);
        phoneticText.setText(phoneticLabel);

        audioText.setTypeface(typeface);
        audioText.setText(audioLabel);

        contributeButton.setTypeface(typeface);
        contributeButton.setText(contributeText);

        // Same userId_fileIndex_startTime form as buildFileKey; if no user is signed in yet,
        // userId is null and the text "null" appears in the name.
        uploadFileName = userId + "_" + fileIndex + "_" + startTime;


        // Recordings go under AppConfig.basePath in "contribute/". For example, userId "u1" and
        // startTime 1234 give contributeDir + "ldAudiou11234.mpeg".
        contributeDir = AppConfig.basePath + "contribute/";
        audioPath = contributeDir+"ldAudio" + userId + startTime + ".mpeg";
        File directory = new File(contributeDir);
        // The directory is created up front so that MediaRecorder can create its output file
        // there.
        directory.mkdirs();

        recordAudioLayout.setEnabled(true);

        playAudioText.setTypeface(typeface);
        playAudioText.setText(playText);
        playAudioImage.setImageResource(R.drawable.ic_audio_play);
        // Play stays disabled until a recording is stopped in toggleAudioRecording.
        playAudioLayout.setEnabled(false);

        recordAudioImage.setImageResource(R.drawable.ic_audio_record);
        recordAudioText.setTypeface(typeface);
        recordAudioText.setText(recordText);

        // tableName serves as the form's table name, its default category, and the fragment tag
        // passed to showFragment.
        tableName = getArguments().getString("tableName");
        // The form's timestamp is taken when the screen is set up, not when it is submitted.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        dataService.setTableName(tableName);
        dataService.setTimestamp(timeStamp);
        dataService.setAppName("Carcassonne");
        dataService.setAppId("840");
        // The test-build flag chooses whether the app name goes into the remote or the local
        // field.
        if (AppConfig.isTestBuild)
            dataService.setRemoteAppName("Carcassonne");
        else
            dataService.setLocalAppName("Carcassonne");
        dataService.setCategory(tableName);

        // A result of 0 equals PERMISSION_GRANTED, so recording toggles at once. Otherwise the
        // fragment shows a rationale dialog when Android asks for one, or requests RECORD_AUDIO
        // directly. Both paths use request code 6, which onRequestPermissionsResult handles.
        recordAudioLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == 0) {
                        toggleAudioRecording(true);
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.RECORD_AUDIO)) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(audioPermissionTitle)
                                    .setMessage(recordPermissionMessage)
                                    .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.requestPermissions(getActivity(),
                                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                                    6);
                                        }
                                    })
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    6);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Toggles playback of the recorded file. A second tap while playing stops and releases the
        // player; otherwise a new player is built, prepared and started. Recording is disabled
        // during playback so the file is not rewritten while it is read.
        playAudioLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Playback is attempted only when a path is set; a missing file surfaces as an
                // IOException below, which resets the controls.
                if (audioPath != null && !audioPath.equalsIgnoreCase("")) {
                    if (player != null && player.isPlaying()) {
                        try {
                            player.stop();
                            player.release();
                            player = null;
                            recordAudioLayout.setEnabled(true);
                            playAudioText.setText(playText);
                            playAudioImage.setImageResource(R.drawable.ic_audio_play);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } else {
                        player = new MediaPlayer();

                        try {
                            player.setDataSource(audioPath);
                            // On natural completion the controls are reset, but the player is not
                            // released here. The next tap sees isPlaying false and creates a fresh
                            // player.
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    recordAudioLayout.setEnabled(true);
                                    playAudioText.setText(playText);
                                    playAudioImage.setImageResource(R.drawable.ic_audio_play);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            recordAudioLayout.setEnabled(true);
                            playAudioText.setText(playText);
                            playAudioImage.setImageResource(R.drawable.ic_audio_play);
                            player.release();
                            player = null;
                            return;
                        }

                        try {
                            player.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                            recordAudioLayout.setEnabled(true);
                            playAudioText.setText(playText);
                            playAudioImage.setImageResource(R.drawable.ic_audio_play);
                            player.release();
                            player = null;
                            return;
                        }

                        // start() is reached only after setDataSource and prepare succeeded.
                        player.start();
                        recordAudioLayout.setEnabled(false);
                        playAudioText.setText(stopText);
                        playAudioImage.setImageResource(R.drawable.ic_audio_pause);
                    }
                }
            }


        });

        categoryEdit.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
        categoryEdit.setTypeface(typeface);
        categoryEdit.setHint(enterCategoryHint);
        recipeNameEdit.setTypeface(typeface);
        recipeNameEdit.setHint(enterWordHint);
        phoneticEdit.setTypeface(typeface);
        phoneticEdit.setHint(enterPhoneticHint);

        // Autocomplete suggestions are the distinct stored values of "ld_word_category" for the
        // chosen base language, with "english" as the default.
        DataProvider dal = DataProvider.getInstance();
        // Get the distinct values for this field
        List<String> distinctWords = dal.getDistinctValues("ld_word_category", (prefs.getString("base_lang_selected", "english")));

        // Create an ArrayAdapter with the retrieved suggestions
        ArrayAdapter<Object> autoCompleteadapter = new ArrayAdapter<>(getActivity(),
                R.layout.one_item_ingredient_add, R.id.text1, distinctWords.toArray());
        categoryEdit.setAdapter(autoCompleteadapter);

        categoryEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean focus) {
                // A 50 ms delay runs the show or dismiss after the focus change has settled; it
                // uses the focus value captured at the time of the change.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (focus) {
                            categoryEdit.showDropDown();
                        } else {
                            categoryEdit.dismissDropDown();
                        }
                    }
                }, 50);
            }
        });

        // The button starts disabled and greyed; only the word watcher below enables it.
        contributeButton.setEnabled(false);
        contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
        recipeNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A word that is not empty after trimming enables submission, marks the activity
                // as needing an exit confirmation, and stores the trimmed word. Clearing the box
                // disables the button but leaves the last word on the form.
                if (recipeNameEdit.getText().toString().trim().length() > 0) {
                    contributeButton.setEnabled(true);
                    contributeButton.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
                    ContributionActivity.isExitConfirmNeeded = true;
                    dataService.setWord(recipeNameEdit.getText().toString().trim());
                } else {
                    contributeButton.setEnabled(false);
                    contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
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

        contributeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both controls are disabled first, so a second tap or a new recording cannot
                // start while submit or login is under way; the login and failure paths re-enable
                // them.
                contributeButton.setEnabled(false);
                recordAudioLayout.setEnabled(false);
                prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);

                // Recording state lives in a static flag on ContributionActivity. Any active
                // recording is stopped without a toast so the audio file is complete before
                // submitting.
                if (ContributionActivity.isRecording) {
                    toggleAudioRecording(false);
                }

                // A signed-in user, anonymous included, submits at once. Otherwise the login
                // dialog is shown, but only when the network check passes.
                if (auth.getCurrentUser() != null) {
                    submitContribution();
                } else {
                    if (AppHelper.checkNetworkWithToast(getContext(), true, null)) {
                        showLoginDialog();
                    }
                    else {
                        contributeButton.setEnabled(true);
                        recordAudioLayout.setEnabled(true);
                    }
                }

            }
        });
        contributeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before runtime permissions (API 23) the picker opens directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showMediaPickerDialog(true);
                }
                else {
                    int write = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int read = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                    int camera = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CAMERA);

                    // -1 equals PERMISSION_DENIED. If any of the three is missing, the activity's
                    // view type is set and all four permissions are requested with code 101, whose
                    // result can open the picker.
                    if (write == -1 || read == -1 || camera == -1)
                    {
                        ((ContributionActivity)getActivity()).setViewType(3);
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA, Manifest.permission.ACCESS_MEDIA_LOCATION}, 101);
                    } else {
                        showMediaPickerDialog(true);
                    }
                }

            }
        });
        ArrayList<String> urllinks = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
    }

    /**
     * Returns the uid of the cached user, or takes the user from FirebaseAuth when none is cached
     * yet. Returns null when nobody is signed in.
     */
    public String getUserId() {
        if (currentUser == null) {
            if (auth.getCurrentUser() != null) {
                currentUser = auth.getCurrentUser();
                return currentUser.getUid();
            }
        } else {
            return currentUser.getUid();
        }
        return null;
    }
    /**
     * Stretches the bitmap to exactly newWidth x newHeight, with height passed first. For example,
     * 1280x960 with (240, 320) scales both axes by 0.25.
     */
    public Bitmap scaleBitmap(Bitmap bitmapToScale, int newHeight, int newWidth) {
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();


        Matrix m = new Matrix();
        // Each axis gets its own factor, so a call with unequal ratios, like the 100x100 preview,
        // distorts the aspect ratio.
        m.postScale((float)newWidth/(float)width, (float)newHeight/(float)height);

        Bitmap scaledBitmap = Bitmap.createBitmap(bitmapToScale, 0, 0, width, height, m, false);
        return scaledBitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles 224 (camera), 532 (gallery image) and 990 (FirebaseUI sign-in); other request
        // codes fall through without action.
        switch (requestCode) {
            case 224:

                try {
                    if (data != null && data.getExtras() != null) {
                        // createTempFile inserts generated characters between this prefix and
                        // ".jpg", so each capture gets a new file name.
                        String timeStamp = "IMG_" + timestampFormat.format(new Date()) + "_";
                        // If getPhotoDirectory returns null, createTempFile falls back to the
                        // default temporary-file directory.
                        File photoDirectory = getPhotoDirectory();

                        try {
                            File mediaFile = File.createTempFile(timeStamp, ".jpg", photoDirectory);
                            imagePath = mediaFile.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Bitmap cameraImage = (Bitmap) data.getExtras().get("data");
                        // Setting pendingBitmap makes saveScaledBitmap write the thumbnail into
                        // the new, still empty, temp file instead of decoding it.
                        pendingBitmap = cameraImage;
                        saveScaledBitmap(imagePath);
                        showImagePreview();
                        // The media scanner is told about the new JPEG so it can be indexed.
                        scanMediaFile();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 532:
                try {
                    // Cleared so that copyImageToFile decodes the picked file rather than reusing
                    // an old camera thumbnail.
                    pendingBitmap = null;
                    Uri imageUri = data.getData();
                    if (imageUri.getScheme().equalsIgnoreCase("content")) {
                        String mUri = data.getDataString();
                        // URIs with this prefix are copied on a background task. Other content
                        // URIs are resolved through the MediaStore DATA column, copied into the
                        // cache, and the cache copy is scaled in place.
                        if (mUri.startsWith("content://com.google.android")) {
                            CopyContentTask copyContentTask = new CopyContentTask(data);
                            copyContentTask.execute();
                        } else {
                            imagePath = getFilePathFromUri(imageUri, getActivity()) ;
                            if (imagePath != null && !imagePath.equalsIgnoreCase("")) {
                                // File.toURI gives a file: URI, which downloadToCache opens
                                // through java.net.URL.
                                imagePath = downloadToCache(new File(imagePath).toURI());
                                int index = imagePath.lastIndexOf("/")+1;
                                String path = imagePath.substring(0, index );
                                String fileName = imagePath.substring(index);
                                copyImageToFile(path , fileName);
                            }
                            showImagePreview();
                        }
                    } else if (imageUri.getScheme().equalsIgnoreCase("file")) {
                        // A file: URI becomes a plain path by stripping the scheme prefix.
                        imagePath = data.getDataString().replace("file://", "");
                        if (imagePath != null && !imagePath.equalsIgnoreCase("")) {
                            imagePath = downloadToCache(new File(imagePath).toURI());
                            int index = imagePath.lastIndexOf("/")+1;
                            String path = imagePath.substring(0, index );
                            String fileName = imagePath.substring(index);
                            copyImageToFile(path , fileName);
                        }
                        showImagePreview();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 990:
                // On success the fragment refreshes the user, saves the login, opens a pending
                // photo picker if one was requested, stores the email and uid in preferences,
                // writes the app entry and the login profile under user_detail/<uid> in one
                // Firestore batch, and submits.
                if (resultCode == Activity.RESULT_OK) {

                    // Successfully signed in
                    IdpResponse.fromResultIntent(data);
                    if (auth != null) {
                        if (currentUser == null) {
                            currentUser = auth.getCurrentUser();
                        }
                        if (currentUser != null) {
                            userId = ContributeLanguageFragment.this.getUserId();
                            ((BaseActivity) getActivity()).saveLoginAndSync(true, true);
                            if (showPhotoDialogAfterLogin) {
                                showMediaPickerDialog(true);
                                showPhotoDialogAfterLogin = false;
                            }
                            // apply() writes asynchronously. Both keys go through the same editor
                            // that onActivityCreated created.
                            prefsEditor.putString("userEmailId", currentUser.getEmail());
                            prefsEditor.apply();

                            prefsEditor.putString("firebase_user_id", currentUser.getUid()).apply();

                            AppInfo appInfo = new AppInfo("80", "Carcassonne", "com.seltavik.cg.carcassonne", null);

                            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                            WriteBatch myWriteBatch = firestore.batch();

                            Map<String, Object> evAppInfo = appInfo.toMap();
                            // The app record is stored in the user's "app_collection" under
                            // document "840", and the profile in "profile/login_info".
                            myWriteBatch.set(firestore.collection(userDetailTable).document(currentUser.getUid()).collection("app_collection").document("840"), evAppInfo);

                            FavouriteEntry favouriteEntry = new FavouriteEntry(currentUser.getUid(), currentUser.getDisplayName(), currentUser.getEmail(), String.valueOf(currentUser.getPhotoUrl()));
                            Map<String, Object> evUserInfo = favouriteEntry.toMap();
                            myWriteBatch.set(firestore.collection(userDetailTable).document(currentUser.getUid()).collection("profile").document("login_info"), evUserInfo);

                            try {
                                // Commit the batch
                                myWriteBatch.commit().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            prefsEditor.putBoolean("is_firebase_login", true).apply();

                                            System.out.println("onActivityResult User Detail saved Data saved ");
                                        } else {
                                            prefsEditor.putBoolean("is_firebase_login", false).apply();

                                            System.out.println("onActivityResult Data not saved :" + task.getException());
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            submitContribution();
                        }
                    }
                }
                else {
                    // On cancel or failure the controls come back only if a word has been entered,
                    // matching the rule of the word watcher.
                    if (recipeNameEdit.getText().toString().trim().length() > 0) {
                        contributeButton.setEnabled(true);
                        recordAudioLayout.setEnabled(true);
                    }
                }
        }
    }

    /**
     * For images, "take" starts the camera with code 224 and "choose" starts a gallery chooser
     * with code 532. For video, capture starts with code 225 only if some app can handle it, and
     * the chooser uses 533.
     */
    private void showMediaPickerDialog(boolean isImage) {
        final CharSequence[] items = {getString(isImage ? R.string.take_photo : R.string.capture_video),
                getString(R.string.choose_from_library),
                getString(R.string.cancel_title_case)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getString(isImage ? R.string.add_photo_msg : R.string.add_video_msg));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The tapped item is identified by comparing its label with the same string
                // resources used to build the list.
                if (items[item].equals(getString(isImage ? R.string.take_photo : R.string.capture_video))) {
                    if (isImage) {
                        launchCamera(224);
                    }
                    else {
                        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        if (takeVideoIntent.resolveActivity(getContext().getPackageManager()) != null) {
                            startActivityForResult(takeVideoIntent, 225);
                        }
                    }
                }
                else if (items[item].equals(getString(R.string.choose_from_library))) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType(isImage ? "image/*" : "video/*");
                    startActivityForResult(Intent.createChooser(intent, (getString(R.string.select_file_msg))), isImage ? 532 : 533);
                }
                else if (items[item].equals(getString(R.string.cancel_title_case))) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    /**
     * Reads the MediaStore DATA column of the first row for the URI through an activity-managed
     * cursor. The result is a file path, or null when the column is empty.
     */
    private String getFilePathFromUri(Uri fromUri, Activity activity) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(fromUri, projection, null, null,
                null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Gives the storage folder for uploads: "user_contribution/user_photo/" for images and
     * "user_contribution/user_audio/" for audio.
     */
    public static String getUserContributionDir(boolean isImage) {
        String storagePath = "user_contribution/";

        String userDir = (isImage) ? "user_photo" : "user_audio";
        return storagePath + userDir + "/";
    }
    private String buildFileKey(boolean isImage, boolean includeExtension) {
        // userId is refreshed each time, so a key built after sign-in uses the new uid.
        userId = getUserId();
        // With userId "u1", fileIndex 0 and startTime 1234567, this gives "u1_0_1234567".
        String key = userId +"_"+ fileIndex + "_" + startTime;
        if (includeExtension) {
            String extension = (isImage) ? ".jpg" : ".mpeg";
            key.concat(extension);
        }
        return key;
    }
    /**
     * Starts or stops recording depending on the static isRecording flag. Starting writes AAC in
     * an ADTS stream to audioPath and disables playback; stopping releases the recorder and
     * enables playback. toShowToast controls only the status toast.
     */
    private void toggleAudioRecording(boolean toShowToast) {
        String message;
        if (!ContributionActivity.isRecording) {
            audioStopped = false;
            // The flag is set before prepare(). If prepare or start throws, the recorder is
            // released and the flag is cleared again.
            ContributionActivity.isRecording = true;
            try {
                // userId and startTime are fixed for the fragment instance, so each new recording
                // overwrites the previous file unless userId changed after a sign-in.
                audioPath = contributeDir+"ldAudio" + userId + startTime + ".mpeg";

                ContributionActivity.mediaRecorder = new MediaRecorder();
                ContributionActivity.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                ContributionActivity.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                ContributionActivity.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                ContributionActivity.mediaRecorder.setOutputFile(audioPath);
                ContributionActivity.mediaRecorder.prepare();
                ContributionActivity.mediaRecorder.start();
                recordAudioImage.setImageResource(R.drawable.ic_audio_stop_record);
                recordAudioText.setText(stopText);
                playAudioLayout.setEnabled(false);
                message = "Recording started";
                // The translated status message is used when one exists, otherwise the English
                // text.
                if (strings.containsValue(strings.get("msg_recordingstarted_lang"))) {
                    message = strings.get("msg_recordingstarted_lang") != null ? strings.get("msg_recordingstarted_lang") : "Recording started";
                }
                if (toShowToast) {
                    AppHelper.showStyledToast(getActivity(), message, Toast.LENGTH_SHORT);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                releaseRecorder();
            } catch (IOException e) {
                e.printStackTrace();
                releaseRecorder();
            }
        }
        else {
            audioStopped = true;
            ContributionActivity.isRecording = false;
            // Stopping a recorder that never recorded anything throws a RuntimeException, which is
            // caught here and the incomplete file is removed.
            try {
                ContributionActivity.mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
                new File(audioPath).delete();
            }
            // The recorder is released and cleared whether or not stop() succeeded, so the next
            // start builds a new one.
            ContributionActivity.mediaRecorder.release();
            ContributionActivity.mediaRecorder = null;
            recordAudioImage.setImageResource(R.drawable.ic_audio_record);
            recordAudioText.setText(recordText);
            playAudioLayout.setEnabled(true);
            message = "Audio recorded successfully";
            if (strings.containsValue(strings.get("msg_audiorecordedsuccessfully_lang"))) {
                message = strings.get("msg_audiorecordedsuccessfully_lang") != null ? strings.get("msg_audiorecordedsuccessfully_lang") : "Audio recorded successfully";
            }
            if (toShowToast) {
                AppHelper.showStyledToast(getActivity(), message, Toast.LENGTH_SHORT);
            }

        }
    }
    /**
     * Clears the recording flag and frees the shared recorder if there is one. Recording start
     * calls it after a failure.
     */
    private void releaseRecorder() {
        ContributionActivity.isRecording = false;
        if (ContributionActivity.mediaRecorder != null) {
            ContributionActivity.mediaRecorder.release();
            ContributionActivity.mediaRecorder = null;
        }
    }

    /**
     * Tells the media scanner about imagePath so it can index the new camera JPEG.
     */
    private void scanMediaFile() {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(imagePath));
        scanIntent.setData(contentUri);
        getContext().sendBroadcast(scanIntent);
    }
    /**
     * Returns the directory from storageHelper for camera images, creating it if needed. It
     * returns null when the directory cannot be created, or when external storage is not mounted.
     */
    private File getPhotoDirectory() {
        File outputDirectory = null;
        String environmentState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(environmentState)) {
            outputDirectory = storageHelper.createImageFile(getAppName());
            if (outputDirectory != null) {
                // mkdirs returns false when the directory already exists, so failure is reported
                // only if it still does not exist afterwards.
                if (!outputDirectory.mkdirs()) {
                    if (!outputDirectory.exists()){
                        Log.d("Camera app_name", "failed to create directory");
                        return null;
                    }
                }
            }
        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return outputDirectory;
    }
    private String getAppName() {
        return getString(R.string.app_name);
    }

    /**
     * Decodes imagePath at reduced size and shows it in contributeImage at 100x100.
     */
    private void showImagePreview() {
        int targetW = contributeImage.getWidth();
        int targetH = contributeImage.getHeight();
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only reads the image dimensions into bmOptions
        // and returns no bitmap.
        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        // Determine how much to scale down the image
        int scaleFactor = 1;
        if (targetW > 0 || targetH > 0) {
            // Integer sample size: a 1000x800 photo in a 200x200 view gives min(5, 4) = 4, so it
            // is decoded at about 250x200.
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }
        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        Bitmap scaledImage = BitmapFactory.decodeFile(imagePath, bmOptions);
        File directory = new File(imagePath);
        // The view is updated only when the file at imagePath exists.
        if (directory.exists()) {
            try {
                contributeImage.destroyDrawingCache();
                contributeImage.setImageResource(0);
                int newHeightOrWidth = 100;

                contributeImage.setImageBitmap(scaleBitmap(scaledImage, newHeightOrWidth, newHeightOrWidth));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void showSubmittedToast() {
        AppHelper.showStyledToast(getContext(), getContext().getResources().getString(R.string.contribution_submitted),Toast.LENGTH_SHORT);
    }

    /**
     * Uploads the recorded audio, if the file exists, to "user_contribution/user_audio/" followed
     * by userId_fileIndex_startTime. On success the same key is stored as the form's audio file
     * name; on failure a toast is shown.
     */
    final void uploadAudio() {
        String filePath = "";
        File file = null;
        try {
            if (audioPath != null)
                file = new File(audioPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file != null && file.exists()) {
            userId = getUserId();
            // uploadFileName is rebuilt with the current userId, so the name matches the key
            // buildFileKey sets on success.
            uploadFileName = userId +"_"+ fileIndex + "_" + startTime;
            filePath = getUserContributionDir(false) + uploadFileName;
            AppHelper.uploadMedia(GlobalApplication.getAppContext(), false, filePath, file, new UploadCallback() {
                @Override
                public void onSuccess() {
                    dataService.setAudioFileName(buildFileKey(false, false));
                }

                @Override
                public void onFailure(Exception e) {
                    AppHelper.showStyledToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
                }

                @Override
                public void onProgress(int value) {

                }
            });
        }
    }

    /**
     * Uploads the image at imagePath, if it exists, under "user_contribution/user_photo/" with a
     * name from buildFileKey. On success the form's photo file name is set; on failure a toast is
     * shown.
     */
    final void uploadPhoto() {
        String filePath = "";
        File file = null;
        try {
            if (imagePath != null)
                file = new File(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file != null && file.exists()) {
            String fileName = buildFileKey(true, true);
            filePath = getUserContributionDir(true)+fileName;
            AppHelper.uploadMedia(GlobalApplication.getAppContext(), true, filePath, file, new UploadCallback() {
                @Override
                public void onSuccess() {
                    dataService.setPhotoFileName(buildFileKey(true, false));
                }

                @Override
                public void onFailure(Exception e) {
                    AppHelper.showStyledToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
                }

                @Override
                public void onProgress(int value) {

                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 6 is the microphone request from the record click; code 101 is the storage and
        // camera request from the image click.
        switch (requestCode) {
            case 6:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleAudioRecording(true);
                } else {
                    // From Android 11 (API 30) on, denials are counted in preferences. The first
                    // denial stores 1 and does nothing more; the second stores 2 and shows the
                    // settings dialog, as does every later one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        int value = prefs.getInt("audio_permission_deny_count", 0);
                        value++;
                        prefsEditor.putInt("audio_permission_deny_count", value).apply();
                        System.out.println("Contribute update : fragment : place : denied");
                        if (value >= 2) {
                            showAudioPermissionDialog(false);
                        }
                    }
                }
                break;

            case 101:
                // Only the first three results (read storage, write storage, camera) are checked;
                // the media-location result does not affect whether the picker opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    showMediaPickerDialog(true);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Storage and camera denials use their own counter, so microphone denials
                        // do not add to it.
                        int value = prefs.getInt("permission_deny_count", 0);
                        value++;
                        prefsEditor.putInt("permission_deny_count", value).apply();
                        System.out.println("Contribute update : fragment : place : denied");
                        if (value >= 2) {
                            showAudioPermissionDialog(true);
                        }
                    }
                }
                break;
        }
    }
}
