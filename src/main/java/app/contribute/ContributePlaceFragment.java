/*
 * Builds a form for contributing a place entry to a named table and gathers typed values, an
 * optional photo and a map location into one ContributionForm, which it hands to
 * SaveContributionToFirebaseService. onActivityCreated creates one label row per column and keeps
 * inputViews index-aligned with labels, and pushFieldValues relies on that alignment when it
 * copies text into the form at submit time. Photos arrive through onActivityResult from the camera
 * or the gallery, are written into local files resized to 320 pixels wide, and are tracked by
 * filePath until submitContribution records them and uploadPhotoOrVideo sends them after a
 * successful save. Submitting needs a signed-in user; without one, a login dialog leads to
 * FirebaseUI email sign-in or anonymous sign-in, and each of these calls submitContribution on
 * success. needsRefresh carries a completed save over to onResume so the map view is shown again.
 */
package app.contribute;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.ContributePlaceMapLocationActivity;
import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.activity.ExtendedAutoCompleteTextView;
import com.seltavik.cg.activity.BaseActivity;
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
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The Contribute System where user can upload their own content.
 */
public class ContributePlaceFragment extends Fragment {
	/**
	 * Uid of the signed-in user, refreshed through getCurrentUserId before it is used in file
	 * names; it is null while nobody is signed in.
	 */
	private String userUid;
	private ProgressBar progressBar;
	private ImageView photoView;
	/**
	 * The one form filled during the fragment's life; it is created in onActivityCreated, so every
	 * listener registered after that point can write to it.
	 */
	ContributionForm contributionStore;
	private LinearLayout otherTextLayout;
	/**
	 * Reassigned for every row while onActivityCreated builds the form, so after the loop it holds
	 * the last row built.
	 */
	private LinearLayout rowLayout;
	private EditText nameInput;
	private TextView mapLatLongText;
	private View selectLocationLayout;
	private Button submitButton;
	private String userCollection;
	private String tableName;
	private ArrayList<String> defaultTables = new ArrayList<String>();
	/**
	 * Stays 0 in this class; it is the middle part of every upload file name built by
	 * buildFileName.
	 */
	private int fileIndex = 0;
	/**
	 * Local path of the attached image; an empty value means no image, and the preview, submit and
	 * upload steps all read it.
	 */
	private String filePath = "";
	/**
	 * Set only when a country suggestion is picked; city suggestions are filtered by it, and the
	 * city field shows a toast instead of suggestions while it is empty.
	 */
	private String countryName = "";
	/**
	 * True once the city adapter has been built for the current country; picking a new country
	 * resets it so the next touch on the city field rebuilds the suggestions.
	 */
	private boolean cityAutoCompleteActive = false;
	/**
	 * When true, the photo picker opens right after email sign-in succeeds, and the flag is
	 * cleared there.
	 */
	private boolean showPhotoDialogOnLogin = false;
    /**
     * Camera result taken from the intent extras; while non-null, both save methods write it as it
     * is instead of decoding the file, and a gallery pick resets it to null.
     */
    private Bitmap capturedBitmap = null;
    /**
     * Chosen in onActivityCreated and used by getPhotoDirectory, so a camera result must not be
     * handled before onActivityCreated has run.
     */
    public ImageFileProvider storageHelper = null;
    /**
     * Gives the year-month-day, underscore, time part of the camera temp file prefix built in case
     * 224.
     */
    private SimpleDateFormat timestampFormat = new SimpleDateFormat(
            "yyyyMMdd_HHmmss");
    private SharedPreferences prefs;
    FirebaseAuth auth ;
    FirebaseUser currentUser ;
    /**
     * Editor over the "myPref" preferences, created in onActivityCreated; the permission deny
     * counter and the login flags are written through it.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Set once in onActivityCreated; it names both the cache copy and the upload file, so both
     * stay the same for one contribution, and it is also passed to the save service.
     */
    private long startTime;


    /**
     * Entry i is the input widget for labels.get(i); pushFieldValues depends on both lists having
     * the same order and length.
     */
    private ArrayList<View> inputViews = new ArrayList<View>();
    private ArrayList<String> labels = new ArrayList<String>();
    /**
     * Set true when a save completes and false when it fails; onResume reads it to reopen the map
     * view once.
     */
    private boolean needsRefresh;
    
    /**
     * Reads the auth state when the fragment object is created, so currentUser may be null here
     * and gets filled in later by getCurrentUserId or by the sign-in result.
     */
    public ContributePlaceFragment() {
        auth = FirebaseAuth.getInstance();
        currentUser = auth.getCurrentUser();
        needsRefresh = false;
    }
 

    /**
     * Overwrites the file at filePath with a JPEG at quality 95. A camera bitmap is written
     * without resizing; otherwise the file is decoded, falling back to
     * BitmapLoader.decodeScaledBitmap, and scaled to 320 pixels wide with its aspect kept. Every
     * exception is printed and swallowed, so the caller gets no signal when writing fails.
     */
    private void saveResizedPhoto(String filePath) {
        Bitmap photo, bMap;
        int width;
        int height;
        try {
            if (capturedBitmap == null) {
                photo = null;

                BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves
                // decode memory for large photos.
                bfOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                if (!filePath.equalsIgnoreCase("")) {
                    try {
                        if (photoView != null) {
                            // Frees the view's cached drawing before a large decode to lower peak
                            // memory.
                            photoView.destroyDrawingCache();
                        }
                        photo = BitmapFactory.decodeFile(filePath, bfOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (photo == null) {
                    photo = BitmapLoader.decodeScaledBitmap(filePath, 320, 320, BitmapLoader.ScaleMode.FIT);
                }
                // Keeps the aspect ratio at a width of 320: a 1200 wide by 900 high photo gives
                // 900*320/1200 = 240, so the output is 320x240; integer division drops any
                // fraction.
                height=photo.getHeight()*320/photo.getWidth();
                width=320;
                // scaleBitmap takes the height before the width.
                bMap = scaleBitmap(photo, height,width);
                if (photo != null)
                    photo.recycle();
            } else {
                // The camera bitmap is written at its own size, without the 320-wide scaling.
                bMap = capturedBitmap;
            }
            // A camera bitmap already recycled by an earlier save is skipped here, which leaves
            // the file untouched.
            if (!bMap.isRecycled()) {

                File photoFile = new File(filePath);
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(photoFile);

                    bMap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                    fos.flush();
                    fos.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When bMap is capturedBitmap, the field still points at this bitmap after it is
                // recycled, and the check above then skips it on the next call.
                if (!bMap.isRecycled())
                    bMap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same resize and write as saveResizedPhoto, but with the directory and name passed apart, the
     * directory created when missing, and the result always recycled. Callers split one path at
     * its last '/', e.g. "/cache/App_12345.jpg" becomes "/cache/" and "App_12345.jpg", so the
     * method overwrites the file it just read with the 320-wide JPEG.
     */
    private void saveResizedPhotoToDir(String dirToCreate, String fileName) {
        Bitmap photo = null, bMap;
        int width;
        int height;
        try {
            if (capturedBitmap == null) {
                photo = null;
                BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                bfOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                // The joined path is empty only when both parts are empty, and in that case
                // decoding is left to the fallback below.
                if (!(dirToCreate + fileName).equalsIgnoreCase("")) {
                    try {
                        if (photoView != null) {
                            photoView.destroyDrawingCache();
                        }
                        photo = BitmapFactory.decodeFile((dirToCreate + fileName), bfOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (photo == null) {
                    photo = BitmapLoader.decodeScaledBitmap((dirToCreate + fileName), 320, 320, BitmapLoader.ScaleMode.FIT);
                }
                height=photo.getHeight()*320/photo.getWidth();
                width=320;
                bMap = scaleBitmap(photo, height,width);
            } else {
                bMap = capturedBitmap;
            }
            File dir = new File(dirToCreate);
            // mkdirs also creates any missing parent directories.
            if (!dir.exists()) dir.mkdirs();
            File photoFile = new File(dir.getAbsolutePath(), fileName);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(photoFile);
                bMap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The source is freed only after compress has finished with the scaled copy.
            if (photo != null) {
                photo.recycle();
            }
            bMap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the bytes behind uri into a .jpg in the app cache and returns its absolute path. The
     * external cache is used when storage is mounted, otherwise the internal one. The file name is
     * fixed by the app name and startTime, so each call in the same fragment replaces the earlier
     * copy. If any exception occurs, the path is still returned, even though the file may be
     * missing or incomplete.
     */
    private String copyUriToCache(URI uri) {
        InputStream input = null;
        OutputStream output = null;
        File cacheDirectory;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDirectory = new File(getContext().getExternalCacheDir().getAbsolutePath());
        } else {
            cacheDirectory = getContext().getCacheDir();
        }
        if (!cacheDirectory.exists())
            cacheDirectory.mkdirs();
        // Spaces are removed from the app name, so an app name "My App" with startTime 12345 gives
        // "MyApp_12345.jpg".
        File incomingFile = new File(cacheDirectory, getString(R.string.app_name).replace(" ", "") + "_" + startTime + ".jpg");
        try {
            // Content URIs with this prefix are read through the ContentResolver; any other URI,
            // such as the file: URIs made by File.toURI in onActivityResult, is opened as a URL
            // stream.
            if (uri.toString().startsWith("content://com.google.android")) {
                Uri fileUri = Uri.parse(uri.toString());
                input = getContext().getContentResolver().openInputStream(fileUri);
            } else {
                URL url = new URL(uri.toString());
                input = url.openStream();
            }
            try {
                output = new FileOutputStream(incomingFile);
                // Copies in 256-byte chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[256];
                int read = 0;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return incomingFile.getAbsolutePath();
        } catch (Exception e) {
            Log.d(ContributePlaceFragment.class.getName(), "Exception: " + e.getMessage());
            e.printStackTrace();
            try {
                // The caller gets the intended path even though the copy failed.
                return new String(incomingFile.getAbsolutePath());
            } catch (Exception e1) {
                return null;
            }
        }
    }
    /**
     * Holds only the path; the second constructor argument is not stored.
     */
    public static class CopiedPath {
        public final String path;

        public CopiedPath(String path, String uid) {
            this.path = path;
        }
    }
    
    /**
     * Handles gallery picks whose URI needs copying to the cache before use. The copy runs in
     * doInBackground while a non-cancelable progress dialog blocks the screen, and onPostExecute
     * then resizes the copy and shows the preview on the main thread.
     */
    private class CopyUriToCacheTask extends AsyncTask<Void,Void,Void> {
        private Intent sourceIntent;
        private ProgressDialog progressDialog;

        private CopyUriToCacheTask(Intent sourceIntent) {
            this.sourceIntent = sourceIntent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext(), 3);
            progressDialog.setMessage(getString(R.string.loading_data));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (sourceIntent != null) {
                // filePath is written on the background thread and read in onPostExecute, which
                // runs only after doInBackground returns.
                filePath=new CopiedPath(copyUriToCache(URI.create(sourceIntent.getDataString())),"0").path;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Splits the cached path at its last '/' so the resize writes back over the same file.
            saveResizedPhotoToDir (filePath.substring(0, filePath.lastIndexOf("/") + 1), filePath.substring(filePath.lastIndexOf("/") + 1));
            loadPreviewImage();
            progressDialog.dismiss();
        }
    }
    

    /**
     * The name is the one field required to submit: the button is enabled only while the trimmed
     * name is non-empty, and the activity's exit confirmation is switched on and off with it. Each
     * non-empty change copies the trimmed name into the form; clearing the field leaves the last
     * non-empty name in the form.
     */
    private void bindNameWatcher() {
		nameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (nameInput.getText().toString().trim().length() > 0) {
					submitButton.setEnabled(true);
					submitButton.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
                    ContributionActivity.isExitConfirmNeeded = true;
					contributionStore.setName(nameInput.getText().toString().trim());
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
	}
	
    /**
     * After a network check that shows a toast when offline, starts anonymous sign-in; on success
     * it refreshes userUid, submits the form and asks BaseActivity to save the user to Firestore.
     * A failure is only printed.
     */
    private void signInAnonymously() {
        if (AppHelper.checkNetworkWithToast(getContext(), Boolean.TRUE,null)) {
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        userUid=getCurrentUserId();
                        System.out.println("AnonymousLogin succeded-- Uid: " + task.getResult().getUser().getUid());
                        submitContribution();
                        ((BaseActivity) getActivity()).saveUserToFirestore();
                    } else {
                        System.out.println("--AnonymousLogin failed--: " + task.getException());
                    }
                }
            });

            // Re-enables the button as soon as the sign-in request starts, without waiting for its
            // result.
            submitButton.setEnabled(true);
        }
    }

    /**
     * Shows the sign-in dialog only when no user is signed in. Email starts FirebaseUI sign-in,
     * guest starts anonymous sign-in, and later closes the dialog; each path that does not go on
     * to sign-in re-enables the submit button.
     */
    private void showLoginDialog() {
        String msg = getContext().getResources().getString(R.string.contribute_recipe_login_dialog_message);
        FirebaseAuth auth=FirebaseAuth.getInstance();
        if(auth.getCurrentUser()==null) {
            final Dialog dialog = new Dialog(new ContextThemeWrapper(getContext(), R.style.MyCustomDialogThemeWithParentWidth));
            dialog.setContentView(R.layout.dialog_firebase_login);

            ((TextView) dialog.findViewById(R.id.login_title)).setText(R.string.user_login_text);
            ((TextView) dialog.findViewById(R.id.login_msg)).setText(msg != null ? msg : getString(R.string.edubank_login_advantage_alert));
            LinearLayout emailLogin = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
            ((TextView) dialog.findViewById(R.id.login_email)).setText(R.string.sign_in);

            LinearLayout guestLogin = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
            ((TextView) dialog.findViewById(R.id.login_guest)).setText(R.string.sign_in_guest_login_text);

            LinearLayout laterLink = (LinearLayout) dialog.findViewById(R.id.ll_later);
            ((TextView) dialog.findViewById(R.id.login_later)).setText(getString(R.string.later));




            emailLogin.setOnClickListener(view -> {
                if (AppHelper.checkNetworkWithToast(getContext(), Boolean.TRUE,null)) {
                    startFirebaseLogin();
                } else {
                    submitButton.setEnabled(true);
                }
                dialog.dismiss();
            });

            guestLogin.setOnClickListener(view -> {
                if (AppHelper.checkNetworkWithToast(getContext(), Boolean.TRUE,null)) {
                    signInAnonymously();
                } else {
                    submitButton.setEnabled(true);
                }
                dialog.dismiss();
            });

            laterLink.setOnClickListener(view -> {
                submitButton.setEnabled(true);
                dialog.dismiss();
            });

            // Not cancelable, so the dialog closes only through one of its three options.
            dialog.setCancelable(false);
            dialog.show();

        }

    }

    /**
     * Asks the media scanner to index the file at filePath so the new camera photo shows up in
     * gallery apps.
     */
    private void scanMediaFile(){
        Intent mediaScanIntent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        getContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * Returns the album directory that storageHelper gives for the app name, or null when storage
     * is not mounted or the directory cannot be created. mkdirs also returns false when the
     * directory already exists, which is why exists is checked before giving up. With a null
     * result, the createTempFile call in case 224 uses the default temp directory.
     */
    private File getPhotoDirectory() {
        File cameraDir = null;
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            cameraDir = storageHelper.getAlbumStorageDir(getAppName());
            if (cameraDir != null) {
                if (!cameraDir.mkdirs()) {
                    if (!cameraDir.exists()) {
                        Log.d("Camera app_name",
                                "failed to create directory");
                        return null;
                    }
                }
            }
        } else {
            Log.v(getString(R.string.app_name),
                    "External storage is not mounted READ/WRITE.");
        }

        return cameraDir;
    }

    private String getAppName() {
        return getString(R.string.app_name);
    }

    /**
     * Uses the cached user when there is one, otherwise asks FirebaseAuth and caches the answer;
     * it returns null when nobody is signed in.
     */
    private String getCurrentUserId() {
        if(currentUser==null){
            if(auth.getCurrentUser()!=null) {
                currentUser = auth.getCurrentUser();
                return currentUser.getUid();
            }else return null;
        }else {
            return currentUser.getUid();
        }
    }

    /**
     * Helper method to get the real path of an URI
     */
    private String getRealPathFromUri(Uri contentUri, Activity act) {
        // Reads the MediaStore DATA column from the first row of the query; it returns null when
        // the query gives no cursor or the column is absent. managedQuery ties the cursor to the
        // activity's lifecycle.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0) return null;
        cursor.moveToFirst();
        return cursor.getString(column_index);

    }

    /**
     * For example, true gives "user_contribution/user_photo/", and false gives
     * "user_contribution/user_video/".
     */
    public static String buildStoragePrefix(boolean isPhoto){
        return "user_contribution/"+(isPhoto?"user_photo":"user_video")+"/";
    }
    /**
     * Refreshes userUid and builds uid + "_" + fileIndex + "_" + startTime, e.g. "abc_0_12345".
     * submitContribution stores this name in the form and uploadPhotoOrVideo uploads under it, so
     * both refer to the same file.
     */
    private String buildFileName(boolean isPhotoFile,boolean fullServerPath) {
        userUid = getCurrentUserId();
        String fileNameWithExtention = userUid + "_" + fileIndex + "_"+ startTime;
        if(fullServerPath){
            if (isPhotoFile) {
                fileNameWithExtention.concat(".jpg");
            } else {
                fileNameWithExtention.concat(".mp4");
            }
        }

        return fileNameWithExtention;
    }

    /**
     * Gives an autocomplete field its suggestions. The column key comes from the label trimmed,
     * with spaces turned into underscores and lowercased, so "Also Known As" becomes
     * "also_known_as". A city field with a chosen country lists only the cities in that country;
     * every other field lists the distinct values of its column.
     */
    private void setupAutoComplete(String tableName, int index, LinearLayout rowLayout, ExtendedAutoCompleteTextView editText) {
        editText.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
        editText.setHint("Enter " + labels.get(index).toLowerCase());
        editText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 8f));
        List<String> listSuggestions;
        if (labels.get(index).equalsIgnoreCase("city") && countryName.trim().length() > 0) {
            listSuggestions = DataProvider.getInstance().getDistinctColumnValues(tableName, labels.get(index).trim().replaceAll(" ", "_").toLowerCase(), "country", countryName);
            cityAutoCompleteActive = true;
        } else listSuggestions = DataProvider.getInstance().getDistinctValues(tableName, labels.get(index).trim().replaceAll(" ", "_").toLowerCase());
        ArrayAdapter<Object> adapter = new ArrayAdapter<>(getActivity(), R.layout.one_item_ingredient_add, R.id.text1, listSuggestions.toArray());
        editText.setAdapter(adapter);
        // The 50 ms delay lets the focus change settle, and the dropdown opens only if the field
        // still has focus and no popup is showing.
        editText.setOnFocusChangeListener((View v, boolean hasFocus) -> new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (editText.hasFocus() && !editText.isPopupShowing()) {
                    editText.showDropDown();
                }

            }
        }, 50));

    }



    /**
     * Needs a network connection. The map screen is started through the host activity with code
     * 505, and case 505 of onActivityResult reads the returned lat-long string from the "result"
     * extra.
     */
    private void setupLocationPicker() {
        selectLocationLayout.setOnClickListener(view -> {
            if (AppHelper.checkNetworkWithToast(getActivity(), Boolean.TRUE,null)) {
                Intent mapIntent = new Intent(getActivity(), ContributePlaceMapLocationActivity.class);
                getActivity().startActivityForResult(mapIntent,505);
            }
        });
    }


    /**
     * Items are matched by their text, not their position. Taking a photo uses code 224; capturing
     * a video uses 225, and only when some app can handle the intent; picking from the library
     * uses 532 for photos and 533 for videos. onActivityResult handles 224 and 532.
     */
    private void showPhotoOrVideoDialog(boolean isPhotoAttachment) {
        final CharSequence[] items = new CharSequence[]{
                getString(isPhotoAttachment ? R.string.take_photo : R.string.capture_video),
                getString(R.string.choose_from_library), getString(R.string.cancel_title_case)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(isPhotoAttachment ? R.string.add_photo_msg : R.string.add_video_msg));
        builder.setItems(items, (dialog, item) -> {
            if (items[item].equals(getString(isPhotoAttachment ? R.string.take_photo : R.string.capture_video))) {
                if (isPhotoAttachment)
                    startCameraIntent(224);
                else {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivityForResult(intent, 225);
                    }
                }
            } else if (items[item].equals(getString(R.string.choose_from_library))) {
                int codeToUse;
                // setType replaces the type implied by the images URI, so the same picker also
                // serves videos.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType(isPhotoAttachment ? "image/*" : "video/*");
                codeToUse = isPhotoAttachment ? 532 : 533;
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file_msg)), codeToUse);
            } else if (items[item].equals(getString(R.string.cancel_title_case))) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Decodes the file twice: first only its bounds, then with a sample size that fits the view,
     * and finally scales it to a fixed 100x100 whatever its aspect. Nothing is shown when the file
     * does not exist.
     */
    private void loadPreviewImage() {
        int targetW = photoView.getWidth();
        int targetH = photoView.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = 1;

        if (targetW > 0 && targetH > 0) {
            // A 2000x1500 photo in a 400x300 view gives min(5, 5) = 5, which the decoder rounds
            // down to a power of two, 4. A photo smaller than the view gives 0, which the decoder
            // treats as 1.
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }

        // Decode the image file into a Bitmap sized to fill the photoView
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath,
                bmOptions);
        File imageFile = new File(filePath);
        if (imageFile.exists()) {
            try {
                photoView.destroyDrawingCache();
                photoView.setImageResource(0);
                bitmap = scaleBitmap(bitmap, 100, 100);
                photoView.setImageBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showSubmittedToast() {
        AppHelper.showStyledToast(getContext(), getContext().getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
    }

    /**
     * Does nothing when there is no local file. Otherwise it uploads the file to the photo prefix
     * plus the name from buildFileName, records the relative name in the form on success, and
     * shows a toast on failure.
     */
    private void uploadPhotoOrVideo() {
        File attachedFile=null;
        try {
            if(filePath!=null) attachedFile=new File(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(attachedFile==null||!attachedFile.exists()){
            return;
        }

        String fileNameWithExtention = buildFileName(true,true);
        String fullServerPath=buildStoragePrefix(true)+fileNameWithExtention;
        AppHelper.uploadMedia(GlobalApplication.getAppContext(),true,fullServerPath,attachedFile,new UploadCallback() {
            @Override
            public void onSuccess() {
                contributionStore.setPhotoPath(buildFileName(true,false)); //saving relative path of uploaded file
            }

            @Override
            public void onFailure(Exception exception) {
                AppHelper.showStyledToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
            }

            @Override
            public void onProgress(int percentage) {
            }
        });
    }

    /**
     * Must run after onActivityCreated has found the views, because each setup method attaches
     * listeners to them.
     */
    private void initListeners(){
        setupImageClick();//upload photo or video
        setupSubmitButton();
        bindNameWatcher();
        setupLocationPicker();
    }

    /**
     * No output file is passed, so the camera returns only a small bitmap in the "data" extra, and
     * case 224 of onActivityResult reads it.
     */
    private void startCameraIntent(int code) {
        Intent camIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        startActivityForResult(camIntent, code);
    }
    /**
     * The button is disabled first so a second tap cannot submit twice. A signed-in user submits
     * at once; otherwise the login dialog opens, and the button comes back if the network check
     * fails.
     */
    private void setupSubmitButton(){
        submitButton.setOnClickListener(view -> {
            submitButton.setEnabled(false);
            prefs = getActivity().getSharedPreferences("myPref", 0);
            if (auth.getCurrentUser() != null) {
                submitContribution();
            } else {
                if (AppHelper.checkNetworkWithToast(getContext(), Boolean.TRUE,null)) {
                    showLoginDialog();
                }else {
                    submitButton.setEnabled(true);
                }
            }
        });
    }
    /**
     * Below Android M, permissions are granted at install time, so the picker opens directly. From
     * M on, all three permissions must be granted; if any is denied, the activity is told that a
     * photo permission is pending and the request goes out with code 101, which
     * onRequestPermissionsResult handles.
     */
    private void setupImageClick(){
        photoView.setOnClickListener(view -> {
            System.out.println("Contribute update : image view clicked : version code : " + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                System.out.println("Contribute update : image view clicked : Below M");
                showPhotoOrVideoDialog(true);
            } else {
                int permission_write_external_storage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permission_read_external_storage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                int permission_camera = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                if (permission_write_external_storage == PackageManager.PERMISSION_DENIED
                        || permission_read_external_storage == PackageManager.PERMISSION_DENIED
                        || permission_camera == PackageManager.PERMISSION_DENIED) {
                    System.out.println("Contribute update : image view clicked : permission denied");
                    ((ContributionActivity) getActivity()).setPendingPermissionType(1);
                    ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    }, 101);
                } else {
                    System.out.println("Contribute update : image view clicked : permission granted");
                    showPhotoOrVideoDialog(true);
                }
                System.out.println("Contribute update : image view clicked : permission check done");
            }
        });
    }
    /**
     * Copies the inputs into the form, sets the contributor name, and, when a local image exists,
     * records both its upload name and its local path. The form then goes to
     * SaveContributionToFirebaseService. Each callback switches to the UI thread with
     * runOnUiThread before touching views.
     */
    private void submitContribution(){
        pushFieldValues();

        System.out.println("Contribute FireStore : contribute to fireStore");
        if (auth.getCurrentUser() != null) {
            // Signed-in users are named through AppHelper.getUserLabel; the guest label is used
            // only when auth reports no user at this point.
            contributionStore.setContributorName(AppHelper.getUserLabel(getActivity()));
        } else {
            contributionStore.setContributorName(getContext().getResources().getString(R.string.sign_in_guest_text));
        }
        File attachedFile=null;
        try {
            if(filePath!=null) attachedFile=new File(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(attachedFile!=null&&attachedFile.exists()){
            contributionStore.setPhotoPath(buildFileName(true,false)); //saving relative path of uploaded file
            contributionStore.setUploadFilePath(filePath); //saving local path of the file to upload

        }
        try {
            System.out.println("EduBank check : Home Activity : syncFavouriteCall");

            Intent forServiceIntent=new Intent(getContext(),SaveContributionToFirebaseService.class);
            SaveContributionToFirebaseService.saveContribution(getActivity(), startTime, AppHelper.capitalizeWords("Places"), forServiceIntent, new ContributionCallback() {
                @Override
                public void onStart() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
                            System.out.println("Progress check : syncFavouriteCall clicked : Start : Visibility : visible");
                        }
                    });
                }

                @Override
                public void onFailure() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) progressBar.setVisibility(View.GONE);
                            // On failure the user stays on the form, is told the save did not
                            // succeed, and can submit again after 200 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppHelper.showStyledToast(getContext(),
                                            getResources().getString(R.string.contribution_not_sent_msg), Toast.LENGTH_SHORT);
                                    submitButton.setEnabled(true);
                                    System.out.println("Progress check : syncFavouriteCall clicked : Failed : Visibility : Gone");
                                }
                            }, 200);
                            // A failed save must not reopen the map view on the next resume.
                            needsRefresh = false;
                        }
                    });
                }

                @Override
                public void onComplete() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The media upload starts only after the form itself has been saved,
                            // and only when a network check without a toast passes.
                            if(AppHelper.checkNetworkWithToast(getContext(),Boolean.FALSE,"")) uploadPhotoOrVideo();
                            if (progressBar != null) progressBar.setVisibility(View.GONE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showSubmittedToast();
                                    ((ContributionActivity) getContext()).showContributionView(tableName, "map_view");
                                    System.out.println("Progress check : syncFavouriteCall clicked : Complete : Visibility : Gone");
                                }
                            }, 200);
                            // Lets onResume reopen the map view once if the fragment comes back to
                            // the foreground after this save.
                            needsRefresh = true;
                        }
                    });
                }
            },contributionStore);

        } catch (Exception e) {
            // An exception while starting the save is handled like a completed save: the success
            // toast is shown and the map view opens.
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            showSubmittedToast();
            ((ContributionActivity) getContext()).showContributionView(tableName, "map_view");
            System.out.println("Progress check : syncFavouriteCall clicked : Catch : Visibility : Gone");
        }

    }
    /**
     * Walks labels and inputViews together and skips blank inputs. Each label is normalised by
     * trimming, lowercasing and turning underscores into spaces, so "phone_number" matches "phone
     * number" and " Note" matches "note". Labels with no case here, such as country or city, are
     * set only through the autocomplete selection.
     */
    private void pushFieldValues(){
        for (int i = 0; i < inputViews.size(); i++) {
            if (((TextView) inputViews.get(i)).getText() != null && !((TextView) inputViews.get(i)).getText().toString().trim().equalsIgnoreCase("")) {
                String viewName = labels.get(i).trim().toLowerCase().replace("_", " ");
                String viewValue = ((TextView) inputViews.get(i)).getText().toString();
                // Joins lines with commas and then collapses a doubled comma, so "a,\nb" becomes
                // "a,, b" and then "a, b".
                String addCamaAndNewline = viewValue.replace("\n", ", ").replace(",,", ",").trim();
                // Keeps line breaks as a literal backslash-n with spaces around it, so
                // "line1\nline2" becomes "line1 \n line2".
                String addOnlyNewline = viewValue.replace("\n", " \\n ").trim();
                switch (viewName) {
                    case "description":
                        contributionStore.setDescription(addOnlyNewline);
                        break;
                    case "phone number":
                        contributionStore.setPhoneNumber(addCamaAndNewline);
                        break;
                    case "email address":
                        contributionStore.setEmailAddress(addCamaAndNewline);
                        break;
                    case "address":
                        contributionStore.setAddress(addCamaAndNewline);
                        break;
                    case "type":
                        contributionStore.setType(addCamaAndNewline);
                        break;
                    case "why to go":
                        contributionStore.setWhyToGo(addCamaAndNewline);
                        break;
                    case "when to go":
                        contributionStore.setWhenToGo(addCamaAndNewline);
                        break;
                    case "how to go":
                        contributionStore.setHowToGo(addCamaAndNewline);
                        break;
                    case "also known as":
                        contributionStore.setAlsoKnownAs(addCamaAndNewline);
                        break;
                    case "entry time":
                        contributionStore.setEntryTime(addCamaAndNewline);
                        break;
                    case "wonder flag":
                        contributionStore.setWonderFlag(addCamaAndNewline);
                        break;
                    case "industry":
                        contributionStore.setIndustry(addCamaAndNewline);
                        break;
                    case "founder":
                        contributionStore.setFounder(addCamaAndNewline);
                        break;
                    case "founding year":
                        contributionStore.setFoundingYear(addCamaAndNewline);
                        break;
                    case "headquarter":
                        contributionStore.setHeadquarter(addCamaAndNewline);
                        break;
                    case "facebook account":
                        contributionStore.setFacebookAccount(addCamaAndNewline);
                        break;
                    case "twitter account":
                        contributionStore.setTwitterAccount(addCamaAndNewline);
                        break;
                    case "website":
                        contributionStore.setWebsite(addCamaAndNewline);
                        break;
                    case "capacity":
                        contributionStore.setCapacity(addCamaAndNewline);
                        break;
                    case "note":
                        contributionStore.setNote(addOnlyNewline);
                        break;
                }
            }
        }
    }

    /**
     * Explains through an HTML message which permissions are needed; Open Settings opens this
     * app's details screen in system settings.
     */
    private void  showPermissionDeniedDialog(boolean isPhotoAttachment) {
        AlertDialog.Builder con = new AlertDialog.Builder(getContext());
        String dialogMsg="";
        if(isPhotoAttachment){
            dialogMsg="Please give permission to access media and camera of your device by allowing <b>Files and media</b> &amp; <b>Camera</b> permissions on your device";
        }else {
            dialogMsg="Please give permission to record audio on your device by allowing <b>Microphone</b> permission on your device";
        }
        final TextView titleView = new TextView(getContext());
        titleView.setText("Permission required");
        titleView.setPadding(10, 10, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);

        con.setCancelable(false)
                .setCustomTitle(titleView)
                .setMessage(Html.fromHtml(dialogMsg))
                .setPositiveButton("Open Settings", (di, id) -> {
                    di.dismiss();
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                })
                .setNegativeButton("Cancel", (di, id) -> {
                    di.dismiss();
                });
        AlertDialog alert = con.show();
        // Clearing the transformation method removes the all-caps style from the dialog buttons,
        // so their labels show as written.
        Button b = alert.findViewById(android.R.id.button1);
        b.setTransformationMethod(null);
        Button bb = alert.findViewById(android.R.id.button2);
        bb.setTransformationMethod(null);
        TextView msgTxt= (TextView) alert.findViewById(android.R.id.message);
        msgTxt.setGravity(Gravity.CENTER);
        alert.show();
    }


    /**
     * Offers FirebaseUI sign-in with the email provider only; the result comes back with code 990,
     * and any exception while starting it is only printed.
     */
    public void startFirebaseLogin(){
        List<AuthUI.IdpConfig> providers = new ArrayList<>();
        providers.add(new AuthUI.IdpConfig.EmailBuilder().build());
        try {
            startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).setTosAndPrivacyPolicyUrls("http://www.appmaker.example/terms.php", "http://www.appmaker.example/privacy.php").setLogo(R.drawable.logo).setTheme(R.style.AppTheme).build(), 990);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales with a matrix to the exact size asked for; the height comes before the width. A
     * 640x480 bitmap with newHeight 240 and newWidth 320 gets a 0.5 scale on both axes. The filter
     * flag is false, so there is no bilinear smoothing, and the caller keeps ownership of the
     * source bitmap.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth ) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float)newWidth / width,(float)newHeight / height);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, width, height, matrix, false);

        return resizedBitmap;
    }

    /**
     * Runs once the layout from onCreateView exists. It picks the storage helper, loads the
     * preferences, finds the views, fills the form's fixed fields from the arguments, builds one
     * input row per label and then attaches the listeners.
     */
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {


        super.onActivityCreated(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            storageHelper = new MediaStoreImageFileProvider();
        } else {
            storageHelper = new LegacyImageFileProvider();
        }
    needsRefresh=false;
        defaultTables.add("places");
        defaultTables.add("food");
        defaultTables.add("movie");
        defaultTables.add("animal");
        defaultTables.add("flora");
        defaultTables.add("language");
        defaultTables.add("Celebrity_Cells");
        defaultTables.add("route");
        userCollection = "user_detail";

        // The preferences must be loaded here, because onRequestPermissionsResult reads the deny
        // counter through them.
        prefs = getActivity().getSharedPreferences("myPref", 0);
        prefsEditor = prefs.edit();
		userUid = getCurrentUserId();
        // One timestamp per fragment instance, so the cache copy and the upload name of this
        // contribution both share it.
        startTime=System.currentTimeMillis();
        contributionStore = new ContributionForm();

        photoView = (ImageView) getView().findViewById(R.id.contribute_image);
        photoView.setClickable(true);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        otherTextLayout = (LinearLayout) getView().findViewById(R.id.othertextlayout);
        nameInput = (EditText) getView().findViewById(R.id.recipe_name);
        mapLatLongText=(TextView)getView().findViewById(R.id.textViewmapLatLong);
        selectLocationLayout=(View)getView().findViewById(R.id.selectLocationLayout);
        selectLocationLayout.setVisibility(View.VISIBLE);
        submitButton = (Button) getView().findViewById(R.id.contribute);


        Bundle bundle = this.getArguments();
        // The fragment requires arguments carrying "tableName"; it sets the form's table and
        // category and picks the column lists below.
        tableName = bundle.getString("tableName");
        SimpleDateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String currentTimetamp = df.format(date);
        contributionStore.setTableName(tableName);
        contributionStore.setCreatedAt(currentTimetamp);
        contributionStore.setAppName("Carcassonne");
        contributionStore.setAppId("840");
        contributionStore.setCategory(tableName);
        // The app config decides whether the fixed place name fills the form's city or its
        // country.
        if (AppConfig.isCityGuide)
            contributionStore.setCity("Carcassonne");
        else
            contributionStore.setCountry("Carcassonne");
        ArrayList<String>  listColumnNames = DataProvider.getInstance().getColumnNames(tableName);
        ArrayList<String > listTableSpecificColumns = DataProvider.getInstance().getContributionColumns(tableName);
        labels = new ArrayList<String>();

        // Table-specific columns come first and get autocomplete fields; the other columns are
        // added after them without duplicates, so specific [country, city] and all [name, city]
        // give [country, city, name] followed by the note.
        for(int i=0;i<listTableSpecificColumns.size();i++){
            labels.add(listTableSpecificColumns.get(i));
        }

        for (int i = 0; i < listColumnNames.size(); i++) {
            if (!labels.contains(listColumnNames.get(i))) {
                labels.add(listColumnNames.get(i));
            }

        }
        // Adding Notes at the last
        labels.add(" Note");
        // The leading space in the note label is shown as it is in the row and removed by trim in
        // pushFieldValues.
        inputViews = new ArrayList<View>();
        getResources().getDimension(R.dimen.zodiacIconSize);

        for (int i = 0; i < labels.size(); i++) {
            rowLayout = new LinearLayout(getActivity());
            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER_VERTICAL);
            // Rows alternate between two background colours by even and odd index.
            if (i % 2 == 0) {
                rowLayout.setBackgroundResource(R.color.white_Grey);
            } else {
                rowLayout.setBackgroundResource(R.color.lightGrey_darkGrey);
            }
            // The children's weights add up to 1 + 8 + 2 + 8 = 19 out of 20, which leaves a small
            // gap at the right end.
            rowLayout.setWeightSum(20);



            TextView blankTV = new TextView(getActivity());
            blankTV.setGravity(16);
            blankTV.setTextSize(16);
            blankTV.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
            blankTV.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            rowLayout.addView(blankTV);


            TextView fieldNameTV = new TextView(getActivity());
            fieldNameTV.setGravity(Gravity.CENTER_VERTICAL);
            fieldNameTV.setTextSize(16);
            fieldNameTV.setText(labels.get(i));
            fieldNameTV.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
            fieldNameTV.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 8f));
            rowLayout.addView(fieldNameTV);

            TextView tv = new TextView(getActivity());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16);
            tv.setText(":");
            tv.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
            tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));
            rowLayout.addView(tv);

            //Adding AutoCompleteTextView for column names present in the table specific list


            if (listTableSpecificColumns.contains(labels.get(i))) {
                // A final copy of the loop index that the lambdas below can capture.
                final int clickedIndex = i;
                final ExtendedAutoCompleteTextView editText = new ExtendedAutoCompleteTextView(getActivity());

                // The city field starts with no adapter; its suggestions are built on the first
                // touch after a country has been picked.
                if(!labels.get(i).equalsIgnoreCase("city")){
                    setupAutoComplete(tableName, i, rowLayout, editText);
                }else {
                    editText.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
                    editText.setHint("Enter " + labels.get(i).toLowerCase());
                    editText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 8f));
                }
                // Returns false so the normal touch handling, such as focus and cursor placement,
                // still runs after this check.
                editText.setOnTouchListener((View v, MotionEvent e) ->{
                    if(labels.get(clickedIndex).equalsIgnoreCase("city")) {
                        if (countryName.trim().length() > 0) {
                            if(!cityAutoCompleteActive)
                            setupAutoComplete(tableName, clickedIndex, rowLayout, editText);
                        } else {
                            AppHelper.showStyledToast(getActivity(), "Please select a Country", Toast.LENGTH_SHORT);
                        }
                    }
                    return false;
                });
                // Choosing a country stores it, sets it in the form and resets the city flag, so
                // the city suggestions get rebuilt for that country. Choosing a city only sets it
                // in the form.
                editText.setOnItemClickListener((AdapterView<?> parent, View arg1, int pos, long id) ->{
                    if (labels.get(clickedIndex).equalsIgnoreCase("country")) {
                        countryName = (String) parent.getItemAtPosition(pos);
                        cityAutoCompleteActive=false;
                        System.out.println(" Auto complete : Country : " + countryName);
                        contributionStore.setCountry(countryName);
                    } else if (labels.get(clickedIndex).equalsIgnoreCase("city")) {
                        String cityName = (String) parent.getItemAtPosition(pos);
                        System.out.println(" Auto complete : City : " + cityName);
                        contributionStore.setCity(cityName);
                    }
                    });
                rowLayout.addView(editText);
                // Added at the same index as its label, which keeps the two lists aligned.
                inputViews.add(editText);
            }else{
                final EditText editText = new EditText(getActivity());
                editText.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
                editText.setHint("Enter " + labels.get(i).toLowerCase());
                editText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 8f));
                editText.setTextSize(16);
                rowLayout.addView(editText);
                //Adding EditText view for all other column names
                inputViews.add(editText);
            }

            otherTextLayout.addView(rowLayout);
        }
        // Submitting stays disabled until the name watcher sees a non-empty name.
        submitButton.setEnabled(false);
        submitButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
        initListeners();
	}

	/**
	 * Handles the camera photo (224), the sign-in result (990), the map location (505) and the
	 * gallery photo pick (532).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 224:
            try {
                // A cancelled capture returns without extras, so nothing changes.
                if(data!=null&&data.getExtras()!=null) {
                    final String filePathAppendix = "IMG_" + timestampFormat.format(new Date()) + "_";
                    File attachedFile = getPhotoDirectory();
                    try {
                        // createTempFile puts random digits between the prefix and ".jpg" so each
                        // capture gets its own file.
                        attachedFile = File.createTempFile(filePathAppendix, ".jpg", attachedFile);
                        filePath = attachedFile.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The thumbnail is kept in the field so saveResizedPhoto writes it instead of
                    // decoding the empty temp file.
                    capturedBitmap = (Bitmap) data.getExtras().get("data");
                    saveResizedPhoto(filePath);
                    loadPreviewImage();

                    scanMediaFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
			break;

            case 990:
                if (resultCode == Activity.RESULT_OK) {
                    // Successfully signed in
                    IdpResponse response = IdpResponse.fromResultIntent(data);
                    if (response != null) {
                        response.isNewUser();
                    }
                    if(auth==null) return;
                    // Picks up the user that sign-in has just created when none was cached.
                    if(currentUser==null) currentUser=auth.getCurrentUser();

                    if (currentUser != null) {
                        userUid= getCurrentUserId();
                        ((BaseActivity) getActivity()).updateUserInfo(true,true);
                        if(showPhotoDialogOnLogin){
                            showPhotoOrVideoDialog(true);
                            showPhotoDialogOnLogin=false;
                        }
                        // Stores the email and uid in the preferences before the Firestore write.
                        prefsEditor.putString("userEmailId", currentUser.getEmail());
                        prefsEditor.apply();
                        prefsEditor.putString("firebase_user_id",currentUser.getUid()).apply();
                        AppInfo appinfo = new AppInfo("80", "Carcassonne",
                                "com.seltavik.cg.carcassonne", null);
                        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                        // The batch sets the app record and the login profile under this user's
                        // document in userCollection; either both writes are committed or neither
                        // is.
                        WriteBatch batch = firestore.batch();
                        Map<String, Object> appInfoMap = appinfo.toMap();
                        batch.set(firestore.collection(userCollection).document(currentUser.getUid()).collection("app_collection").document("840"), appInfoMap);
                        Map<String, Object> favouriteInfoMap = new FavouriteEntry(currentUser.getUid(),currentUser.getDisplayName(),currentUser.getEmail(),String.valueOf(currentUser.getPhotoUrl())).toMap();
                        batch.set(firestore.collection(userCollection).document(currentUser.getUid()).collection("profile").document("login_info"), favouriteInfoMap);

                        try {
                            batch.commit().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        // The preference records whether the profile write
                                        // succeeded.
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
                        // Submits right away, without waiting for the batch to commit.
                        submitContribution();
                    }
                } else {
                    // A cancelled or failed sign-in brings the button back only when a name is
                    // filled in, the same rule the name watcher keeps.
                    if (nameInput.getText().toString().trim().length() > 0) {
                        submitButton.setEnabled(true);
                    }
                }
                break;
            case 505:
                // The picker activity returns the lat-long string in the "result" extra; it is
                // shown in the view and stored in the form.
                if(resultCode == Activity.RESULT_OK){
                    String latLongString =data.getStringExtra("result");
                    mapLatLongText.setText(latLongString);
                    contributionStore.setLatLong(latLongString);
                }
                break;

            case 532:
                try {
                    // Clears any camera bitmap so the save methods decode the picked file. Any
                    // exception in this case, including a pick returned without data, ends in the
                    // catch.
                    capturedBitmap =null;
                    Uri uriImage = data.getData();
                    if (uriImage.getScheme().equalsIgnoreCase("content")) {
                        // These URIs are copied by the background task, which also resizes the
                        // copy and shows the preview, so this branch returns straight away.
                        if (data.getDataString().startsWith("content://com.google.android")) {//uri has to be copied to cache before further use
                            new CopyUriToCacheTask(data).execute();
                            return;
                        } else {
                            // Other content URIs are resolved to a file path, copied into the
                            // cache, and the copy is resized in place, so the original gallery
                            // file is never overwritten.
                            filePath = getRealPathFromUri(uriImage, getActivity());
                            if(filePath!=null&&!filePath.equalsIgnoreCase("")) {
                                filePath = copyUriToCache(new File(filePath).toURI());
                                saveResizedPhotoToDir (filePath.substring(0, filePath.lastIndexOf("/") + 1), filePath.substring(filePath.lastIndexOf("/") + 1));
                            }
                            loadPreviewImage();
                        }
                    } else if (uriImage.getScheme().equalsIgnoreCase("file")) {
                        filePath = data.getDataString().replace("file://", "");
                        if(filePath!=null&&!filePath.equalsIgnoreCase("")) {
                            filePath = copyUriToCache(new File(filePath).toURI());
                            saveResizedPhotoToDir (filePath.substring(0, filePath.lastIndexOf("/") + 1), filePath.substring(filePath.lastIndexOf("/") + 1));
                        }
                        loadPreviewImage();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
			 break;
		}
	}

	/**
	 * Only inflates the layout; onActivityCreated looks up the views and builds the rows later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contribute_place,
				container, false);
	}
	/**
	 * For code 101 the three results arrive in the order they were requested: read storage, write
	 * storage, camera.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		System.out.println("Contribute update : fragment : place");
		System.out.println("Contribute update : fragment : place code : "+ requestCode );
		System.out.println("Contribute update : fragment : place : result length : "+ grantResults.length );
		if (grantResults.length > 0)
			System.out.println("Contribute update : fragment : place : Premissions : "+ grantResults[0] );
		System.out.println("Contribute update : fragment : place : granted code : "+ requestCode );
		switch (requestCode) {
			case 101:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
					showPhotoOrVideoDialog(true);
				}else {
					// From API 30 on, denials are counted in the preferences: the first one gives
					// a count of 1 and no dialog, and from the second on, with a count of 2 or
					// more, the settings dialog opens every time.
					if(Build.VERSION.SDK_INT>=30) {//Denied twice rule
						int denyCounter = prefs.getInt("permission_deny_count", 0);
						denyCounter = denyCounter + 1;
						prefsEditor.putInt("permission_deny_count", denyCounter).apply();
						System.out.println("Contribute update : fragment : place : denied");
						if (denyCounter >= 2)
							showPermissionDeniedDialog(true);
					}
				}
				break;
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first so the map view opens only once for each completed save.
        if(needsRefresh) {
            needsRefresh = false;
            ((ContributionActivity) getContext()).showContributionView(tableName, "map_view");
        }
    }
}
