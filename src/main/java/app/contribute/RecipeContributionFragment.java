/*
 * Collects a recipe contribution (name, servings, cooking time, ingredient rows, preparation steps
 * and an optional photo) and submits it through SaveContributionToFirebaseService.
 * onActivityCreated finds the views, fills the ContributionForm with fixed metadata and enables
 * the contribute button only while the recipe name is non-blank. A click submits at once when a
 * Firebase user exists; otherwise a login dialog opens, and its email and anonymous sign-in paths
 * both end in contributeToFirestore. Photos from the camera or picker arrive in onActivityResult,
 * are rescaled and written to the file held in imagePath, and are uploaded after the save
 * completes. The field timeStamp is set once per fragment and is shared by the saved contribution,
 * cached file names and upload names.
 */
package app.contribute;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

import app.ui.adapter.IngredientAdapter;
import app.ui.adapter.PreparationStepAdapter;
import app.listener.ContributionCallback;
import app.listener.UploadCallback;
import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DbManager;
import app.storage.ImageFileProvider;
import app.storage.LegacyImageFileProvider;
import app.storage.MediaStoreImageFileProvider;
import app.model.AppInfo;
import app.model.ContributionForm;
import app.model.FavouriteEntry;
import app.model.Ingredient;
import app.model.PreparationStep;
import app.core.main.model.UnitRepository;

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

public class RecipeContributionFragment extends Fragment {
    /**
     * Created in onActivityCreated and filled in stages: the recipe name comes from the text
     * watcher, and the other values from collectFormValues just before submission, so it must not
     * be used before onActivityCreated runs.
     */
    ContributionForm contributionRequest;
    /**
     * Used as both the width and the height in loadPreviewImage, so the preview is always a 100 by
     * 100 bitmap whatever the photo's aspect ratio.
     */
    private static final int PREVIEW_WIDTH = 100;
    /*Represents photo capture*/
    private static final int REQ_CODE_CAPTURE_IMAGE = 224;
    /*Represents video capture*/
    private static final int REQ_CODE_CAPTURE_VIDEO = 225;
    /*Represents select photo*/
    private static final int REQ_CODE_SELECT_FILE = 532;
    private static final int REQ_CODE_SELECT_VIDEO = 533;
    /**
     * Set to "user_detail" in onActivityCreated; it is the top-level Firestore collection under
     * which the signed-in user's app and profile documents are written after sign-in.
     */
    private String collectionName;
    /**
     * Editor over the "myPref" preferences, created once in onActivityCreated; it stores the login
     * email, the user id, the login flag and the permission deny count.
     */
    SharedPreferences.Editor prefsEditor;
    private ProgressBar progressBar;
    public PreparationStepAdapter preparationAdapter;
    public IngredientAdapter ingredientAdapter;
    /**
     * Part of every name built by buildFileName; nothing in this class changes it, so it is 0 in
     * each of those names.
     */
    private int fileCounter = 0;
    /**
     * When true, a successful sign-in opens the photo source dialog and then clears the flag.
     */
    private boolean pendingPhotoPrompt = false;
    /**
     * Request code for the AuthUI sign-in activity; onActivityResult matches it to run the
     * post-login steps.
     */
    private static final int RC_SIGN_IN = 990;
    /**
     * Pipe-joined list of step descriptions, extended each time a step is added; collectFormValues
     * does not read it and builds its own encoding from preparationSteps.
     */
    public String preparationsEncoded = "";
    public List<PreparationStep> preparationSteps;
    public List<Ingredient> ingredients;
    /**
     * Milliseconds captured once in onActivityCreated; it goes into buildFileName, the
     * downloadToCache file name and the saveContribution call, which ties the stored contribution
     * to its photo name.
     */
    private long timeStamp;
    private SharedPreferences prefs;
    private ListView ingredientsList;
    private RelativeLayout ingredientUnderline, preparationUnderline;
    private LinearLayout ingredientsLayout, methodLayout;
    private EditText recipeName, cookingTime;
    private ExtendedAutoCompleteTextView ingredientName, ingredientQuantity, ingredientUnit, servings;
    private TextView description;
    private ListView methodList;
    private Button ingredientTabButton, preparationTabButton, addIngredientButton,
            addPreparationStepButton, contributeButton;
    private List<String> ingredientNames;
    private String userUid, tableName;
    private ImageView photoView;
    /**
     * Path of the local JPEG that holds the chosen photo; it stays "" until a photo is captured or
     * picked, and contributeToFirestore and uploadPhoto use it only when the file exists.
     */
    private String imagePath = "";
    ArrayList<String> categories = new ArrayList<>();
    /**
     * Camera thumbnail taken from the capture result's "data" extra; when non-null,
     * compressBitmapToFile and saveBitmapToDirectory write it directly instead of decoding a file,
     * so the picker path resets it to null first.
     */
    private Bitmap capturedBitmap = null;
    /**
     * Chosen in onActivityCreated by SDK level; getMediaDirectory asks it for the album directory
     * that holds captured photos.
     */
    public ImageFileProvider imageFileProvider = null;

    /**
     * Both are read when the fragment is constructed, so firebaseUser can be null here and is
     * filled in later by getUid or after a sign-in result.
     */
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

    /**
     * Timestamp format used for captured image file names
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    public RecipeContributionFragment() {
    }

    /**
     * Refreshes userUid through getUid and joins it with fileCounter and timeStamp using
     * underscores; for uid "abc", counter 0 and timeStamp 1234 the result is "abc_0_1234". With no
     * signed-in user, string concatenation turns the null uid into "null".
     */
    private String buildFileName(boolean isPhoto, boolean hasExtension) {
        userUid = getUid();
        String result = userUid + "_" + fileCounter + "_" + timeStamp;
        if (hasExtension) {
            if (isPhoto) result.concat(".jpg");
            else result.concat(".mp4");
        }
        return result;
    }

    /**
     * Builds the storage folder prefix; for example, true gives "user_contribution/user_photo/",
     * and uploadPhoto appends the built file name to it.
     */
    public static String getStorageFolder(boolean isPhoto) {
        return "user_contribution/" + (isPhoto ? "user_photo" : "user_video") +
                "/";
    }

    /**
     * The capture intent carries no EXTRA_OUTPUT, so the camera app returns only a small thumbnail
     * in the "data" extra, which the REQ_CODE_CAPTURE_IMAGE branch of onActivityResult reads.
     */
    private void launchCamera(int req) {
        Intent intencameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intencameraIntent, req);
    }

    /**
     * Steps run in a fixed order: collectFormValues first, so the request holds every field, then
     * the contributor name, then the image fields, then the hand-off to the service. The service
     * callbacks may arrive off the main thread, so each one posts its UI work through
     * runOnUiThread.
     */
    private void contributeToFirestore() {

        collectFormValues();
        System.out.println("Contribute FireStore : contribute to fireStore");
        // Any current Firebase user, email or anonymous, is labelled through
        // AppHelper.getUserLabel; with no user, the localized guest text is stored as the
        // contributor name.
        if (firebaseAuth.getCurrentUser() != null) {
            contributionRequest.setContributorName(AppHelper.getUserLabel(getActivity()));
        } else {
            contributionRequest.setContributorName(getContext().getResources().getString(R.string.sign_in_guest_text));
        }
        File f = null;
        try {
            if (imagePath != null) f = new File(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The existence check leaves the image fields unset until a photo file has been written;
        // the image name is the extension-free base name, which matches the name uploadPhoto
        // builds later.
        if (f != null && f.exists()) {
            contributionRequest.setImageName(buildFileName(true, false));
            contributionRequest.setImagePath(imagePath);
        }
        try {

            System.out.println("DataHub check : Home Activity : syncFavouriteCall");
            Intent syncFavIntent = new Intent(getContext(), SaveContributionToFirebaseService.class);
            // The static helper receives the activity, the shared timeStamp, a category label
            // derived from "food", the service intent and the callback; the filled
            // contributionRequest is passed as the last argument.
            SaveContributionToFirebaseService.saveContribution(getActivity(), timeStamp
                    , AppHelper.capitalizeWords("food"), syncFavIntent, new ContributionCallback() {
                        @Override
                        public void onStart() {
                            // onStart only shows the progress bar; the contribute button stays
                            // disabled from the click until a failure or the fragment switch.
                            getActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.VISIBLE);
                                            }
                                            System.out.println("Progress check : syncFavouriteCall clicked : Start : Visibility : visible");

                                        }
                                    }


                            );
                        }

                        @Override
                        public void onFailure() {
                            getActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                            // On failure the user stays on the form, is told
                                            // the save did not succeed, and can submit again
                                            // 200 ms after the progress bar hides.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AppHelper.showStyledToast(getContext(),
                                                            getResources().getString(R.string.contribution_not_sent_msg), Toast.LENGTH_SHORT);
                                                    contributeButton.setEnabled(true);
                                                    System.out.println("Progress check : syncFavouriteCall clicked : Failed : Visibility : Gone");
                                                }
                                            },200);
                                            // The form stays open, so onResume must not switch
                                            // to the list.
                                            reloadOnResume=false;

                                        }
                                    }
                            );
                        }


                        @Override
                        public void onComplete() {
                            // On completion, the photo upload starts only if the network check
                            // passes; then the progress bar hides and, 200 ms later, the submitted
                            // toast appears and the activity switches to the "food_view" fragment
                            // for tableName.
                            getActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {

                                            if(AppHelper.checkNetworkWithToast(getContext(),false,""))
                                                uploadPhoto();

                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showSubmittedToast();
                                                    ((ContributionActivity)getContext()).showFragment(tableName, "food_view");
                                                    System.out.println("Progress check : syncFavouriteCall clicked : Complete : Visibility : Gone");
                                                }
                                            },200);
                                            // With the flag set, a later onResume performs the
                                            // same switch to the list view, so the switch still
                                            // happens if the fragment was paused before the
                                            // delayed runnable ran.
                                            reloadOnResume=true;

                                        }
                                    }
                            );
                        }
                    }
                    , contributionRequest);
        } catch (Exception e) {
            // If the hand-off itself throws, the catch hides the progress bar and still shows the
            // submitted toast and the list view, the same outcome the user sees on completion.
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            showSubmittedToast();
            ((ContributionActivity)getContext()).showFragment(tableName, "food_view");
            System.out.println("Progress check : syncFavouriteCall clicked : Catch : Visibility : Gone");
        }

    }

    /**
     * Copies the form into contributionRequest. Each ingredient becomes one trimmed
     * "name|quantity|unit" string; for example, Flour, 200, g gives "Flour|200|g". All step
     * descriptions are joined into one string with "|"; for example, "Mix" then "Bake" gives
     * "Mix|Bake". A field is set only when there is something to set, so an empty list leaves any
     * earlier value on the request.
     */
    private void collectFormValues() {
        String preparationEncoded = "";
        List<String> tempIngredients = new ArrayList<>();

        try {
            // Servings and cooking time are only set when non-empty. A non-numeric servings value
            // is left unset, and the ingredient and step encoding below still runs.
            String sServing = String.valueOf(servings.getText());
            String sCookingTime = String.valueOf(cookingTime.getText());

            if (!sServing.equalsIgnoreCase("")) {
                try {
                    contributionRequest.setServings(Integer.parseInt(sServing));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (!sCookingTime.equalsIgnoreCase("")) {
                // Cooking time is stored as the raw text without parsing, unlike servings, which
                // must parse as an integer.
                contributionRequest.setCookingTime(String.valueOf(cookingTime.getText()));
            }


            if (ingredients.size() > 0) {
                for (int iC = 0; iC < ingredients.size(); iC++) {
                    // The entries are joined in list order, so the stored rows keep the order in
                    // which ingredients were added, minus any removed.
                    tempIngredients.add(ingredients.get(iC).getName().toString().trim() + "|" + ingredients.get(iC).getQuantity().toString().trim()
                            + "|" + ingredients.get(iC).getUnit().toString().trim());
                }

            }
            if(tempIngredients.size()>0)
            contributionRequest.setIngredients(tempIngredients);

            if (preparationSteps.size() > 0) {
                for (int iP = 0; iP < preparationSteps.size(); iP++) {
                    // The first description starts the string and each later one is prefixed with
                    // "|", so the result has no leading or trailing separator.
                    if (preparationEncoded.equalsIgnoreCase(""))
                        preparationEncoded = preparationSteps.get(iP).getDescription();
                    else
                        preparationEncoded = preparationEncoded + "|" + preparationSteps.get(iP).getDescription();
                }
            }
            if (!preparationEncoded.equalsIgnoreCase(""))
                contributionRequest.setPreparationSteps(preparationEncoded);



        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

    }

    /**
     * Shows a non-cancelable dialog that explains which permissions to grant. The forMedia flag
     * chooses between the media and camera text and the microphone text, and Html.fromHtml renders
     * the bold tags. "Open Settings" opens this package's app details screen in a new task, where
     * the permissions can be granted by hand.
     */
    private void showPermissionDialog(boolean forMedia) {
        String msg = forMedia ? "Please give permission to access media and camera of your device by allowing <b>Files and media</b> &amp; <b>Camera</b> permissions on your device"
                :
                "Please give permission to record audio on your device by allowing <b>Microphone</b>" +
                        " permission on your device";
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        TextView textView = new TextView(getContext());
        textView.setText("Permission required");
        textView.setPadding(10, 10, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(getResources().getColor(R.color.title_bg));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(20);

        builder.setCancelable(false)
                .setCustomTitle(textView)
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton("Open Settings", (dialogInterface, i1) -> {
                    dialogInterface.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                    startActivity(intent);
                }).setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.dismiss());
        // The buttons and the message view are looked up only after show() has created the
        // dialog's views; a null transformation method keeps the button labels in their given case
        // instead of the theme's.
        AlertDialog alertDialog = builder.show();
        ((Button) alertDialog.findViewById(android.R.id.button1)).setTransformationMethod(null);
        ((Button) alertDialog.findViewById(android.R.id.button2)).setTransformationMethod(null);
        ((TextView)alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        alertDialog.show();
    }

    /**
     * Writes a JPEG at quality 95 to path f. A camera thumbnail in capturedBitmap is written
     * as-is. Otherwise the file is decoded as RGB_565, with BitmapLoader.decodeScaled as the
     * fallback, and scaled to 320 pixels wide with its aspect kept. The bitmap is recycled after
     * writing, so capturedBitmap refers to a recycled bitmap after this call.
     */
    private void compressBitmapToFile(String f) {
        Bitmap photoCapture = null;
        try {
            int MAX_IMAGE_DIM = 320;
            Bitmap bitmap = capturedBitmap;
            if (bitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                Bitmap image = null;
                if (!f.equalsIgnoreCase(""))

                    try {
                        if (photoView != null)
                            photoView.destroyDrawingCache();
                        image = BitmapFactory.decodeFile(f, options);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                if (image == null) {
                    image = BitmapLoader.decodeScaled(f, MAX_IMAGE_DIM, MAX_IMAGE_DIM, BitmapLoader.ScaleMode.FIT);

                }
                int width = image.getWidth();
                int height = image.getHeight();
                int displayWidth = MAX_IMAGE_DIM;
                // Integer arithmetic keeps the aspect ratio at a fixed width of 320; for example,
                // a 1000 by 750 image gives 750 * 320 / 1000 = 240, so the output is 320 by 240.
                int displayHeight = height * displayWidth / width;
                Bitmap bigImage = scaleBitmap(image, displayHeight, displayWidth);
                photoCapture = bigImage;
                if (image != null)
                    image.recycle();
            } else {
                photoCapture = bitmap;
            }
            if (!photoCapture.isRecycled()) {
                // Save bitmap to a file.

                File file = new File(f);
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    photoCapture.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!photoCapture.isRecycled())
                    photoCapture.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scaling as compressBitmapToFile, but the output goes to appDir plus f, and the
     * directory is created when missing. The picker paths pass the directory and name of the
     * cached copy, so the full-size copy is decoded first and then overwritten in place by the
     * 320-wide version.
     */
    private void saveBitmapToDirectory(String appDir, String f) {
        try {
            Bitmap bitmap = capturedBitmap;
            Bitmap cropBitmap = null, bigImage = null;
            int MAX_IMAGE_DIM = 320;
            if (bitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                Bitmap image = null;
                if (!(appDir + f).equalsIgnoreCase(""))
                    try {
                        if (photoView != null)
                            photoView.destroyDrawingCache();
                        image = BitmapFactory.decodeFile(appDir + f, options);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                if (image == null) {
                    image = BitmapLoader.decodeScaled(appDir + f, MAX_IMAGE_DIM, MAX_IMAGE_DIM, BitmapLoader.ScaleMode.FIT
                    );

                }
                int width = image.getWidth();
                int height = image.getHeight();
                int displayWidth = MAX_IMAGE_DIM;
                // For example, a 1280 by 960 source gives 960 * 320 / 1280 = 240, so scaleBitmap
                // produces a 320 by 240 bitmap.
                int displayHeight = height * displayWidth / width;
                cropBitmap = image;
                bigImage = scaleBitmap(image, displayHeight, displayWidth);

            } else {
                bigImage = capturedBitmap;
            }
                /* Create a media file name */
            File saveDir = new File(appDir);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            File file = new File(saveDir.getAbsolutePath(), f);
            try {
                FileOutputStream out = new FileOutputStream(file);
                bigImage.compress(Bitmap.CompressFormat.JPEG, 95, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both the decoded source and the scaled result are recycled after writing; with a
            // camera thumbnail, only bigImage is set, and it is the same object as capturedBitmap.
            if (cropBitmap != null)
                cropBitmap.recycle();
            bigImage.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the data behind uri into a cache file and returns its absolute path. The external
     * cache is used when storage is mounted, otherwise the internal cache. The name is the app
     * name without spaces plus "_" plus timeStamp plus ".jpg", so every pick in one fragment
     * instance overwrites the same file.
     */
    private String downloadToCache(URI uri) {
        File downloadFile = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdCard = getContext().getExternalCacheDir().getAbsolutePath();
            downloadFile =
                    new File(sdCard);
        } else {
            downloadFile = getContext().getCacheDir();
        }

        if (!downloadFile.exists()) {
            downloadFile.mkdirs();
        }

        // create file handle
        File file = new File(downloadFile, getString(R.string.app_name).replace(" ", "")
                + "_" + timeStamp + ".jpg");

        try {
            InputStream is;
            // Content URIs with this prefix are opened through the ContentResolver; other URIs,
            // including the file: URIs that the picker path builds with File.toURI, are opened
            // with java.net.URL.
            if (uri.toString().startsWith("content://com.google.android")) {
                is =
                        getContext().getContentResolver().openInputStream(Uri.parse(uri
                                .toString()));
            } else {
                is = new URL(uri.toString()).openStream();
            }
            OutputStream os;
            try {
                os = new FileOutputStream(file);
                // Copies in 256-byte chunks until read returns -1 at end of stream, writing only
                // the bytesRead bytes of each chunk.
                byte[] buffer = new byte[256];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return file.getAbsolutePath();
        } catch (Exception exception) {
            Log.d(RecipeContributionFragment.class.getName(), "Exception: " + exception.getMessage());
            exception.printStackTrace();
            try {
                return file.getAbsolutePath();
            } catch (Exception e) {
            }

        }
        return null;

    }


    /**
     * Starts an anonymous Firebase sign-in when the network check passes. On success, the uid is
     * refreshed, the contribution is submitted, and then the activity's saveLoginAndSync runs; on
     * failure, only a log line is printed. The contribute button is re-enabled right after the
     * sign-in starts, without waiting for its result.
     */
    private void loginAnonymously() {
        if (AppHelper.checkNetworkWithToast(getContext(), true, null)) {
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        userUid = getUid();
                        System.out.println("AnonymousLogin succeded-- Uid: " + task.getResult().getUser().getUid());
                        contributeToFirestore();
                        ((BaseActivity) getActivity()).saveLoginAndSync(true, true);
                    } else {
                        System.out.println("--AnonymousLogin failed--: " + task.getException());
                    }

                }
            });
            contributeButton.setEnabled(true);
        }
    }

    /**
     * Opens only when no Firebase user is signed in, and offers three rows: email sign-in through
     * AuthUI, guest sign-in through loginAnonymously, and "later". Every row dismisses the dialog.
     * A failed network check and the "later" row re-enable the button that the click disabled, and
     * the dialog cannot be cancelled, so one of these rows always runs.
     */
    private void showLoginDialog() {
        String message = getContext().getResources().getString(R.string.contribute_recipe_login_dialog_message);

        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Dialog loginDialog = new Dialog(new ContextThemeWrapper(getContext(), R.style.MyCustomDialogThemeWithParentWidth));
            loginDialog.setContentView(R.layout.dialog_firebase_login);
            ((TextView) loginDialog.findViewById(R.id.login_title)).setText(R.string.user_login_text);
            ((TextView) loginDialog.findViewById(R.id.login_msg)).setText(message == null ? getString(R.string.edubank_login_advantage_alert) : message);
            LinearLayout ll_email = (LinearLayout) loginDialog.findViewById(R.id.ll_login_email);
            ((TextView) loginDialog.findViewById(R.id.login_email)).setText(R.string.sign_in);
            LinearLayout ll_anonymous = (LinearLayout) loginDialog.findViewById(R.id.ll_login_guest);
            ((TextView) loginDialog.findViewById(R.id.login_guest)).setText(R.string.sign_in_guest_login_text);
            LinearLayout ll_later = (LinearLayout) loginDialog.findViewById(R.id.ll_later);
            ((TextView) loginDialog.findViewById(R.id.login_later)).setText(getString(R.string.later));
            ll_email.setOnClickListener(v -> {
                if (AppHelper.checkNetworkWithToast(getContext(), true, null))
                    launchFirebaseLogin();
                else
                    contributeButton.setEnabled(true);
                loginDialog.dismiss();
            });
            ll_anonymous.setOnClickListener(v -> {
                if (AppHelper.checkNetworkWithToast(getContext(), true, null))
                    loginAnonymously();
                else
                    contributeButton.setEnabled(true);
                loginDialog.dismiss();
            });
            ll_later.setOnClickListener(v -> {
                contributeButton.setEnabled(true);
                loginDialog.dismiss();
            });

            loginDialog.setCancelable(false);
            loginDialog.show();
        }
    }

    /**
     * Broadcasts a media scan request for the file at imagePath, so the system media index picks
     * up the newly written photo.
     */
    private void scanMediaFile() {
        // Run the media scanner service
        final Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        i.setData(Uri.fromFile(new File(imagePath)));
        getContext().sendBroadcast(i);
    }

    /**
     * Return directory where media files are stored.
     *
     * @return the <code>java.io.File</code> object for application media directory.
     */
    private File getMediaDirectory() {
        File pictureDirectory = null;

        // Check the available state of external storage
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        // This case represents external storage that is at least readable and writeable
                ) {
            pictureDirectory =
                    imageFileProvider.getAlbumDirectory(
                            getAppName());
            // mkdirs returns false when the directory already exists, so null is returned only
            // when creation failed and the directory is still absent; when storage is not mounted,
            // the method also returns null.
            if (pictureDirectory != null && !pictureDirectory.mkdirs()
                    && !pictureDirectory.exists()) {
                Log.d("Camera app_name", "failed to create directory");
                return null;
            }
        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return pictureDirectory;
    }


    /**
     * Returns the application name.
     *
     * @return the <code>String</code> used for app_name and media directory names.
     */
    private String getAppName() {
        return getString(R.string.app_name);
    }

    /**
     * Queries the MediaStore DATA column for the content URI and returns the first row's value as
     * a file path. It returns null when the query gives no cursor, the column is missing or there
     * are no rows. The cursor comes from managedQuery, which ties its lifecycle to the activity.
     */
    private String getPathFromUri(Uri contentUri, Activity activity) {
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) return null;
        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (columnIndex < 0 || !cursor.moveToFirst()) return null;
        result = cursor.getString(columnIndex);
        return result;
    }

    /**
     * The parameter order is height, then width. Each axis gets its own factor; for example,
     * scaling 640 by 480 to width 320 and height 240 uses 0.5 on both axes. When the factors
     * differ, as with the 100 by 100 preview, the aspect ratio is not kept.
     */
    public Bitmap scaleBitmap(Bitmap source, int newHeight, int newWidth) {
        int width = source.getWidth();
        int height = source.getHeight();
        float scaleX = ((float) newWidth) / width;
        float scaleY = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Bitmap result = Bitmap.createBitmap(source, 0, 0, width, height, matrix, false);

        return result;
    }

    /**
     * Builds a three-item list whose first item is photo or video capture, depending on image. The
     * tapped item is identified by comparing its label with the same string resources. The picker
     * uses ACTION_PICK with a matching MIME type and a request code that also depends on image.
     */
    private void showImageSourceDialog(boolean image) {
        final CharSequence[] items = {
                getString(image ? R.string.take_photo : R.string.capture_video),
                getString(R.string.choose_from_library),
                getString(R.string.cancel_title_case)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(image ? R.string.add_photo_msg : R.string.add_video_msg));
        builder.setItems(items, (dialog, item) -> {
            if (items[item].equals(getString(image ? R.string.take_photo : R.string.capture_video))) {
                if (image) {
                    launchCamera(REQ_CODE_CAPTURE_IMAGE);
                } else {
                    Intent video_intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // resolveActivity returns null when no app can record video, and in that case
                    // nothing is started.
                    if (video_intent.resolveActivity(getContext().getPackageManager()) != null)
                        startActivityForResult(video_intent, REQ_CODE_CAPTURE_VIDEO);
                }
            } else if (items[item].equals(getString(R.string.choose_from_library))) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType(image ? "image/*" : "video/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file_msg)),
                        image ? REQ_CODE_SELECT_FILE : REQ_CODE_SELECT_VIDEO);
            } else if (items[item].equals(getString(R.string.cancel_title_case))) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * First decodes only the bounds to learn the photo's size without loading pixels, then sets
     * inSampleSize to the smaller of the two size ratios. For example, a 320 by 240 photo in a 160
     * by 120 view gives min(2, 2) = 2, so a 160 by 120 bitmap is decoded and then scaled to 100 by
     * 100. If the view is still 0 by 0, the factor stays 1.
     */
    private void loadPreviewImage() {
        int width = photoView.getWidth();
        int height = photoView.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = 1;
        if (width > 0 || height > 0) {
            scaleFactor = Math.min(photoW / width, photoH / height);
        }

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
        File imgFile = new File(imagePath);
        // The preview is replaced only when the file exists; clearing the drawing cache and the
        // old image before setting the new bitmap drops references to the previous preview.
        if (imgFile.exists()) {
            try {
                photoView.destroyDrawingCache();
                photoView.setImageResource(0);
                photoView.setImageBitmap(scaleBitmap(bitmap, PREVIEW_WIDTH, PREVIEW_WIDTH));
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
     * When the photo file exists, it is uploaded to the photo folder plus the built file name
     * through AppHelper.uploadMedia. On success, the extension-free name is recorded on
     * contributionRequest; on failure, a toast is shown. Progress is ignored.
     */
    private void uploadPhoto() {
        File f = null;

        try {

            if (imagePath != null) f = new File(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (f != null && f.exists()) {
            boolean forPhoto = true;
            String filePath = buildFileName(forPhoto, true);
            String storageRef = getStorageFolder(forPhoto) + filePath;
            AppHelper.uploadMedia(GlobalApplication.getInstance(), forPhoto, storageRef, f, new UploadCallback() {
                @Override
                public void onSuccess() {
                    contributionRequest.setImageName(buildFileName(forPhoto, false));
                }

                @Override
                public void onProgress(int percentage) {

                }

                @Override
                public void onFailure(Exception exception) {
                    AppHelper.showStyledToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Removes the ingredient at position i and refreshes the list; i must be a valid index into
     * ingredients, because the size check only skips an empty list.
     */
    public void removeIngredient(int i) {

        if (ingredients.size() > 0) {
            ingredients.remove(i);
            ingredientAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same rule as removeIngredient: i must be a valid index into preparationSteps, and the
     * adapter exists once at least one step has been added.
     */
    public void removePreparationStep(int i) {
        if (preparationSteps.size() > 0) {
            preparationSteps.remove(i);
            preparationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds an AuthUI sign-in intent with the email provider only, the terms and privacy links,
     * the logo and the app theme. The casts are needed because the chained setters return the base
     * builder type. The result arrives in onActivityResult under RC_SIGN_IN, and any exception
     * while building is only printed.
     */
    public void launchFirebaseLogin() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build()
        );

        // Create and launch sign-in intent
        try {
            AuthUI.SignInIntentBuilder intent = AuthUI.getInstance().createSignInIntentBuilder()
                    .setAvailableProviders(
                            providers);
            intent = (AuthUI.SignInIntentBuilder) intent
                    .setTosAndPrivacyPolicyUrls("http://www.contributor-app.example/terms.php", "http://www.contributor-app.example/privacy.php");
            intent = (AuthUI.SignInIntentBuilder) intent
                    .setLogo(
                            R.drawable.logo);
            intent = (AuthUI.SignInIntentBuilder) intent
                    .setTheme(R.style.AppTheme);
            startActivityForResult(
                    intent
                            .build(),
                    RC_SIGN_IN);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Caches the current Firebase user in firebaseUser the first time one exists, and later calls
     * return the cached user's uid without checking the auth state again; the method returns null
     * while nobody is signed in.
     */
    public String getUid() {
        if (firebaseUser == null) {
            if (firebaseAuth.getCurrentUser() != null) {
                firebaseUser = firebaseAuth.getCurrentUser();
                return firebaseUser.getUid();
            }

        } else return firebaseUser.getUid();
        return null;
    }

    /**
     * Copies a picked content URI into the cache off the main thread. onPreExecute shows a
     * non-cancelable progress dialog, doInBackground sets imagePath to the cached copy, and
     * onPostExecute, back on the main thread, resizes that file in place and shows the preview
     * before closing the dialog.
     */
    private class ReadUriTask extends AsyncTask<Void, Void, Void> {
        private Intent intent;
        private ProgressDialog dialog;

        @Override
        protected Void doInBackground(Void... params) {
            if (intent != null) {
                String path = downloadToCache(URI.create(intent.getDataString()));
                PathHolder holder = new PathHolder(path, "0");
                imagePath = holder.path;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The path is split at the last "/"; for example, "/a/b/x.jpg" gives the directory
            // "/a/b/" and the name "x.jpg", which saveBitmapToDirectory joins back together.
            String appDir = imagePath.substring(0, imagePath.lastIndexOf("/") + 1);
            String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            saveBitmapToDirectory(appDir, fileName);
            loadPreviewImage();
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getContext(), 3);
            dialog.setMessage(RecipeContributionFragment.this.getString(R.string.loading_data));
            dialog.setCancelable(false);
            dialog.show();
        }

        private ReadUriTask(Intent intent) {
            this.intent = intent;
        }
    }

    /**
     * Carries only the path; the type argument is accepted and not stored.
     */
    public static class PathHolder {
        public final String path;

        public PathHolder(String path, String type) {
            this.path = path;
        }
    }

    /**
     * getView() is usable here because onCreateView has already returned the inflated layout. The
     * ingredient and step lists are created near the end of this method, which is enough because
     * only click handlers read them, and those run after the method returns.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On SDK 8 and above, the MediaStore-based provider supplies the album directory;
        // otherwise the legacy provider does.
        if (Build.VERSION.SDK_INT >= 8)
            imageFileProvider =
                    new MediaStoreImageFileProvider();
        else
            imageFileProvider =
                    new LegacyImageFileProvider();
        reloadOnResume=false;
        categories.add("places");
        categories.add("food");
        categories.add("movie");
        categories.add("animal");
        categories.add("flora");
        categories.add("language");
        categories.add("people");
        categories.add("route");
        collectionName="user_detail";
        prefs = getActivity().getSharedPreferences("myPref", 0);
        prefsEditor = prefs.edit();

        // Set once per fragment creation, so every name and the contribution built by this
        // instance share the same value.
        timeStamp = System.currentTimeMillis();
        userUid = getUid();

        contributionRequest = new ContributionForm();

        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        photoView = (ImageView) getView().findViewById(R.id.contribute_image);
        ingredientsLayout = (LinearLayout) getView().findViewById(R.id.ingredients_layout);
        methodLayout = (LinearLayout) getView().findViewById(R.id.method_layout);

        recipeName = (EditText) getView().findViewById(R.id.recipe_name);
        servings = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.servings);
        cookingTime = (EditText) getView().findViewById(R.id.cooking_time);


        description = (TextView) getView().findViewById(R.id.description);


        ingredientTabButton = (Button) getView().findViewById(R.id.ingredient);
        preparationTabButton = (Button) getView().findViewById(R.id.preparation);

        addIngredientButton = (Button) getView().findViewById(R.id.add_ingredient_button);
        addPreparationStepButton = (Button) getView().findViewById(R.id.add_preparation_step_button);
        contributeButton = (Button) getView().findViewById(R.id.contribute);
        // getArguments must hold "tableName"; the same value becomes the table name and category
        // on the request and is the key for the later switch to "food_view".
        tableName = getArguments().getString("tableName");
        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        contributionRequest.setTableName(tableName);
        contributionRequest.setCreatedDate(dateStr);
        contributionRequest.setAppName("Carcassonne");
        contributionRequest.setAppId("840");
        contributionRequest.setCategory(tableName);
        // The build flag decides which of the two app name fields on the request receives the
        // name.
        if (AppConfig.isTestBuild)
            contributionRequest.setPrimaryAppName("Carcassonne");
        else contributionRequest.setSecondaryAppName("Carcassonne");
        // The button starts disabled and greyed out, and the recipe name watcher below is what
        // enables it.
        contributeButton.setEnabled(false);
        contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
        recipeName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A non-blank trimmed name enables the button, sets the activity's exit
                // confirmation flag and copies the name into the request. Blank text disables the
                // button and clears the flag, but the last non-blank name stays on the request.
                if (recipeName.getText().toString().trim().length() > 0) {
                    contributeButton.setEnabled(true);
                    contributeButton.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
                    ContributionActivity.isExitConfirmNeeded = true;
                    contributionRequest.setRecipeName(recipeName.getText().toString().trim());
                } else {
                    contributeButton.setEnabled(false);
                    contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
                    ContributionActivity.isExitConfirmNeeded = false;

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contributeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the button on click means a second tap cannot start another
                // submission; the no-network, "later" and failure paths re-enable it.
                contributeButton.setEnabled(false);
                prefs = getActivity().getSharedPreferences("myPref", 0);
                if (firebaseAuth.getCurrentUser() != null)
                    contributeToFirestore();
                else {
                    if (AppHelper.checkNetworkWithToast(getContext(), true, null))
                        showLoginDialog();
                    else
                        contributeButton.setEnabled(true);

                }
            }
        });


        ingredientName = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.ingredient_name);
        LoadIngredientsTask loadIngredientsTask = new LoadIngredientsTask(getActivity());
        // On SDK 11 and above, the task runs on the thread pool, so it does not wait behind other
        // tasks on the serial executor.
        if (Build.VERSION.SDK_INT >= 11)
            loadIngredientsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            loadIngredientsTask.execute();
        ingredientQuantity = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.ingredient_quantity);
        ingredientUnit = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.ingredient_unit);
        // Only 2, 4, 6 and 8 are offered as suggestions; any typed integer is still accepted by
        // collectFormValues.
        List<String> serviceList = new ArrayList<>();
        serviceList.add("2");
        serviceList.add("4");
        serviceList.add("6");
        serviceList.add("8");
        ArrayAdapter<String> adapterServices = new ArrayAdapter<String>(getActivity(),
                R.layout.one_item_unit, serviceList.toArray(new String[serviceList.size()]));
        servings.setAdapter(adapterServices);
        // Showing the drop-down when the field gains focus presents the suggestions without any
        // typing; the show or dismiss is posted to run 50 ms later.
        servings.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                android.os.Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        if (hasFocus) {
                            servings.showDropDown();
                        } else {
                            servings.dismissDropDown();
                        }
                    }
                }, 50);
            }
        });
        List<String> typeList = new ArrayList<>();
        // Unit suggestions are the names of the units provided by UnitRepository, in the order it
        // returns them.
        for (UnitRepository units : UnitRepository
                .getInstance(getActivity()).getUnits()) {
            typeList.add(units.getName());
        }
        ArrayAdapter<String> adapterUnits = new ArrayAdapter<String>(getActivity(),
                R.layout.one_item_unit, typeList.toArray(new String[typeList.size()]));
        ingredientUnit.setAdapter(adapterUnits);

        addIngredientButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All three fields must be non-blank after trimming, and the name must not match
                // an existing ingredient case-insensitively. The first ingredient creates the
                // adapter and attaches it; later ones only refresh it. The fields are then cleared
                // and focus goes back to the name field for the next entry.
                if (!(ingredientName.getText().toString().trim().equalsIgnoreCase(""))
                        && !ingredientQuantity.getText().toString().trim().equalsIgnoreCase("")
                        && !ingredientUnit.getText().toString().trim().equalsIgnoreCase("")) {

                    if (!containsIngredient(ingredients, ingredientName.getText().toString().trim())) {
                        Ingredient ingredient = new Ingredient(0, ingredientName.getText().toString().trim(), "", ingredientQuantity.getText().toString().trim(), ingredientUnit.getText().toString().trim(), null, 0, 0);
                        ingredients.add(ingredient);
                        if (ingredients.size() == 1) {
                            ingredientAdapter = new IngredientAdapter(getActivity(), ingredients);
                            ingredientsList.setAdapter(ingredientAdapter);
                        } else {
                            ingredientAdapter.notifyDataSetChanged();
                        }
                        ingredientName.setText("");
                        ingredientQuantity.setText("");
                        ingredientUnit.setText("");
                        ingredientName.requestFocus();
                    } else {
                        AppHelper.showStyledToast(getActivity(), getActivity().getString(R.string.can_t_add_duplicate_ingredients), Toast.LENGTH_LONG);
                    }
                } else {
                    AppHelper.showStyledToast(getActivity(), getActivity().getString(R.string.enter_all_ingredient_values), Toast.LENGTH_LONG);
                }
            }
        });
        addPreparationStepButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-blank description becomes a new step and extends preparationsEncoded with
                // "|". As with ingredients, the adapter is created on the first step and only
                // refreshed afterwards.
                if (!(description.getText().toString().trim().equalsIgnoreCase(""))) {
                    PreparationStep preparationStep = new PreparationStep(description.getText().toString().trim(), "");

                    if (preparationsEncoded.equalsIgnoreCase(""))
                        preparationsEncoded = preparationStep.getDescription();
                    else
                        preparationsEncoded = preparationsEncoded + "|" + preparationStep.getDescription();
                    preparationSteps.add(preparationStep);
                    if (preparationSteps.size() == 1) {
                        preparationAdapter = new PreparationStepAdapter(getActivity(), preparationSteps);
                        methodList.setAdapter(preparationAdapter);
                    } else {
                        preparationAdapter.notifyDataSetChanged();
                    }
                    description.setText("");
                } else {
                    AppHelper.showStyledToast(getActivity(), getActivity().getString(R.string.enter_all_preparation_step_values), Toast.LENGTH_LONG);
                }
            }
        });

        ingredientUnderline = (RelativeLayout) getView().findViewById(R.id.underline_ingredient);
        preparationUnderline = (RelativeLayout) getView().findViewById(R.id.underline_preparation);
        ingredientsList = (ListView) getView().findViewById(R.id.list_ingredients);
        methodList = (ListView) getView().findViewById(R.id.list_method);

        // The header view is added before any adapter is set on methodList, which older ListView
        // versions require for addHeaderView.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.header_preparation_steps_contribution_listview, null);
        methodList.addHeaderView(view);
        // The two tab buttons show one section and hide the other, swap which underline is
        // visible, and move focus to that section's first input.
        ingredientTabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ingredientName.requestFocus();
                ingredientsLayout.setVisibility(View.VISIBLE);
                methodLayout.setVisibility(View.GONE);
                ingredientUnderline.setVisibility(View.VISIBLE);
                preparationUnderline.setVisibility(View.INVISIBLE);
            }
        });
        preparationTabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                description.requestFocus();
                ingredientsLayout.setVisibility(View.GONE);
                methodLayout.setVisibility(View.VISIBLE);
                ingredientUnderline.setVisibility(View.INVISIBLE);
                preparationUnderline.setVisibility(View.VISIBLE);
            }
        });

        photoView.setOnClickListener((View.OnClickListener) view1 -> {
            // Below Android M, permissions are granted at install time, so the source dialog opens
            // at once. Otherwise it opens only when write, read and camera permissions are all
            // granted; if any is missing, the request also includes ACCESS_MEDIA_LOCATION with
            // code 101, and onRequestPermissionsResult handles the answer.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showImageSourceDialog(true);
            } else {
                int hasWritePermission = ContextCompat.checkSelfPermission(RecipeContributionFragment.this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int hasReadPermission = ContextCompat.checkSelfPermission(RecipeContributionFragment.this.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                int hasCameraPermission = ContextCompat.checkSelfPermission(RecipeContributionFragment.this.getActivity(), Manifest.permission.CAMERA);
                if (hasWritePermission == PackageManager.PERMISSION_GRANTED && hasReadPermission == PackageManager.PERMISSION_GRANTED && hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                    showImageSourceDialog(true);
                } else {
                    ((ContributionActivity) getActivity()).setViewType(4);

                    List<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    permissions.add(Manifest.permission.CAMERA);
                    permissions.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
                    ActivityCompat.requestPermissions(RecipeContributionFragment.this.getActivity(), permissions.toArray(new String[0]), 101);
                }
            }
        });
        // The lists are created only here; the add, remove and collect paths that read them all
        // run later, from user actions.
        ingredients = new ArrayList<>();
        preparationSteps = new ArrayList<>();
        ingredientUnit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                android.os.Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        if (hasFocus) {
                            ingredientUnit.showDropDown();
                        } else {
                            ingredientUnit.dismissDropDown();
                        }
                    }
                }, 50);
            }
        });
        // Works like the other drop-down fields, but with a 200 ms delay; its suggestions come
        // from LoadIngredientsTask once that task has finished.
        ingredientName.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                android.os.Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        if (hasFocus) {
                            ingredientName.showDropDown();
                        } else {
                            ingredientName.dismissDropDown();
                        }
                    }
                }, 200);
            }
        });

    }

    /**
     * RC_SIGN_IN handles the AuthUI result. REQ_CODE_CAPTURE_IMAGE writes the camera thumbnail to
     * a new file and previews it. REQ_CODE_SELECT_FILE copies a picked image into the cache,
     * resizes it and previews it. Any other request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {

            case RC_SIGN_IN: {
                // After a successful sign-in, the user is cached, the activity syncs, the email
                // and uid go into preferences, and the user's app and profile documents are
                // written. The contribution is then submitted; a cancelled sign-in only re-enables
                // the button when a recipe name exists.
                if (resultCode == Activity.RESULT_OK) {
                    // Successfully signed in
                    IdpResponse response = IdpResponse.fromResultIntent(intent);
                    if (response != null) {
                        response.getProviderType();
                    }
                    if (firebaseAuth != null) {
                        if (firebaseUser == null)
                            firebaseUser = firebaseAuth.getCurrentUser();
                        if (firebaseUser != null) {
                            userUid = getUid();
                            ((BaseActivity) getActivity()).saveLoginAndSync(true, true);
                            if (pendingPhotoPrompt) {
                                showImageSourceDialog(true);
                                pendingPhotoPrompt = false;
                            }
                            prefsEditor.putString("userEmailId", firebaseUser.getEmail());
                            prefsEditor.apply();
                            prefsEditor.putString("firebase_user_id", firebaseUser.getUid()).apply();
                            AppInfo appInfo = new AppInfo("80", "Carcassonne", "com.example.carcassonne", null);
                            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                            WriteBatch batch = firestore.batch();
                            Map<String, Object> appInfoMap = appInfo.toMap();
                            // Both documents sit under collectionName and the user's uid, and they
                            // are committed in one Firestore WriteBatch, so either both are
                            // written or neither is; the commit result decides the stored
                            // "is_firebase_login" flag.
                            batch.set(firestore.collection(collectionName).document(firebaseUser.getUid()).collection("app_collection").document("840"), appInfoMap);
                            FavouriteEntry userDetails = new FavouriteEntry(firebaseUser.getUid(), firebaseUser.getDisplayName(), firebaseUser.getEmail(), (firebaseUser.getPhotoUrl() + ""));
                            Map<String, Object> userDetailMap = userDetails.toMap();
                            batch.set(firestore.collection(collectionName).document(firebaseUser.getUid()).collection("profile").document("login_info"), userDetailMap);
                             try {
                                     batch.commit().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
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
                            // Submission starts right after the batch commit is launched, not in
                            // its listener, so it does not wait for or depend on the profile
                            // write.
                            contributeToFirestore();
                        }
                    }
                } else {
                    if (recipeName.getText().toString().trim().length() > 0) {
                        contributeButton.setEnabled(true);
                    }
                }


            }
            break;
            case REQ_CODE_CAPTURE_IMAGE:
                try {
                    if (intent != null && intent.getExtras() != null) {
                        // This local timeStamp shadows the field and is used only in the temp file
                        // name. createTempFile adds generated characters between the prefix and
                        // ".jpg", giving for example "IMG_20240101_120000_" plus digits plus
                        // ".jpg". If creating the file fails, imagePath keeps its previous value.
                        String timeStamp = dateFormat.format(new Date());
                        String imageFileName = "IMG_" + timeStamp + "_";

                        File cameraDirectory = getMediaDirectory();
                        try {
                            File file = File.createTempFile(imageFileName, ".jpg", cameraDirectory);
                            imagePath = file.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Bundle bundle = intent.getExtras();
                        capturedBitmap = (Bitmap) bundle.get("data");
                        // The thumbnail is written to the file before the preview reads it back
                        // and before the media scan is broadcast, so both of those see the
                        // finished file.
                        compressBitmapToFile(imagePath);

                        loadPreviewImage();
                        scanMediaFile();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
            case REQ_CODE_SELECT_FILE:
                try {
                    // Clearing the camera thumbnail makes saveBitmapToDirectory decode the picked
                    // file instead of writing an earlier capture.
                    capturedBitmap = null;

                    Uri uri = intent.getData();
                    if (uri.getScheme().equalsIgnoreCase("content")) {
                        // Content URIs with this prefix are copied on a background task. Other
                        // content URIs are resolved to a file path through MediaStore, copied into
                        // the cache and resized there before the preview is loaded.
                        if (intent.getDataString().startsWith("content://com.google.android")) {
                            new ReadUriTask(intent).execute();
                        } else {
                            imagePath = getPathFromUri(uri, getActivity());
                            if (imagePath != null && !imagePath.equalsIgnoreCase("")) {
                                imagePath = downloadToCache(new File(imagePath).toURI());
                                saveBitmapToDirectory(imagePath.substring(0, imagePath.lastIndexOf("/") + 1), imagePath.substring(imagePath.lastIndexOf("/") + 1));
                            }
                            loadPreviewImage();
                        }
                    } else if (uri.getScheme().equalsIgnoreCase("file")) {
                        imagePath = intent.getDataString().replace("file://", "");
                        if (imagePath != null && !imagePath.equalsIgnoreCase("")) {
                            imagePath = downloadToCache(new File(imagePath).toURI());
                            saveBitmapToDirectory(imagePath.substring(0, imagePath.lastIndexOf("/") + 1), imagePath.substring(imagePath.lastIndexOf("/") + 1));
                        }
                        loadPreviewImage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contribute_recipe, container, false);

    }

    /**
     * Compares each stored name, trimmed, with the given name, ignoring case; the caller passes
     * trimmed input, so " sugar" already in the list matches "Sugar". The loop stops at the first
     * match.
     */
    private boolean containsIngredient(List<Ingredient> ingredients, String ingredient) {
        Boolean isDuplicate = false;
        for (Ingredient tempIngredient : ingredients) {
            if (tempIngredient.getName().trim().equalsIgnoreCase(ingredient)) {
                isDuplicate = true;
                break;
            }
        }
        return isDuplicate;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {

            // Indices 0, 1 and 2 match the order of the request (read, write, camera); the fourth
            // permission, ACCESS_MEDIA_LOCATION, is not checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                showImageSourceDialog(true);
            } else {
                // On Android 11 and above, each denial increases a stored count; from the second
                // denial onward, the settings dialog explains how to grant the permissions by
                // hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    int count = this.prefs.getInt("permission_deny_count", 0) + 1;
                    this.prefsEditor.putInt("permission_deny_count", count).apply();
                    System.out.println("Contribute update : fragment : place : denied");
                    if (count >= 2) {
                        showPermissionDialog(true);
                    }
                }
            }
        }
    }
    /**
     * Reads ingredient names from DbManager on a background thread into ingredientNames;
     * onPostExecute, on the main thread, copies them into an array adapter for the ingredient name
     * suggestions.
     */
    class LoadIngredientsTask extends AsyncTask<Void, Void, String> {
        private Context context;

        public LoadIngredientsTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            ingredientNames = DbManager.getInstance(context).getIngredientNames();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            List<String> temp = new ArrayList<>();
            for (String tempIngredient : ingredientNames) {
                temp.add(tempIngredient);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.one_item_ingredient_add, R.id.text1, temp.toArray(new String[temp.size()]));
            ingredientName.setAdapter(adapter);
        }
    }
    /**
     * Set to true only when a submission completes and reset by onResume after use, so the switch
     * to the list view happens at most once per completed submission.
     */
    private boolean reloadOnResume = false;

    @Override
    public void onResume() {
        super.onResume();
        // When a completed submission set the flag, the flag is cleared first and then the
        // activity switches to the "food_view" fragment, so returning to this fragment does not
        // reopen the form.
        if(reloadOnResume){
            reloadOnResume=false;
            ((ContributionActivity)getContext()).showFragment(tableName, "food_view");
        }
    }
}
