/*
 * Binds a list of Word rows into a RecyclerView, showing each word's text, phonetic form,
 * rendering, image, an audio button and a favourite toggle. The constructor decides premium status
 * from its flag and two stored preference keys, and loads localized dialog texts with built-in
 * fallbacks. onBindViewHolder picks a script typeface from the language name. For premium or free
 * words it wires an AudioClickListener and a FavouriteListener; otherwise it shows placeholders
 * and sends both buttons to the locked-content dialog. The listeners share the adapter's single
 * MediaPlayer and its audioPlaying flag. Favourites are stored locally through DataProvider and,
 * when a Firebase user is signed in, also written to Firestore; a sign-in dialog offers Firebase
 * UI email sign-in or anonymous sign-in.
 */
package app.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DataProvider;
import app.model.FavouriteEntry;
import app.model.Word;

import com.seltavik.cg.activity.BaseActivity;
import com.seltavik.cg.activity.LanguagesDetailViewActivity;
import com.seltavik.cg.activity.PremiumActivity;
import com.seltavik.cg.carcassonne.R;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hosting Activity must be a BaseActivity, because image loading and anonymous sign-in cast to
 * it. The rewarded-ad button further casts it to LanguagesDetailViewActivity.
 */
public class LanguageWordAdapter extends RecyclerView.Adapter<LanguageWordAdapter.WordViewHolder> {

    /**
     * Used as the Context for preferences, resources, dialogs, toasts and task listeners, and as
     * the caller of startActivityForResult.
     */
    private Activity activity;
    /**
     * Set in the constructor; it stays null if getLayoutInflater throws, and onCreateViewHolder
     * depends on it.
     */
    LayoutInflater inflater;
    private List<Word> items;
    /**
     * One player for the whole list: starting audio on any row releases the previous player first,
     * so at most one clip is owned at a time.
     */
    private MediaPlayer mediaPlayer;
    /**
     * ldWordTitle is the category label passed with every local favourite. The message fields are
     * filled once in the constructor and are not refreshed afterwards.
     */
    private String ldWordTitle = "", language, cancelText, okText, lockedText, beProText, watchAdText, unlockMessage, missingAudioMessage, downloadInProgressMessage, imageName, audioPlayingMessage;
    /**
     * Keys requested from DataProvider in one call; each one feeds a text field or a local
     * variable in the constructor.
     */
    private ArrayList<String> messageKeys = new ArrayList<>();
    private HashMap<String, String> translations = new HashMap<>();
    private SharedPreferences prefs;
    /**
     * Created once from prefs; FavouriteListener uses it for the one-time login-dialog flag and
     * the favourite counter.
     */
    private final SharedPreferences.Editor prefsEditor;
    /**
     * audioPlaying gates every AudioClickListener. It becomes true only when a started player
     * reports playing, and is cleared by completion, error, caught exceptions or setAudioPlaying.
     * isPremium defaults to false.
     */
    private boolean audioPlaying, isPremium;
    /**
     * Null means the default font. onBindViewHolder sets it per language, and showPremiumDialog
     * reuses whatever was last set.
     */
    private Typeface typeface = null;

    /**
     * items is kept by reference, not copied, so later changes to the caller's list show up once
     * the adapter is notified.
     */
    public LanguageWordAdapter(Activity activity, List<Word> items, String lang, String language, boolean isPremium) {
        super();

        this.activity = activity;
        this.items = items;
        // The shared DataProvider instance is used only for the category title here; translations
        // come from a separate DataProvider(true).
        DataProvider dataProvider = DataProvider.getInstance();
        this.ldWordTitle = dataProvider.getCategoryName("ld_word");
        this.language = language;
        try {
            this.inflater = activity.getLayoutInflater();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Premium becomes true if the argument or either stored key "is_premium_all" or
        // "is_premium_language" is true; otherwise the field keeps its default false.
        prefs = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        if (isPremium || prefs.getBoolean("is_premium_all", false) || prefs.getBoolean("is_premium_language", false)) {
            this.isPremium = true;
        }

        messageKeys.add("msg_cancel_lang");
        messageKeys.add("msg_ok_lang");
        messageKeys.add("msg_locked_lang");
        messageKeys.add("msg_watchvideounlockbepro_lang");
        messageKeys.add("msg_bepro_lang");
        messageKeys.add("msg_watchvideoad_lang");
        messageKeys.add("msg_missingaudio_lang");
        messageKeys.add("msg_downloadprogress_lang");
        messageKeys.add("msg_audioplaying_lang");
        messageKeys.add("msg_signin_lang");
        messageKeys.add("msg_loginrequired_lang");
        messageKeys.add("msg_later_lang");
        messageKeys.add("msg_alert_lang");

        // Localized messages, each falling back to a default text
        translations = new DataProvider(true).getTranslations(messageKeys);

        // Whenever get(key) is non-null it is by definition one of the map's values, so
        // containsValue is true and the translation is used. For a missing or null entry both
        // branches reach the fallback. The net rule for every block below: a non-null translation
        // wins, otherwise a string resource or an English literal is used.
        if (translations.containsValue(translations.get("msg_cancel_lang"))) {
            if (null != translations.get("msg_cancel_lang")) {
                cancelText = translations.get("msg_cancel_lang");
            } else {
                cancelText = activity.getResources().getString(R.string.cancel_title_caps);
            }
        } else {
            cancelText = activity.getResources().getString(R.string.cancel_title_caps);
        }

        if (translations.containsValue(translations.get("msg_ok_lang"))) {
            if (null != translations.get("msg_ok_lang")) {
                okText = translations.get("msg_ok_lang");
            } else {
                okText = activity.getResources().getString(R.string.ok);
            }
        } else {
            okText = activity.getResources().getString(R.string.ok);
        }

        // Keys with no string resource fall back to hard-coded English text instead.
        if (translations.containsValue(translations.get("msg_locked_lang"))) {
            if (null != translations.get("msg_locked_lang")) {
                lockedText = translations.get("msg_locked_lang");
            } else {
                lockedText = "Locked";
            }
        } else {
            lockedText = "Locked";
        }

        if (translations.containsValue(translations.get("msg_watchvideounlockbepro_lang"))) {
            if (null != translations.get("msg_watchvideounlockbepro_lang")) {
                unlockMessage = translations.get("msg_watchvideounlockbepro_lang");
            } else {
                unlockMessage = "Either Watch Video to unlock all words for an hour or go BePro!";
            }
        } else {
            unlockMessage = "Either Watch Video to unlock all words for an hour or go BePro!";
        }

        if (translations.containsValue(translations.get("msg_bepro_lang"))) {
            if (null != translations.get("msg_bepro_lang")) {
                beProText = translations.get("msg_bepro_lang");
            } else {
                beProText = "BePro";
            }
        } else {
            beProText = "BePro";
        }

        if (translations.containsValue(translations.get("msg_watchvideoad_lang"))) {
            if (null != translations.get("msg_watchvideoad_lang")) {
                watchAdText = translations.get("msg_watchvideoad_lang");
            } else {
                watchAdText = "Watch video Ad";
            }
        } else {
            watchAdText = "Watch video Ad";
        }

        if (translations.containsValue(translations.get("msg_missingaudio_lang"))) {
            if (null != translations.get("msg_missingaudio_lang")) {
                missingAudioMessage = translations.get("msg_missingaudio_lang");
            } else {
                missingAudioMessage = "Audio file missing. Please download.";
            }
        } else {
            missingAudioMessage = "Audio file missing. Please download.";
        }

        if (translations.containsValue(translations.get("msg_downloadprogress_lang"))) {
            if (null != translations.get("msg_downloadprogress_lang")) {
                downloadInProgressMessage = translations.get("msg_downloadprogress_lang");
            } else {
                downloadInProgressMessage = "Another download/extraction is in progress, kindly wait for it to be completed and try again.";
            }
        } else {
            downloadInProgressMessage = "Another download/extraction is in progress, kindly wait for it to be completed and try again.";
        }

        if (translations.containsValue(translations.get("msg_audioplaying_lang"))) {
            if (null != translations.get("msg_audioplaying_lang")) {
                audioPlayingMessage = translations.get("msg_audioplaying_lang");
            } else {
                audioPlayingMessage = "Audio is playing, please stop that first.";
            }
        } else {
            audioPlayingMessage = "Audio is playing, please stop that first.";
        }


        String advantageTitle;
        String advantageMessage;
        String laterOption;
        String alertMessage;
        if (translations.containsValue(translations.get("msg_signin_lang"))) {
            if (null != translations.get("msg_signin_lang")) {
                advantageTitle = translations.get("msg_signin_lang");
            } else {
                advantageTitle = activity.getResources().getString(R.string.login);
            }
        } else {
            advantageTitle = activity.getResources().getString(R.string.login);
        }

        if (translations.containsValue(translations.get("msg_loginrequired_lang")) && null != translations.get("msg_loginrequired_lang")) {
            advantageMessage = translations.get("msg_loginrequired_lang");
        }

        if (translations.containsValue(translations.get("msg_later_lang"))) {
            if (null != translations.get("msg_later_lang")) {
                laterOption = translations.get("msg_later_lang");
            } else {
                laterOption = activity.getResources().getString(R.string.later);
            }
        } else {
            laterOption = activity.getResources().getString(R.string.later);
        }

        if (translations.containsValue(translations.get("msg_alert_lang"))) {
            if (null != translations.get("msg_alert_lang")) {
                alertMessage = translations.get("msg_alert_lang");
            } else {
                alertMessage = activity.getResources().getString(R.string.alert);
            }
        } else {
            alertMessage = activity.getResources().getString(R.string.alert);
        }
    }

    /**
     * Runs only when the network check passes. On success it logs the new uid and asks the
     * BaseActivity to save the user and sync. A failed task is ignored. Because the listener is
     * tied to the activity, the task library drops it once the activity stops.
     */
    private void loginAnonymously(Intent data, boolean firstBoot, boolean showCustomLogin) {
        if (AppHelper.checkNetworkWithToast(activity, true, null)) {

            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                System.out.println("AnonymousLogin succeded-- Uid: " + task.getResult().getUser().getUid());

                                ((BaseActivity) activity).saveUserAndSync(true, true);
                            }
                        }
                    });

        }

    }


    /**
     * Offers only the email provider. The sign-in result returns to the activity's
     * onActivityResult under request code 990, so the activity must handle that code. An exception
     * while building or starting the intent is only logged.
     */
    private void startFirebaseLogin(Intent data, boolean firstBoot, boolean showCustomLogin) {
        if (AppHelper.checkNetworkWithToast(activity, true, null)) {
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder().build()
            );

            // Create and launch sign-in intent
            try {

                Intent signInIntent = AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setTosAndPrivacyPolicyUrls("http://www.app-studio.example/terms.php", "http://www.app-studio.example/privacy.php")
                        .setLogo(R.drawable.logo)
                        .setTheme(R.style.AppTheme)
                        .build();
                activity.startActivityForResult(signInIntent, 990);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Does nothing when a user is already signed in. With firstBoot true it shows a three-choice
     * dialog; otherwise it launches email sign-in directly. A null message or laterText falls back
     * to string resources.
     */
    private void showLoginDialog(Intent data, boolean firstBoot, String message, String laterText, boolean fromFav, boolean showCustomLogin) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user == null) {

            if (firstBoot) {
                Dialog dialog = new Dialog(new ContextThemeWrapper(activity, R.style.MyCustomDialogThemeWithParentWidth));
                dialog.setContentView(R.layout.dialog_firebase_login);

                TextView advantageTitleTextView = (TextView) dialog.findViewById(R.id.login_title);
                advantageTitleTextView.setText(R.string.user_login_text);
                TextView advantageMessageTextView = (TextView) dialog.findViewById(R.id.login_msg);
                advantageMessageTextView.setText(message != null ? message : activity.getResources().getString(R.string.edubank_login_advantage_alert));

                LinearLayout emailLoginLayout = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
                TextView emailLoginTextView = (TextView) dialog.findViewById(R.id.login_email);
                emailLoginTextView.setText(R.string.sign_in);

                LinearLayout guestLoginLayout = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
                TextView guestLoginTextView = (TextView) dialog.findViewById(R.id.login_guest);
                guestLoginTextView.setText(R.string.sign_in_guest_login_text);

                LinearLayout laterLayout = (LinearLayout) dialog.findViewById(R.id.ll_later);
                TextView laterTextView = (TextView) dialog.findViewById(R.id.login_later);
                laterTextView.setText(laterText != null ? laterText : activity.getResources().getString(R.string.later));

                // Each choice starts its flow and then dismisses the dialog; "later" only
                // dismisses it.
                emailLoginLayout.setOnClickListener(v -> {
                    startFirebaseLogin(data, fromFav, showCustomLogin);
                    dialog.dismiss();
                });
                guestLoginLayout.setOnClickListener(v -> {
                    loginAnonymously(data, fromFav, showCustomLogin);
                    dialog.dismiss();
                });
                laterLayout.setOnClickListener(v -> {
                    dialog.dismiss();
                });
                // Not cancelable, so back or an outside tap cannot close it; one of the three
                // options must be chosen.
                dialog.setCancelable(false);
                dialog.show();
            } else {
                startFirebaseLogin(null, fromFav, showCustomLogin);
            }

        }

    }

    /**
     * Prefers the user captured by the caller. If that is null it re-reads FirebaseAuth, so a
     * sign-in that happened after the listener was built still yields an id. It returns null when
     * nobody is signed in.
     */
    private String getUserId(FirebaseAuth firebaseAuth, FirebaseUser currentUser) {
        String userId = null;
        if (currentUser == null) {
            if (firebaseAuth.getCurrentUser() != null) {
                userId = firebaseAuth.getCurrentUser().getUid();
            }
        } else {
            userId = currentUser.getUid();
        }

        return userId;
    }

    /**
     * Locked-content prompt. The positive button opens PremiumActivity with request code 750. The
     * negative button shows a rewarded ad, but only after the network check passes.
     */
    private void showPremiumDialog() {
        TextView textview = new TextView(activity);
        textview.setGravity(Gravity.CENTER_HORIZONTAL);

        textview.setText(lockedText);
        textview.setTextSize(20);
        textview.setTypeface(typeface, Typeface.BOLD);
        // The title is a custom bold TextView that uses the language typeface, so script text in
        // lockedText renders.
        AlertDialog alertDialogCustomTitle = new AlertDialog.Builder(activity)
                .setCustomTitle(textview)
                .setMessage(unlockMessage)
                .setPositiveButton(beProText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent premiumActivity = new Intent(activity, PremiumActivity.class);
                        activity.startActivityForResult(premiumActivity, 750);
                    }
                })
                .setNegativeButton(watchAdText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (AppHelper.checkNetworkWithToast(activity, true, null)) {
                            ((LanguagesDetailViewActivity) activity).showRewardedAd();
                        }
                    }
                })
                .show();

        // button1 and button2 are the positive and negative buttons, and they only exist after
        // show(). Removing the transformation method stops the theme from upper-casing the
        // translated labels.
        Button okBtn = alertDialogCustomTitle.findViewById(android.R.id.button1);
        okBtn.setTransformationMethod(null);
        Button cancelBtn = alertDialogCustomTitle.findViewById(android.R.id.button2);
        cancelBtn.setTransformationMethod(null);

        alertDialogCustomTitle.show();
        // The message and button views are looked up from the window so the same typeface can be
        // applied to them as to the title.
        TextView okTV = (TextView) alertDialogCustomTitle.getWindow().findViewById(android.R.id.button1);
        TextView cancelTV = (TextView) alertDialogCustomTitle.getWindow().findViewById(android.R.id.button2);

        TextView messageTV = (TextView) alertDialogCustomTitle.getWindow().findViewById(android.R.id.message);

        okTV.setTypeface(typeface);
        cancelTV.setTypeface(typeface);
        messageTV.setTypeface(typeface);
    }

    /**
     * Builds the local path as storagePath, then the image location resource, then the file name.
     * BaseActivity receives both the name and that path to decide where to load from.
     */
    private void loadWordImage(ImageView imgView, String file) {
        String imageSavePath = AppConfig.storagePath + activity.getString(R.string.imageSaveLocationPart) + file;

        ((BaseActivity) activity).loadImageWithPicasso(activity, imgView, file, imageSavePath, true);
    }


    @Override
    public void onBindViewHolder(final WordViewHolder holder, final int position) {


        // Punjabi uses bulara_5 and four other languages use shruti. Any other language keeps
        // whatever typeface is already set, which is null on the first bind. The font is
        // re-created from assets on every bind, and language must be non-null here.
        if (language.equalsIgnoreCase("punjabi")) {
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/bulara_5.ttf");
        } else if (language.equalsIgnoreCase("gujarati") || language.equalsIgnoreCase("telugu") || language.equalsIgnoreCase("malayalam") || language.equalsIgnoreCase("tamil")) {
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/shruti.ttf");
        }

        holder.wordText.setTypeface(typeface);
        holder.wordText.setText(items.get(position).getWord());

        // Premium users see every row unlocked; other users see only rows whose word is marked
        // free.
        if (isPremium || items.get(position).isFree()) {

            holder.phoneticText.setTypeface(typeface);
            holder.phoneticText.setText(items.get(position).getPhonetic());
            holder.phoneticText.setGravity(Gravity.CENTER_VERTICAL);

            holder.audioButton.setImageResource(R.drawable.ic_audio);
            // A new listener is attached on every bind, capturing this row's audio path, so a
            // recycled view never plays an older row's file.
            holder.audioButton.setOnClickListener(new AudioClickListener(holder.audioButton, position, items.get(position).getAudioPath()));


            holder.renderingText.setTypeface(typeface);
            holder.renderingText.setText(items.get(position).getRendering());
            holder.renderingText.setGravity(Gravity.CENTER_VERTICAL);

            // The listener is bound to the position at bind time and reads and writes that item's
            // favourite flag.
            holder.favouriteButton.setOnClickListener(new FavouriteListener(holder.favouriteButton, position));
            try {
                // onBindViewHolder already runs on the UI thread, so this runs at once. It picks
                // the red or grey icon from the item's stored favourite flag.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (items.get(position).isFavourite()) {
                            holder.favouriteButton.setImageResource(R.drawable.edubank_red);

                        } else {
                            holder.favouriteButton.setImageResource(R.drawable.edubank_grsy);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Locked rows show "..." placeholders and a locked audio icon. Both buttons open the
            // premium dialog instead of playing audio or toggling the favourite.
            holder.phoneticText.setText("...");
            holder.phoneticText.setGravity(Gravity.CENTER);

            holder.renderingText.setText("...");
            holder.renderingText.setGravity(Gravity.CENTER);

            holder.audioButton.setImageResource(R.drawable.entity_locked);
            holder.audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPremiumDialog();
                }
            });

            // Locked rows always show the grey icon, whatever their stored favourite flag is.
            holder.favouriteButton.setImageResource(R.drawable.edubank_grsy);
            holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPremiumDialog();
                }
            });
        }

        // imageName is a shared field and is overwritten on each bind before use.
        imageName = "";
        imageName = items.get(position).getImageName();


        // On an exception the load is tried once more. If that second call also throws, the
        // exception leaves onBindViewHolder.
        try {
            loadWordImage(holder.wordImage, imageName);
        } catch (Exception e) {
            e.printStackTrace();
            loadWordImage(holder.wordImage, imageName);
        }

    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.language_row_layout, parent, false);
        return new WordViewHolder(view);
    }

    /**
     * Lets the hosting code set or clear the flag that blocks new playback, for example after
     * stopping audio elsewhere.
     */
    public void setAudioPlaying(boolean audioPlaying) {
        this.audioPlaying = audioPlaying;
    }

    @Override
    public int getItemCount() {
        // Reads the live size of the shared list, so it reflects any change the caller makes to
        // that list.
        return items.size();
    }

    /**
     * Looks each row view up by id once, when the holder is created, so binding does not search
     * the layout again.
     */
    public class WordViewHolder extends RecyclerView.ViewHolder {

        TextView wordText, phoneticText, renderingText;
        ImageView audioButton, wordImage, favouriteButton;

        public WordViewHolder(View itemView) {
            super(itemView);

            wordText = (TextView) itemView.findViewById(R.id.tv_Word);
            phoneticText = (TextView) itemView.findViewById(R.id.tv_Phonetic);
            renderingText = (TextView) itemView.findViewById(R.id.tv_Rendering);

            audioButton = (ImageView) itemView.findViewById(R.id.audio);
            wordImage = (ImageView) itemView.findViewById(R.id.wordImage);
            favouriteButton = (ImageView) itemView.findViewById(R.id.iv_fav_btn);

        }
    }

    /**
     * Plays one word's audio from local storage, or offers a download when the file is absent.
     */
    private class AudioClickListener implements View.OnClickListener {

        private ImageView button;

        private String audioPath;

        @Override
        public void onClick(View v) {
            // New playback starts only while no clip is flagged as playing.
            if (!audioPlaying) {
                try {
                    // Audio lives under storagePath + "audios/" + the word's audio path.
                    File audioFile = new File(AppConfig.storagePath + "audios/" + audioPath);
                    if (audioFile.exists()) {
                        Uri uri = Uri.fromFile(audioFile);
                        // The previous player is released before a new one is created, so only one
                        // clip is ever owned at a time.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        // MediaPlayer.create returns null when the file cannot be prepared. The
                        // next call then throws, and the generic catch below resets the flag and
                        // the icon.
                        mediaPlayer = MediaPlayer.create(activity, uri);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // When the clip finishes, the flag and the icon are reset and the
                                // player is released.
                                audioPlaying = false;
                                button.setImageResource(R.drawable.ic_audio);
                                mediaPlayer.release();
                            }
                        });

                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                audioPlaying = false;
                                button.setImageResource(R.drawable.ic_audio);
                                mp.release();
                                System.out.println("MediaPlayer -error: " + audioFile.toString());
                                return false;
                            }
                        });
                        mediaPlayer.start();
                        // The flag is set only if the player reports playing right after start,
                        // but the icon switches to the playing state either way.
                        if (mediaPlayer.isPlaying()) {
                            audioPlaying = true;
                        }
                        button.setImageResource(R.drawable.ic_audio_playing);
                    } else {
                        // With the file missing, a download prompt appears unless a download or an
                        // extraction is already running; in that case only a toast is shown.
                        if (!AppHelper.isDownloadRunning(activity) && !AppHelper.isExtractionRunning(activity)) {
                            AppHelper.showDownloadPrompt(activity, "french", missingAudioMessage, cancelText, okText);
                            audioPlaying = false;
                            button.setImageResource(R.drawable.ic_audio);
                        } else {
                            AppHelper.showStyledToast(activity, downloadInProgressMessage, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (IllegalArgumentException ie) {
                    // Every failure path resets the flag and the icon, so the button stays usable
                    // for another attempt.
                    audioPlaying = false;
                    button.setImageResource(R.drawable.ic_audio);
                    ie.printStackTrace();
                } catch (SecurityException se) {
                    audioPlaying = false;
                    button.setImageResource(R.drawable.ic_audio);
                    se.printStackTrace();
                } catch (IllegalStateException ile) {
                    audioPlaying = false;
                    button.setImageResource(R.drawable.ic_audio);
                    ile.printStackTrace();
                } catch (Exception e) {
                    audioPlaying = false;
                    button.setImageResource(R.drawable.ic_audio);
                    e.printStackTrace();
                }
            } else {
                // If the flag says playing but the player has stopped, the flag is cleared, so the
                // next tap can start audio. This tap still shows the "audio playing" toast.
                try {
                    if (mediaPlayer != null) {
                        if (!mediaPlayer.isPlaying()) {
                            audioPlaying = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppHelper.showToastText(activity, audioPlayingMessage);
            }
        }

        private AudioClickListener(ImageView button, int position, String audioPath) {
            this.button = button;
            this.audioPath = audioPath;
        }

    }

    /**
     * Toggles one row's favourite state, locally and, for a signed-in user, in Firestore.
     */
    private class FavouriteListener implements View.OnClickListener {

        private ImageView favouriteButton;
        private int position;
        /**
         * Created lazily on the first remote add or remove.
         */
        FirebaseFirestore firestore;
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        /**
         * Captured when the listener is built; getUserId re-reads FirebaseAuth if it is null.
         */
        FirebaseUser currentUser;
        /**
         * Fixed in the constructor and used as the document key under user_contribution in the
         * remote path.
         */
        private String language;

        /**
         * Stores the favourite locally first. Only with a user id does it also write the Firestore
         * document
         * user_contribution/{language}/user_collection/{uid}/favourite_collection/{docId}.
         */
        private void addFavourite() {
            new DataProvider(true).addFavorite(items.get(position).getId(), items.get(position).getRendering(), "NoImage", "ld_word", ldWordTitle, "language_view", 0);
            String userId = getUserId(firebaseAuth, currentUser);
            if (userId != null) {
                if (firestore == null) {
                    firestore = FirebaseFirestore.getInstance();
                }
                String appUserId = "app_id_840_" + userId;
                // For a word with id 42 this gives "ld_word_42". removeFavourite builds the same
                // id, so adding and removing address the same document.
                String docId = "ld_word".toLowerCase() + "_" + items.get(position).getId();
                // The remote copy lowercases the rendering, while the local entry stores it as
                // given.
                FavouriteEntry favouriteItem = new FavouriteEntry(items.get(position).getId(), items.get(position).getRendering().toLowerCase(), "ld_word".toLowerCase(), "NoImage", "840", "Carcassonne");
                Map<String, Object> docData = favouriteItem.toMap();
                firestore.collection("user_contribution").document(language).collection("user_collection").document(userId).collection("favourite_collection").document(docId).set(docData)
                        .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The local entry is marked synced only after the remote write
                                // succeeds; a failure is only logged.
                                if (task.isSuccessful()) {
                                    favouriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.edubank_red));
                                    new DataProvider(true).markFavoriteSynced(items.get(position).getId(), "ld_word");
                                    Log.d("Firestore", "Added in edubank");
                                }
                            }
                        }).addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("FireStore", "Error adding in eduBank", e);
                    }
                });
            }
        }

        /**
         * Deletes the same remote document that addFavourite writes. The local delete is done by
         * onClick before this is called.
         */
        private void removeFavourite() {
            String userId = getUserId(firebaseAuth, currentUser);
            if (userId != null) {
                String appUserId = "app_id_840_" + userId;

                if (firestore == null) {
                    firestore = FirebaseFirestore.getInstance();
                }
                String docId = "ld_word".toLowerCase() + "_" + items.get(position).getId();
                firestore.collection("user_contribution").document(language).collection("user_collection").document(userId).collection("favourite_collection").document(docId).delete()
                        .addOnSuccessListener(activity, new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                favouriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.edubank_grsy));
                                Log.d("Firestore", "DocumentSnapshot successfully deleted!");
                            }
                        })
                        .addOnFailureListener(activity, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.w("Firestore", "Error deleting document", e);

                            }
                        });
            }
        }

        @Override
        public void onClick(View v) {


            // The item's favourite flag decides the direction. Removal deletes the local entity,
            // clears the flag, deletes the remote copy if a user is signed in, then updates the
            // icon and shows a snackbar.
            if (items.get(position).isFavourite()) {
                new DataProvider(true).deleteFavoriteEntity(items.get(position).getId(), "ld_word");
                items.get(position).setFavourite(false);
                if ((FirebaseAuth.getInstance().getCurrentUser() != null)) {
                    removeFavourite();
                }
                favouriteButton.setImageResource(R.drawable.edubank_grsy);
                Snackbar.make(v, R.string.successfully_removed_from_favourites, Snackbar.LENGTH_LONG).show();
            } else {
                // For a signed-in user, addFavourite saves both locally and remotely. Without a
                // user the word is saved only locally, and the login dialog is offered.
                if ((FirebaseAuth.getInstance().getCurrentUser() != null)) {
                    addFavourite();
                } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    if (!prefs.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                        showLoginDialog(null, true, null, null, true, true);
                        // The flag is saved right after the dialog is shown, so it appears at most
                        // once whatever the user chooses.
                        prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                    }
                    new DataProvider(true).addFavorite(items.get(position).getId(), items.get(position).getRendering(), "NoImage", "ld_word", ldWordTitle, "language_view", 0);
                }
                // The model and the icon update immediately, before any remote write completes.
                items.get(position).setFavourite(true);
                favouriteButton.setImageResource(R.drawable.edubank_red);
                Snackbar.make(v, R.string.successfully_added_to_favourites, Snackbar.LENGTH_LONG).show();
                // The counter goes up on every add. Example: after five earlier adds, count
                // becomes 6. If more than 86,400,000 ms (one day) have passed since the stored
                // launch date, the counter resets to 0. A missing launch date reads as 0, so the
                // time test then always passes.
                int count = prefs.getInt("appirater_fav_count", 0) + 1;
                prefsEditor.putInt("appirater_fav_count", count);
                long launchDate = prefs.getLong("appirater_launch_date", 0);
                // Reset the counter after enough favourites, at least a day after launch
                if (count >= 6 && System.currentTimeMillis() >= launchDate + (1000 * 60 * 60 * 24)) {
                    prefsEditor.putInt("appirater_fav_count", 0);
                }
                // A single apply writes both the incremented counter and any reset.
                prefsEditor.apply();
            }
        }

        /**
         * The user is read twice: the second read runs only if the first returned null.
         */
        private FavouriteListener(ImageView favouriteButton, int position) {
            this.currentUser = firebaseAuth.getCurrentUser();
            this.favouriteButton = favouriteButton;
            this.position = position;
            if (this.currentUser == null) {
                this.currentUser = firebaseAuth.getCurrentUser();
            }
            this.language = "language";
        }

    }

}
