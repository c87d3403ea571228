/*
 * Shows a grid of word categories for the selected base language and sends each tap either to a
 * detail screen or, for the appended "contribute" tile, to a contribution screen started for a
 * result. onCreate reads preferences, picks a typeface for some base languages, resolves the
 * dialog labels from translations with resource fallbacks, derives the column count from the
 * display rotation and calls configureColumns, which sizes the columns and then calls
 * populateGrid. The "detailInterstitial" preference counts category opens. Once it reaches 5 for a
 * non-premium user, a tap shows an interstitial ad first. When the ad closes, its listener resumes
 * navigation through showCloseDialogAndOpen.
 */
package com.seltavik.cg.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.utils.FastScroller;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import app.ui.adapter.EntityCardAdapter;
import app.ui.adapter.EntityCardAdapter2;
import app.listener.DismissListener;
import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DataProvider;
import app.contribute.ImagePackDownloadFragment;
import app.model.Entity;
import app.model.InAppPackage;

import java.util.ArrayList;
import java.util.HashMap;

public class LanguagesGridViewActivity extends BaseActivity {


    /**
     * In-memory copy of the "detailInterstitial" preference; every increment rereads the
     * preference first, so the stored value decides when the next ad is due.
     */
    private int interstitialCount;
    private RecyclerView gridView;
    private RecyclerView.Adapter gridAdapter;
    private ArrayList<Entity> categories;
    /**
     * Equals screenWidth, because applyDimension with COMPLEX_UNIT_PX returns its input unchanged
     * (1080 stays 1080).
     */
    private int screenWidthPx;
    /**
     * Integer share of the screen width per column, handed to the adapter for card sizing.
     */
    private int columnWidth;
    private int screenWidth;
    /**
     * R.integer.spanCount in landscape and one less in portrait; with a resource value of 4 and a
     * 1080 px portrait width this gives 3 columns of 360 px.
     */
    private int spanCount;

    private android.content.SharedPreferences prefs;
    private Toolbar toolbar;
    private Bundle extras;
    /**
     * Read from "is_premium_ad" in onCreate; when true, no interstitial object is fetched and no
     * ad listener is attached.
     */
    private boolean premiumUser = false;
    private FastScroller fastScroller;
    /**
     * Indexed in step with categories, except for the contribute tile that populateGrid appends
     * only to categories; that tile takes the contribution branch and never reads this list.
     */
    private ArrayList<Entity> localizedCategories;
    private String laterLabel;
    private String yesLabel;
    private String removeAdsMessage;
    private InterstitialAd interstitialAd;
    /**
     * Blocks new taps while the press animation runs; cleared when the animation ends and again in
     * onResume, so returning from another screen always leaves taps enabled.
     */
    private boolean animating = false;
    /**
     * Kept because showCloseDialogAndOpen runs later from the ad's close callback, which carries
     * no position.
     */
    private int selectedPosition = 0;
    private EntityCardAdapter.OnItemClickListener itemClickListener;
    private HashMap<String, String> stringMap = new HashMap<>();
    private ArrayList<String> stringKeys = new ArrayList<>();
    private RecyclerView.LayoutManager gridLayoutManager;
    private Typeface typeface = null;
    /**
     * Turns the inherited flyerEnabled flag back on when the in-app dialog from showInAppDialog is
     * dismissed, since showing that dialog turns it off.
     */
    DismissListener dialogCloseListener = new DismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            flyerEnabled = true;
        }
    };

    /**
     * Rebuilds the adapter from fresh category lists. It needs prefs, gridView, columnWidth and
     * spanCount to be set already, which configureColumns ensures before calling it.
     */
    private void populateGrid() {
         /* Populate grid */
        categories = DataProvider.getInstance().getWordCategories();
        // The localized lookup passes null when no base language is stored, while the adapter
        // below falls back to "english".
        localizedCategories = DataProvider.getInstance().getWordCategoryEntities(prefs.getString("base_lang_selected", null));
       itemClickListener = new EntityCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                // Taps that arrive during the 400 ms press animation are ignored.
                if(!animating) {
                    selectedPosition = position;
                    animating = true;

                    // The counter is read at tap time, and the branch taken after the animation
                    // depends on this value.
                    interstitialCount = prefs.getInt("detailInterstitial", 0);

                    // Scales the card 1 to 0.9 and back as press feedback, and navigation waits
                    // for onAnimationEnd.
                    ObjectAnimator orX = ObjectAnimator.ofFloat(v, View.SCALE_X, 1.0f, 0.9f, 1f);
                    ObjectAnimator orY = ObjectAnimator.ofFloat(v, View.SCALE_Y, 1.0f, 0.9f, 1f);

                    AnimatorSet anim = new AnimatorSet();
                    anim.playTogether(orX, orY);
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                           animating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animating = false;

                            // With the device online, a non-premium user and a counter of 5 or
                            // more, the ad path takes over. Otherwise the item opens at once and
                            // the counter goes up by one, for example from 3 to 4.
                            if (AppHelper.isNetworkAvailable(LanguagesGridViewActivity.this) && premiumUser == false && interstitialCount >= 5) {
                                showInterstitialThenOpen(position);
                                animating = false;

                            } else {
                                // Matching the name "contribute" ignoring case marks the tile
                                // appended in populateGrid.
                                if (categories.get(position).getName().equalsIgnoreCase("contribute")) {
                                    Intent onClickContributionIntent = new Intent(LanguagesGridViewActivity.this,ContributionActivity.class);
                                    onClickContributionIntent.putExtra("table_name", "ld_word");
                                    onClickContributionIntent.putExtra("detail_view_type", "ld_word");
                                    // The contribution screen is started with request code 7150,
                                    // and every branch in this class uses the same code.
                                    startActivityForResult(onClickContributionIntent, 7150);
                                } else {
                                    Intent onClickIntent = new Intent(LanguagesGridViewActivity.this, LanguagesDetailViewActivity.class);
                                    onClickIntent.putExtra("catName", categories.get(position).getName());
                                    // If the localized name cannot be read, the failure is logged
                                    // and the detail screen still opens without
                                    // "localizedCatName".
                                    try {
                                        onClickIntent.putExtra("localizedCatName", localizedCategories.get(position).getName());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    onClickIntent.putExtra("table_name", "ld_word");

                                    startActivity(onClickIntent);
                                }

                                /* Increase interstitial count */
                                interstitialCount = prefs.getInt("detailInterstitial", 0);
                                android.content.SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("detailInterstitial", ++interstitialCount);
                                editor.apply();
                            }


                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    anim.setDuration(400);
                    anim.setInterpolator(new AccelerateInterpolator(1.0f));
                    anim.start();


                }
            }
        };


        // The fast scroller is bound to the grid and the category list before the contribute tile
        // is added.
        fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        fastScroller.attachRecyclerView(gridView, categories);
        // Appended last, so the contribute tile always takes the final grid position.
        categories.add(new Entity("contribute", "contribution.png"));
        String baseLangSelected = prefs.getString("base_lang_selected", "english");
        gridAdapter = new EntityCardAdapter2(categories, baseLangSelected, this, itemClickListener,columnWidth,spanCount);

        gridView.setAdapter(gridAdapter);



    }

    /**
     * Runs after an interstitial closes: it may offer the remove-ads prompt, then always bumps the
     * counter; without the prompt it opens the chosen item, with it "later" opens it.
     */
    private void showCloseDialogAndOpen() {
        // A value of -1 means "later" has never been pressed.
        long interstitialCloseDialogLastHitTime = prefs.getLong("interstitialCloseDialogHitTime",-1);
        boolean promptShown = false;
        /* Offer the remove-ads prompt at most once a day */
        if (interstitialCloseDialogLastHitTime == -1 || System.currentTimeMillis() >= (interstitialCloseDialogLastHitTime + 86400000L)) {
            AlertDialog.Builder  builder = new AlertDialog.Builder(LanguagesGridViewActivity.this);
            promptShown = true;
            builder.setMessage(removeAdsMessage)
                    .setNegativeButton(laterLabel, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int id) {
                                   // Only "later" records the time, so after "yes" the prompt can
                                   // appear again after the next interstitial.
                                   android.content.SharedPreferences.Editor editor = prefs.edit();
                                   editor.putLong("interstitialCloseDialogHitTime", System.currentTimeMillis());
                                   editor.apply();

                                   // Navigation runs from this button rather than from the method
                                   // body, because the method returns early while the prompt is
                                   // up.
                                   if (categories.get(selectedPosition).getName().equalsIgnoreCase("contribute")){
                                       Intent onClickContributionIntent = new Intent(LanguagesGridViewActivity.this, ContributionActivity.class);
                                       onClickContributionIntent.putExtra("table_name", "ld_word");
                                       onClickContributionIntent.putExtra("detail_view_type", "ld_word");
                                       startActivityForResult(onClickContributionIntent, 7150);
                                   } else {
                                       Intent onClickIntent = new Intent(LanguagesGridViewActivity.this, LanguagesDetailViewActivity.class);
                                       onClickIntent.putExtra("catName", categories.get(selectedPosition).getName());
                                       onClickIntent.putExtra("table_name", "ld_word");
                                       startActivity(onClickIntent);
                                   }
                               }
                           }
                    )
                    .setPositiveButton(yesLabel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // The premium screen opens with a flag saying it came from an
                            // interstitial; the chosen category is not opened on this path.
                            Intent call_premiumScreen = new Intent().setClass(LanguagesGridViewActivity.this, PremiumActivity.class);
                            call_premiumScreen.putExtra("intentPremiumCallOnInterstitial", true);
                            startActivity(call_premiumScreen);
                        }
                    });


           // builder.show() already displays the dialog; making it non-cancelable means back or
           // outside taps cannot close it, so one of the two buttons must be pressed.
           AlertDialog alert =  builder.show();
            if(alert!=null){
                alert.setCancelable(false);
                alert.show();
                ((TextView)alert.findViewById(android.R.id.button1)).setTypeface(typeface);
                ((TextView)alert.findViewById(android.R.id.button2)).setTypeface(typeface);
                ((TextView)alert.findViewById(android.R.id.message)).setTypeface(typeface);
            }

        }

        /* Increase interstitial count */
        interstitialCount = prefs.getInt("detailInterstitial", 0);
        // Runs whether or not the prompt shows. showInterstitialThenOpen reset the counter to 0
        // when the ad appeared, so this leaves it at 1 and four more direct opens follow before a
        // tap sees 5.
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("detailInterstitial", ++interstitialCount);
        editor.apply();

        // When the prompt is up, navigation waits for its "later" button instead.
        if (promptShown) {
            return;
        }
        if (categories.get(selectedPosition).getName().equalsIgnoreCase("contribute")) {
            Intent onClickContributionIntent = new Intent(LanguagesGridViewActivity.this,ContributionActivity.class);
            onClickContributionIntent.putExtra("table_name", "ld_word");
            onClickContributionIntent.putExtra("detail_view_type", "ld_word");
            startActivityForResult(onClickContributionIntent, 7150);
        } else {
            Intent onClickIntent = new Intent(LanguagesGridViewActivity.this, LanguagesDetailViewActivity.class);
            onClickIntent.putExtra("catName", categories.get(selectedPosition).getName());
            onClickIntent.putExtra("table_name", "ld_word");
            startActivity(onClickIntent);
        }
    }

    /**
     * Measures the screen width, derives the column width, installs a new GridLayoutManager and
     * rebuilds the grid. It is called from onCreate, from orientation changes and after a base
     * language change.
     */
    private void configureColumns() {
        Point size = new Point();
        WindowManager wm = getWindowManager();
        // Display.getSize is used from API 13; older devices read getWidth directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
        } else {
            Display display = wm.getDefaultDisplay();
            screenWidth = display.getWidth();
            display.getHeight();
        }
        screenWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                screenWidth, getResources().getDisplayMetrics());
        // Integer division, for example 1080 / 3 = 360; spanCount must be non-zero here or this
        // throws ArithmeticException.
        columnWidth = screenWidthPx / spanCount;

         gridLayoutManager = new GridLayoutManager(this, spanCount);
        gridView.setLayoutManager(gridLayoutManager);
        populateGrid();

    }

    /**
     * For non-premium users only, attaches the listener that drives the post-ad flow to the
     * current interstitialAd, which must be non-null here.
     */
    private void loadInterstitialAd() {
        if (premiumUser == false) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // A fresh ad object replaces the one just shown before navigation continues in
                    // showCloseDialogAndOpen.
                    interstitialAd = getInterstitialAd();
                    showCloseDialogAndOpen();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    interstitialAd = getInterstitialAd();
                    // After a load failure, a new ad object is fetched and this method runs again
                    // to attach the listener to it.
                    loadInterstitialAd();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    System.out.println("Ad loaded");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        }
    }

    /**
     * Shows the image-pack dialog only for non-premium builds and only when the launching intent
     * had extras. Clearing isUpdatePending afterwards keeps the dialog from showing again on a
     * later start.
     */
    private void showInAppDialog() {
        if (AppConfig.isPremiumVersion == true) {//Premium Version
        } else { //Non Premium Version
            if (extras != null) {
                flyerEnabled = false;
                extras.putBoolean("isCallFromSetting", false);
                ImagePackDownloadFragment inAppDialog = new ImagePackDownloadFragment();
                inAppDialog.setArguments(extras);
                inAppDialog.show(getFragmentManager(), "showInappDialog");
                inAppDialog.setDismissListener(dialogCloseListener);
                AppConfig.isUpdatePending = false;
            }
        }
    }

    /**
     * Rechecks the counter at call time. If an ad is loaded, it shows the ad, resets the counter
     * to 0 and leaves navigation to onAdClosed. Otherwise it fetches a new ad object, bumps the
     * counter and opens the item at once.
     */
    private void showInterstitialThenOpen(final int position) {
        interstitialCount = prefs.getInt("detailInterstitial", 0);

        if (premiumUser == false && interstitialCount >= 5) {
            try {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    // The reset happens when the ad is shown, not when it closes; the close
                    // handler then raises the count to 1.
                    interstitialCount = 0;
                    android.content.SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("detailInterstitial", 0);
                    editor.apply();
                } else {
                    // No ad was ready, so a new ad object is fetched for the next attempt and this
                    // open still counts.
                    interstitialAd = getInterstitialAd();
                    //Ad Not Available
                    animating = false;
                    /* Increase interstitial count */
                    interstitialCount = prefs.getInt("detailInterstitial", 0);
                    android.content.SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("detailInterstitial", ++interstitialCount);
                    editor.apply();

                    if (categories.get(position).getName().equalsIgnoreCase("contribute")) {
                        Intent onClickContributionIntent = new Intent(LanguagesGridViewActivity.this,ContributionActivity.class);
                        onClickContributionIntent.putExtra("table_name", "ld_word");
                        onClickContributionIntent.putExtra("detail_view_type", "ld_word");
                        startActivityForResult(onClickContributionIntent, 7150);

                    } else {
                        Intent onClickIntent = new Intent(LanguagesGridViewActivity.this, LanguagesDetailViewActivity.class);
                        onClickIntent.putExtra("catName", categories.get(position).getName());
                        onClickIntent.putExtra("table_name", "ld_word");
                        startActivity(onClickIntent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
        /* Increase interstitial count */
            interstitialCount = prefs.getInt("detailInterstitial", 0);
            android.content.SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("detailInterstitial", ++interstitialCount);
            editor.apply();

            if (categories.get(position).getName().equalsIgnoreCase("contribute")) {
                Intent onClickContributionIntent = new Intent(LanguagesGridViewActivity.this,ContributionActivity.class);
                onClickContributionIntent.putExtra("table_name", "ld_word");
                onClickContributionIntent.putExtra("detail_view_type", "ld_word");
                startActivityForResult(onClickContributionIntent, 7150);
            } else {

                Intent onClickIntent = new Intent(LanguagesGridViewActivity.this, LanguagesDetailViewActivity.class);
                onClickIntent.putExtra("catName", categories.get(position).getName());
                onClickIntent.putExtra("table_name", "ld_word");
                startActivity(onClickIntent);
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait uses one column fewer than the resource value (4 becomes 3), and landscape uses
        // the full value; the grid is then rebuilt for the new width.
        if(newConfig.orientation== Configuration.ORIENTATION_PORTRAIT)
        {
            spanCount = getResources().getInteger(R.integer.spanCount);
            spanCount--;
        }
        else
        {
            spanCount = getResources().getInteger(R.integer.spanCount);
        }
        configureColumns();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages_grid_view);
        showLanguageMenu = true;
        drawerToggleEnabled = true;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        super.setupDrawer();
        gridView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = getSharedPreferences("myPref", 0);


        // With a null default, "base_lang_selected" must already be stored, because
        // equalsIgnoreCase is called on the value right away.
        String baseLangSelected = prefs.getString("base_lang_selected", null);

        if (baseLangSelected.equalsIgnoreCase("punjabi")){
            // Punjabi gets one bundled font, and Gujarati, Telugu, Malayalam and Tamil get
            // another; for any other language typeface stays null.
            typeface = Typeface.createFromAsset(BaseActivity.currentActivity.getAssets(), "fonts/bulara_5.ttf");
        } else if (baseLangSelected.equalsIgnoreCase("gujarati") || baseLangSelected.equalsIgnoreCase("telugu") || baseLangSelected.equalsIgnoreCase("malayalam") || baseLangSelected.equalsIgnoreCase("tamil")){
            typeface = Typeface.createFromAsset(BaseActivity.currentActivity.getAssets(), "fonts/shruti.ttf");
        }

        extras = this.getIntent().getExtras();
        premiumUser = prefs.getBoolean("is_premium_ad", false);
        // Non-premium users get an interstitial object here, so onResume usually finds one ready
        // to attach a listener to.
        if (prefs.getBoolean("is_premium_ad", false) == false) {
            interstitialAd = getInterstitialAd();
        }
        gridView.setHasFixedSize(true);
        stringKeys.add("msg_later_lang");
        stringKeys.add("msg_yes_lang");
        stringKeys.add("msg_ridofads_lang");
        // Fetches the translated texts for the remove-ads prompt's two buttons and message.
        stringMap = (new DataProvider(true)).getTranslations(stringKeys);

        // Whatever containsValue returns, a translation is used only when its value is non-null,
        // and the matching string resource is used otherwise.
        if (stringMap.containsValue(stringMap.get("msg_later_lang"))) {
            if (stringMap.get("msg_later_lang") != null) {
                laterLabel = stringMap.get("msg_later_lang");
            } else {
                laterLabel = getResources().getString(R.string.later);
            }
        } else {
            laterLabel = getResources().getString(R.string.later);
        }
        if (stringMap.containsValue(stringMap.get("msg_yes_lang"))) {
            if (stringMap.get("msg_yes_lang") != null) {
                yesLabel = stringMap.get("msg_yes_lang");
            } else {
                yesLabel = getResources().getString(R.string.yes);
            }
        } else {
            yesLabel = getResources().getString(R.string.yes);
        }
        if (stringMap.containsValue(stringMap.get("msg_ridofads_lang"))) {
            if (stringMap.get("msg_ridofads_lang") != null) {
                removeAdsMessage = stringMap.get("msg_ridofads_lang");
            } else {
                removeAdsMessage = getResources().getString(R.string.inapp_dialog_msg_on_interstitial);
            }
        } else {
            removeAdsMessage = getResources().getString(R.string.inapp_dialog_msg_on_interstitial);

        }
        loadBannerAd();

        setToolbarTitle("Lingo Sense");


        ArrayList<InAppPackage> inAppList = DataProvider.getInstance().getInAppPackages();

        int packageCount = 0;

        // Counts unpurchased packages; for example, three packages with one purchased gives 2.
        for (int i = 0; i < inAppList.size(); i++) {
            if (inAppList.get(i).isPurchased() == false) {
                packageCount++;
            }
            System.out.println("subcat : inapppackagelist : " + packageCount);
        }


        /* Checking for InApp Popup */
        if (AppConfig.isUpdatePending == true && packageCount > 1) {
            showInAppDialog();
        }

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        int orientation = display.getRotation();
        // Rotations of 90 and 270 degrees count as landscape with the full column count, and 0 and
        // 180 as portrait with one fewer.
        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) { //Landscape
            spanCount = getResources().getInteger(R.integer.spanCount);
        } else { //Portrait
            spanCount = getResources().getInteger(R.integer.spanCount);
            spanCount--;
        }
        configureColumns();
    }

    @Override
    protected void onResume () {
        super.onResume();
        animating = false;

        setupDrawer();
        /* Ad call resume section */
        if (premiumUser == false) {
            interstitialCount = prefs.getInt("detailInterstitial", 0);

            // Ad listeners are attached only while online and only when no ad is loaded yet; a
            // null ad object is fetched first.
            if (AppHelper.isNetworkAvailable(LanguagesGridViewActivity.this) == true) {
                if (interstitialAd == null) {

                    interstitialAd = getInterstitialAd();
                    if (interstitialAd.isLoaded() == false) {
                        loadInterstitialAd();
                    }
                } else {
                    if (!interstitialAd.isLoaded()) {
                        loadInterstitialAd();
                    }
                }
            }
            System.out.println("Ad call, interstitialDetailCount: " + interstitialCount);

        }
        /* ad call resume section ends here */
        if (prefs.getBoolean("base_language_changed", false)){
            android.content.SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("base_language_changed", false);
            editor.apply();
            configureColumns();
        }

    }

    @Override
    protected void onStart () {
        super.onStart();
        try {
            // Analytics start and page logging failures are logged and do not stop the screen from
            // starting.
            AppHelper.getInstance(this).onAppStart(getApplicationContext());
            AppHelper.getInstance(this).logEvent("Language Categories Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop () {
        try {
            // The screen is tracked and the analytics session stopped before super.onStop, and
            // failures are only logged.
            AppHelper.getInstance(this).trackScreen("Language Categories Page");
            AppHelper.getInstance(this).onAppStop(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
