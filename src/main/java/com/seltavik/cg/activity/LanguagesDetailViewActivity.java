/*
 * Shows the word list for one category, or for the user's favorites, in the chosen base language,
 * with a rewarded video ad that unlocks all words for one hour. onCreate reads the intent extras
 * and "myPref" preferences, builds the header labels from stored translations with English
 * fallbacks, creates the rewarded ad instance and then calls refreshRewardState.
 * refreshRewardState reads the stored unlock time, shows or hides the reward controls, loads the
 * words and rebuilds the adapter with the current unlock flag. The ad listener callbacks share
 * rewardedAdLoaded, showAdWhenLoaded and adLoadFailures, and onRewarded stores a new unlock time
 * and runs refreshRewardState again so the list redraws unlocked.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import app.ui.adapter.LanguageWordAdapter;
import app.data.AppHelper;
import app.data.DataProvider;
import app.model.Entity;
import app.model.FactGif;
import app.model.FactRecord;
import app.model.Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LanguagesDetailViewActivity extends BaseActivity implements RewardedVideoAdListener {


    /**
     * Request code checked in onActivityResult: RESULT_OK calls saveLoginAndSync(true, true), and
     * any other result clears loginInProgress.
     */
    private static final int YOUTUBE_INTENT_ID=990;
    /**
     * Request code for which onActivityResult replays the reward button animation.
     */
    private static final int VIDEO_AD_REQUEST = 750;

    /**
     * Read from the "catName" extra; used for the word query, the title fallback and analytics.
     */
    private String categoryName;
    private String translatedCatName;
    /**
     * Read from the "base_lang_selected" preference, default "none"; selects fonts, title styling
     * and the language for word and translation lookups.
     */
    private String baseLang;

    private Bundle extras3;
    private SharedPreferences prefs7;

    private RecyclerView wordsList;
    private RecyclerView.LayoutManager layoutManager;
    private List<Word> words;
    private LanguageWordAdapter adapter;

    private TextView imageHeader;
    private TextView wordHeader;
    private TextView renderingHeader;
    private TextView phoneticHeader;
    private TextView audioHeader;
    private TextView rewardText;

    private Button rewardButton;

    private String laterLabel;
    private String downloadLabel;
    private String noLabel;
    private String audioDownloadMessage;
    private String audioDownloadAgainMessage;
    private String audioPackMessage;
    private String videoOnItsWayMessage;
    private String videoNotLoadedMessage;
    private String imageLabel;
    private String wordLabel;
    private String renderingLabel;
    private String phoneticLabel;
    private String audioLabel;
    private String watchVideoMessage;

    /**
     * Read from "is_premium_ad"; when true the fact counter is neither advanced nor used to load a
     * fact.
     */
    private boolean isPremiumAd=false;
    private String tableName;
    /**
     * Counts consecutive failed ad loads; onRewardedVideoStarted resets it, and so does the
     * give-up branch when a user was waiting.
     */
    private int adLoadFailures=0;

    /**
     * Set when the user taps for a video before one is loaded, so onRewardedVideoAdLoaded shows it
     * as soon as it arrives.
     */
    private boolean showAdWhenLoaded;
    /**
     * True once a reward is earned or the stored unlock time is under an hour old; handed to the
     * adapter when it is built. This class only ever sets it to true.
     */
    private boolean videoUnlocked;
    /**
     * From the "fromfavorites" extra; favorites mode hides the reward controls and loads words by
     * favorite set ids instead of by category.
     */
    private boolean fromFavorites;
    private Typeface customTypeface;

    /**
     * Keys passed to getTranslations; the map it returns is kept in messages and read once per
     * label in onCreate.
     */
    private ArrayList<String> messageKeys=new ArrayList<String>();
    private HashMap<String, String> messages=new HashMap<String, String>();

    RelativeLayout factLayout;
    ImageView factImage;

    private Toolbar toolbar11;
    private ImageView downloadAudioButton;

    private ProgressDialog progressDialog3;
    private RelativeLayout rewardLayout;


    /**
     * Passes ExpandAnimation the button's current size and a size 15 wider and 5 taller. A repeat
     * count of 3 means the 1600 ms animation plays four times in all.
     */
    private void animateRewardButton(){

        Animation animation= new ExpandAnimation(rewardButton,rewardButton.getWidth(),rewardButton.getHeight(),rewardButton.getWidth()+15,rewardButton.getHeight()+5);

        animation.setDuration(1600);

        animation.setRepeatCount(3);

        rewardButton.startAnimation(animation);

    }


    /**
     * Recomputes the unlock state, then rebuilds everything that depends on it. It is called at
     * the end of onCreate and again from onVideoUnlocked, so the listeners and the adapter are
     * replaced on each call.
     */
    private void refreshRewardState(){

        long currentTimeVideo=System.currentTimeMillis();

        DataProvider db3 = new DataProvider(true);

        // The unlock time is stored per tableName as a millisecond string; null means no video was
        // ever watched for this table.
        String videoDate= db3.getRewardedVideoDate(tableName);
        System.out.println("Current time video: "+currentTimeVideo+":"+videoDate);
        if (videoDate!=null){
            //Check if unlock in last hour
            if (currentTimeVideo<=(Long.parseLong(videoDate)+(60*60*1000))){

                videoUnlocked=true;
            }}

        boolean loadAd=false;
        //Check if video unlocked or premium then hide rewardbutton else show it
        if (!fromFavorites && !videoUnlocked &&!prefs7.getBoolean("is_premium_all",false) && !prefs7.getBoolean("is_premium_language", false)) {
            rewardLayout.setVisibility(View.VISIBLE);
            rewardButton.setVisibility(View.VISIBLE);
            rewardText.setVisibility(View.VISIBLE);
            loadAd=true;

        }
        else
        {
            rewardLayout.setVisibility(View.GONE);
            rewardButton.setVisibility(View.GONE);
            rewardText.setVisibility(View.GONE);
            loadAd=false;
        }



        // Picks up an ad the SDK already holds, for example one loaded before this activity was
        // created, so no second load is requested.
        if(rewardedVideoAdSecondary!=null && rewardedVideoAdSecondary.isLoaded()){
            rewardedAdLoaded=true;
        }

        if(loadAd && !rewardedAdLoaded)
            loadRewardedAd();


        rewardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Tapping the prompt text behaves the same as tapping the button.
               rewardButton.performClick();
            }
        });

        rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Show the rewarded ad only when the network is available
                if(AppHelper.checkNetworkWithToast(LanguagesDetailViewActivity.this, Boolean.TRUE, null))
                    showRewardedAd();


            }
        });

        //Get favorites saved for this table
        ArrayList<Entity> favoritesList = new DataProvider(true).getFavoritesByTable(tableName);
        // Collects the set id of every favorite saved for this table; the list is used in both
        // modes.
        ArrayList<Integer> setIdList = new ArrayList<Integer>();
        for (int i = 0; i < favoritesList.size(); i++) {
            Entity w = favoritesList.get(i);
            setIdList.add(w.getSetId());
        }
        // Turns the list into a comma-separated id string: [3, 7] prints as "[3, 7]" and becomes "
        // 3, 7 ". An empty list gives two spaces.
        String Ids = setIdList.toString().replace('[',' ').replace(']',' ');


        if(fromFavorites) {

            showLanguageMenu=false;

            words = DataProvider.getInstance().getWordsBySetIds(baseLang, Ids);

        }
        else{
            showLanguageMenu=true;
            //Choose Words
            words = DataProvider.getInstance().getWordsByCategory(categoryName, baseLang, setIdList);
        }



        // A one-column grid. A new adapter is built on every call so that a change in
        // videoUnlocked redraws each row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        layoutManager = gridLayoutManager;
        wordsList.setLayoutManager(layoutManager);
        adapter = new LanguageWordAdapter(this, words, categoryName, baseLang, videoUnlocked);
        wordsList.setAdapter(adapter);

        // Counts how often the audio pack offer was shown, kept in "audio_pack_download_count".
        int downloadCount = prefs7.getInt("audio_pack_download_count", 0);

        // Offer the audio pack download once
        if (!prefs7.getBoolean("audio_pack_downloaded", false) && downloadCount<1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    AppHelper.showDownloadDialog(LanguagesDetailViewActivity.this, "french", audioPackMessage, downloadLabel, laterLabel);
                }
            }, 200);

            prefsEditor.putInt("audio_pack_download_count", (downloadCount + 1)).apply();

        }

    }

    /**
     * Runs a FactLoaderTask bound to this activity; onCreate calls it only when the fact counter
     * has reached its interval.
     */
    private void loadFactAsync(){

        new FactLoaderTask(this).execute();


    }

    /**
     * Copies the fact's id, name and package name into a FactRecord, disables that id, then
     * records it as used. A null fact does nothing, and any exception is printed and swallowed so
     * the page keeps running.
     */
    final void markFactUsed(FactGif fact){
        //Mark fact used and change last fact gif used
        try {

            if(fact!=null)
            {   FactRecord factRecord=new FactRecord();
                factRecord.setId(fact.getId());
                factRecord.setName(fact.getName());
                factRecord.setPackageName(fact.getPackageName());

                new DataProvider(true).disableCrossApp(factRecord.getId());
                new DataProvider(true).insertCrossAppUsed(factRecord);
                System.out.println("Fact gif used & updated db for:" + factRecord.getName());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the current time as the unlock time for tableName before refreshing, because
     * refreshRewardState reads the unlock state back from storage and rebuilds the adapter with
     * it.
     */
    private void onVideoUnlocked(){

        videoUnlocked=true;
        //Save video date
        DataProvider db3 = new DataProvider(true);
        db3.updateRewardedVideoDate(tableName,""+System.currentTimeMillis());

        refreshRewardState();

    }


    /**
     * Does nothing while an ad is marked loaded. The outcome arrives later in
     * onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad.
     */
    public void loadRewardedAd() {

        if (!rewardedAdLoaded) {

            AdRequest adRequest = new AdRequest.Builder().build();
            rewardedVideoAdSecondary.loadAd(getString(R.string.adMobVideoId),
                    adRequest);
        }
    }

    /**
     * The progress dialog opens first in both paths. A loaded ad is shown at once; otherwise a
     * load is requested and showAdWhenLoaded makes the load callback show it. The dialog is
     * dismissed when the video starts, when the ad closes, or when loading gives up.
     */
    public void showRewardedAd() {

        progressDialog3.setMessage(videoOnItsWayMessage);
        progressDialog3.show();

        if (rewardedAdLoaded) {
            if (rewardedVideoAdSecondary != null) {
                showAdWhenLoaded = false;

                try {
                    rewardedVideoAdSecondary.show();
                }catch(Exception e){
                    e.printStackTrace();
                }
                return;

            }
        }

        loadRewardedAd();
        showAdWhenLoaded = true;
        System.out.println("adMob: ad not loaded");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two request codes declared above are handled; other results only reach the
        // superclass.
        switch (requestCode){
            case VIDEO_AD_REQUEST:
                animateRewardButton();
                break;
            case YOUTUBE_INTENT_ID:{

                if(resultCode==RESULT_OK){

                    saveLoginAndSync(true, true);

                }else{

                    loginInProgress=false;
                }

            }
        }

    }


    /**
     * Fires when the user earns the reward, which unlocks the words and saves the time.
     */
    @Override
    public void onRewarded(RewardItem reward) {

        onVideoUnlocked();

    }

    /**
     * Sets flyerEnabled to the opposite of the "stop_flyer" preference, clears the loaded flag
     * because a shown ad cannot be reused, closes the dialog and preloads the next ad.
     */
    @Override
    public void onRewardedVideoAdClosed() {

        if(sharedPreferences.getBoolean("stop_flyer",false))
            flyerEnabled=false;
        else
            flyerEnabled=true;

        rewardedAdLoaded=false;
        System.out.println("adMob: onRewardedVideoAdClosed");

        if (progressDialog3 != null) {
            progressDialog3.dismiss();
        }
        loadRewardedAd();
    }

    /**
     * Retries right away up to five failures. With the counter at 5, a sixth failure makes it 6,
     * so loading stops: the dialog closes and, if the user was waiting, a toast appears and the
     * counter resets to 0. Without a waiting user the counter stays above 5, so later failures do
     * not retry.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int arg0) {

        System.out.println("adMob: onRewardedVideoAdFailedToLoad");
        rewardedAdLoaded = false;
        adLoadFailures=adLoadFailures+1;
        if(adLoadFailures<=5)
            loadRewardedAd();
        else{

            if(sharedPreferences.getBoolean("stop_flyer",false))
                flyerEnabled=false;
            else
                flyerEnabled=true;

            if (progressDialog3 != null) {
                progressDialog3.dismiss();
            }

            if(showAdWhenLoaded) {
                adLoadFailures=0;
                AppHelper.showStyledToast(LanguagesDetailViewActivity.this, videoNotLoadedMessage,
                        Toast.LENGTH_LONG);
            }

        }
    }

    /**
     * The ad took the user out of the app, so it is treated as used.
     */
    @Override
    public void onRewardedVideoAdLeftApplication() {
        System.out.println("adMob: onRewardedVideoAdLeftApplication");
        rewardedAdLoaded = false;
    }

    /**
     * Marks the ad ready and shows it at once if the user asked earlier; an exception from show is
     * printed and the pending request is still cleared.
     */
    @Override
    public void onRewardedVideoAdLoaded() {

        System.out.println("adMob: onRewardedVideoAdLoaded - " + rewardedVideoAdSecondary.isLoaded());
        rewardedAdLoaded = true;
        if (showAdWhenLoaded) {
            try {
                rewardedVideoAdSecondary.show();
            }catch(Exception e){
                e.printStackTrace();
            }
            showAdWhenLoaded = false;
        }
    }

    /**
     * An opened ad is spent, so the next tap must load a new one.
     */
    @Override
    public void onRewardedVideoAdOpened() {
        rewardedAdLoaded = false;
        System.out.println("adMob: onRewardedVideoAdOpened");

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Playback began, so the failure count starts over and the "video on its way" dialog is no
     * longer needed.
     */
    @Override
    public void onRewardedVideoStarted() {
        flyerEnabled=false;
        rewardedAdLoaded = false;
        adLoadFailures=0;
        System.out.println("adMob: onRewardedVideoStarted");

        if (progressDialog3 != null) {
            progressDialog3.dismiss();
        }

    }

    /**
     * Sets up the views, labels, fonts and ad instance, and finishes with refreshRewardState. That
     * call has to come last because it needs prefs7, prefsEditor, tableName, fromFavorites, the
     * reward views and the rewarded ad instance, all set earlier here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_detail_activity);

        drawerToggleEnabled=false;
        /* Declare toolbar and its functionality */
        toolbar11 =  findViewById(R.id.custom_toolbar);
        setupToolbar(true,toolbar11);

        toolbar11.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Setup Ads
        loadBannerAd();

        // The editor is used later by the fact counter and by the audio pack offer in
        // refreshRewardState.
        prefs7 = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor=prefs7.edit();

        isPremiumAd=prefs7.getBoolean("is_premium_ad",false);

        // Data passed from the calling activity
        extras3 = getIntent().getExtras();
        showLanguageMenu=true;
        flyerEnabled=false;

        // Assumes the intent carries extras; a null bundle would throw here.
        categoryName = extras3.getString("catName");
        tableName = extras3.getString("table_name");

        // Get base language key
        baseLang = prefs7.getString("base_lang_selected", "none");

        // On API 22 and below, Punjabi gets bulara_5 and four other scripts get shruti. In every
        // other case customTypeface stays null, and setTypeface(null) leaves the default font.
        if(baseLang.equalsIgnoreCase("punjabi") && Build.VERSION.SDK_INT <= 22){

            customTypeface=Typeface.createFromAsset(getAssets(), "fonts/bulara_5.ttf");
        }
        else if((baseLang.equalsIgnoreCase("gujarati")||baseLang.equalsIgnoreCase("telugu")||baseLang.equalsIgnoreCase("malayalam")||baseLang.equalsIgnoreCase("tamil")) && Build.VERSION.SDK_INT <= 22){

            customTypeface=Typeface.createFromAsset(getAssets(), "fonts/shruti.ttf");
        }
        // May return null, in which case the title falls back to the capitalized raw category
        // name.
        translatedCatName=DataProvider.getInstance().getWordCategoryTranslation(baseLang, categoryName);

        extras=extras3;
        fromFavorites=extras.getBoolean("fromfavorites", false);

        if(fromFavorites){

            setToolbarTitleWithFont("Edubank");
        }
        else {
            if (translatedCatName != null) {

                // For these languages the translated title is used as stored; for others it is
                // capitalized word by word.
                if(baseLang.equalsIgnoreCase("punjabi")||baseLang.equalsIgnoreCase("gujarati")||baseLang.equalsIgnoreCase("telugu")||baseLang.equalsIgnoreCase("malayalam")||baseLang.equalsIgnoreCase("tamil")||baseLang.equalsIgnoreCase("arabic"))
                    setToolbarTitleWithFont(translatedCatName);
                else
                    setToolbarTitleWithFont(AppHelper.capitalizeWords(translatedCatName));
            } else {
                setToolbarTitleWithFont(AppHelper.capitalizeWords(categoryName));
            }
        }

        wordsList = (RecyclerView) findViewById(R.id.lstView_Detail);
        wordsList.setHasFixedSize(true);

        imageHeader = (TextView) findViewById(R.id.txtImage);
        wordHeader = (TextView) findViewById(R.id.txtWord);
        renderingHeader = (TextView) findViewById(R.id.txtRendering);
        phoneticHeader = (TextView) findViewById(R.id.txtPhonetic);
        audioHeader = (TextView) findViewById(R.id.txtAudio);
        downloadAudioButton=(ImageView)findViewById(R.id.download_audio);


        factLayout=(RelativeLayout)findViewById (R.id.fact_layout);
        factLayout.setVisibility(View.GONE);
        factImage=(ImageView)findViewById(R.id.fact_image);

        rewardText = (TextView) findViewById(R.id.rewardedTxt);

        rewardButton = (Button) findViewById(R.id.rewardedButton);

        progressDialog3 = new ProgressDialog(
                this, 3);

        rewardLayout=(RelativeLayout)findViewById(R.id.rewardedLayout);

        messageKeys.add("msg_download_lang");
        messageKeys.add("msg_later_lang");
        messageKeys.add("msg_no_lang");
        messageKeys.add("msg_audiodownload_lang");
        messageKeys.add("msg_audiodownloadagain_lang");
        messageKeys.add("msg_audiopack_lang");
        messageKeys.add("msg_videoonitsway_lang");
        messageKeys.add("msg_videonotloaded_lang");
        messageKeys.add("msg_image_lang");
        messageKeys.add("msg_word_lang");
        messageKeys.add("msg_rendering_lang");
        messageKeys.add("msg_phonetic_lang");
        messageKeys.add("msg_audio_lang");
        messageKeys.add("msg_watchvideounlock_lang");

        messages=new DataProvider(true).getTranslations(messageKeys);

        // Same pattern for every label below: a non-null translation for the key is used; a
        // missing or null value falls back to a string resource or an English literal.
        if(messages.containsValue(messages.get("msg_later_lang"))){

            if(messages.get("msg_later_lang")!=null)
                laterLabel=messages.get("msg_later_lang");
            else
                laterLabel=getResources().getString(R.string.later);
        }
        else
            laterLabel=getResources().getString(R.string.later);

        if(messages.containsValue(messages.get("msg_download_lang"))){

            if(messages.get("msg_download_lang")!=null)
                downloadLabel=messages.get("msg_download_lang");
            else
                downloadLabel=getResources().getString(R.string.download);
        }
        else
            downloadLabel=getResources().getString(R.string.download);

        if(messages.containsValue(messages.get("msg_no_lang"))){

            if(messages.get("msg_no_lang")!=null)
                noLabel=messages.get("msg_no_lang");
            else
                noLabel=getResources().getString(R.string.no);
        }
        else
            noLabel=getResources().getString(R.string.no);

        if(messages.containsValue(messages.get("msg_audiodownload_lang"))){

            if(messages.get("msg_audiodownload_lang")!=null)
                audioDownloadMessage=messages.get("msg_audiodownload_lang");
            else
                audioDownloadMessage="Download the audio pack for a refined experience!";
        }
        else
            audioDownloadMessage="Download the audio pack for a refined experience!";

        if(messages.containsValue(messages.get("msg_audiodownloadagain_lang"))){

            if(messages.get("msg_audiodownloadagain_lang")!=null)
                audioDownloadAgainMessage=messages.get("msg_audiodownloadagain_lang");
            else
                audioDownloadAgainMessage="You have already downloaded the audio! Would you like to download again?";
        }
        else
            audioDownloadAgainMessage="You have already downloaded the audio! Would you like to download again?";

        if(messages.containsValue(messages.get("msg_audiopack_lang"))){

            if(messages.get("msg_audiopack_lang")!=null)
                audioPackMessage=messages.get("msg_audiopack_lang");
            else
                audioPackMessage="Download the audio pack for a refined experience!";
        }
        else
            audioPackMessage="Download the audio pack for a refined experience!";

        if(messages.containsValue(messages.get("msg_videoonitsway_lang"))){

            if(messages.get("msg_videoonitsway_lang")!=null)
                videoOnItsWayMessage=messages.get("msg_videoonitsway_lang");
            else
                videoOnItsWayMessage="Video on it's way.";
        }
        else
            videoOnItsWayMessage="Video on it's way.";

        if(messages.containsValue(messages.get("msg_videonotloaded_lang"))){

            if(messages.get("msg_videonotloaded_lang")!=null)
                videoNotLoadedMessage=messages.get("msg_videonotloaded_lang");
            else
                videoNotLoadedMessage="Ow! Video not loaded. Try again later.";
        }
        else
            videoNotLoadedMessage="Ow! Video not loaded. Try again later.";

        if(messages.containsValue(messages.get("msg_image_lang"))){

            if(messages.get("msg_image_lang")!=null)
                imageLabel=messages.get("msg_image_lang");
            else
                imageLabel="Image";
        }
        else
            imageLabel="Image";

        if(messages.containsValue(messages.get("msg_word_lang"))){

            if(messages.get("msg_word_lang")!=null)
                wordLabel=messages.get("msg_word_lang");
            else
                wordLabel="Word";
        }
        else
            wordLabel="Word";

        if(messages.containsValue(messages.get("msg_rendering_lang"))){

            if(messages.get("msg_rendering_lang")!=null)
                renderingLabel=messages.get("msg_rendering_lang");
            else
                renderingLabel="Rendering";
        }
        else
            renderingLabel="Rendering";

        if(messages.containsValue(messages.get("msg_phonetic_lang"))){

            if(messages.get("msg_phonetic_lang")!=null)
                phoneticLabel=messages.get("msg_phonetic_lang");
            else
                phoneticLabel="Phonetic";
        }
        else
            phoneticLabel="Phonetic";

        if(messages.containsValue(messages.get("msg_audio_lang"))){

            if(messages.get("msg_audio_lang")!=null)
                audioLabel=messages.get("msg_audio_lang");
            else
                audioLabel="Audio";
        }
        else
            audioLabel="Audio";

        if(messages.containsValue(messages.get("msg_watchvideounlock_lang"))){

            if(messages.get("msg_watchvideounlock_lang")!=null)
                watchVideoMessage=messages.get("msg_watchvideounlock_lang");
            else
                watchVideoMessage="Watch video to unlock all words for an hour!";
        }
        else
            watchVideoMessage="Watch video to unlock all words for an hour!";

        // Applied even when customTypeface is null, which keeps the default font.
        imageHeader.setTypeface(customTypeface);
        wordHeader.setTypeface(customTypeface);
        renderingHeader.setTypeface(customTypeface);
        phoneticHeader.setTypeface(customTypeface);
        audioHeader.setTypeface(customTypeface);
        rewardText.setTypeface(customTypeface);


        imageHeader.setText(imageLabel);
        wordHeader.setText(wordLabel);
        renderingHeader.setText(renderingLabel);
        phoneticHeader.setText(phoneticLabel);
        audioHeader.setText(audioLabel);
        rewardText.setText(watchVideoMessage);


        // These scripts, which use a bundled font on API 22 and below, get a smaller prompt of 11
        // sp.
        if((baseLang.equalsIgnoreCase("punjabi")&& Build.VERSION.SDK_INT <= 22) || (baseLang.equalsIgnoreCase("gujarati") && Build.VERSION.SDK_INT <= 22) || (baseLang.equalsIgnoreCase("telugu") && Build.VERSION.SDK_INT <= 22) || (baseLang.equalsIgnoreCase("malayalam") && Build.VERSION.SDK_INT <= 22) || (baseLang.equalsIgnoreCase("tamil") && Build.VERSION.SDK_INT <= 22))
            rewardText.setTextSize(11);

        // Non-premium users see a fact every few openings. If factInterval were 3, the counter
        // would go 0, 1, 2, 3 over four openings, and the fifth would load a fact and reset it to
        // 0.
        if(!isPremiumAd) {
            if (prefs7.getInt("sp_app_fact_counter", 0) < BaseActivity.factInterval) {
                System.out.println("Fact interval below");
                prefsEditor.putInt("sp_app_fact_counter", (prefs7.getInt("sp_app_fact_counter", 0) + 1)).apply();

            } else {
                if (factLayout != null) {
                    loadFactAsync();

                    prefsEditor.putInt("sp_app_fact_counter", 0).apply();
                }
            }
        }
        // The message depends on whether the pack is already marked downloaded; the second dialog
        // offers "no" instead of "later".
        downloadAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!prefs7.getBoolean("audio_pack_downloaded",false)) {

                    AppHelper.showDownloadDialog(LanguagesDetailViewActivity.this, "french",audioDownloadMessage,downloadLabel,laterLabel);

                }
                else{

                    AppHelper.showDownloadDialog(LanguagesDetailViewActivity.this, "french",audioDownloadAgainMessage,downloadLabel,noLabel);

                }
            }
        });
        wordHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the translation direction, base language to French; the other column
                // headers reuse this toast.
                AppHelper.showStyledToast(LanguagesDetailViewActivity.this,AppHelper.capitalizeWords(baseLang)+" --> "+AppHelper.capitalizeWords("french"), Toast.LENGTH_SHORT);

            }
        });

        renderingHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordHeader.performClick();
            }
        });

        phoneticHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordHeader.performClick();
            }
        });

        audioHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordHeader.performClick();
            }
        });


        // Creates the shared rewarded ad instance and registers this activity as its listener only
        // when no ad is marked loaded.
        if(!rewardedAdLoaded) {
            rewardedVideoAdSecondary=MobileAds.getRewardedVideoAdInstance(this);
            rewardedVideoAdSecondary.setRewardedVideoAdListener(this);
        }

        refreshRewardState();

    }

    @Override
    protected void onPause(){
        super.onPause();
        // The adapter exists once onCreate has run refreshRewardState; this tells it audio is no
        // longer playing when the page leaves the foreground.
        adapter.setAudioPlaying(false);

    }

    @Override
    protected void onResume() {

        super.onResume();

    }



    @Override
    protected void onStart() {
        super.onStart();

        try {

            // Analytics start and item logging; failures are printed and ignored so they cannot
            // block the page.
            AppHelper.getInstance(LanguagesDetailViewActivity.this).onAppStart(getApplicationContext());
            AppHelper.getInstance(LanguagesDetailViewActivity.this).logSelectItem("Language Detail Page", categoryName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {

        try {
            // Tracks the page and stops analytics before super.onStop, with any exception
            // swallowed.
            AppHelper.getInstance(LanguagesDetailViewActivity.this).trackAction("Language Detail Page");
            AppHelper.getInstance(LanguagesDetailViewActivity.this).onAppStop(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }


        super.onStop();
    }


}
