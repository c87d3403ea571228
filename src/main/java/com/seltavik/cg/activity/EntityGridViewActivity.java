/*
 * Shows a grid of entity cards for one table or subcategory named in the launching intent's
 * extras, with sorting, search, taps that open detail screens, and a rewarded video that unlocks
 * the table for an hour. onCreate finds the views and picks the column count, then calls
 * setupContent. setupContent reads the extras, checks the stored video time, and either loads
 * favorites or calls loadEntities, which builds the grid through setupGrid or
 * setupGridWithPaywall. A tap runs an animation and then either showInterstitialAd or
 * openEntityDetail, with isNavigating blocking further taps meanwhile. Back presses and detail
 * opens each bump a counter in the "myPref" preferences, and an interstitial is tried once a
 * counter reaches 5; finish reports unlockedCount to the caller.
 */
package com.seltavik.cg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DataProvider;
import app.model.Entity;
import app.ui.adapter.EntityCardAdapter;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.utils.FastScroller;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;

import static java.util.Arrays.asList;

public class EntityGridViewActivity extends BaseActivity implements RewardedVideoAdListener {

    /**
     * Pixel width of one grid column: the screen width divided by spanCount, computed in
     * setupContent and handed to the adapter.
     */
    private int columnWidth = 0;
    /**
     * Number of grid columns. It is the resource value in landscape and one less in portrait, set
     * in onCreate and again in onConfigurationChanged.
     */
    private int spanCount;
    private RecyclerView recyclerView;
    /**
     * Extras bundle from the launching intent. openEntityDetail writes term and table keys into it
     * before forwarding it, so values from one tap stay in the bundle for later reads.
     */
    private Bundle intentExtras;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * detailViewType picks the detail activity and is forced to "map_view" for city lists.
     * firstEntityName is the table name of the first loaded city entity and is used for the
     * contribute tile in paywall mode.
     */
    private String tableName, catName, subCategory, countryName, detailViewType, firstEntityName;
    private ArrayList<Entity> entities;
    private EntityCardAdapter adapter;
    private EntityCardAdapter.OnItemClickListener listener;
    /**
     * Index of the last tapped card in currentEntities. openEntityDetail and the favorites removal
     * in onActivityResult both use it.
     */
    private int selectedPosition;
    private int screenWidth;
    private int screenWidthPixels;
    private SharedPreferences prefs3;
    private InterstitialAd interstitialAd3;
    /**
     * In-memory copies of the "detailInterstitial" and "entityInterstitial" preference counters.
     * An interstitial is tried when the relevant counter is 5 or more.
     */
    private int detailInterstitialCount, entityInterstitialCount;
    /**
     * Once true, onBackPressed skips the interstitial attempt and leaves directly.
     */
    private boolean exitAllowed = false;
    private LinearLayout sortLayout;
    private TextView sortByAlphabetsText, sortByPopularityText , sortFreeText;
    private ImageButton sortingButton, sortingCloseButton;
    private LinearLayout searchLayout;
    private SearchView searchView;
    private Toolbar toolbar5;
    /**
     * True when the tap came from the paywall grid. openEntityDetail then routes by each entity's
     * own view type and table instead of this activity's.
     */
    private boolean isLockedMode = false;
    /**
     * Tells showInterstitialDialog whether to finish the activity (back press) or open the detail
     * screen (card tap) once the ad flow ends.
     */
    private boolean finishAfterInterstitial = false;
    /**
     * Set by loadEntities and search for non-city, non-clickability lists. It is passed to the
     * adapter and gates the "new" item bookkeeping in openEntityDetail.
     */
    private boolean rewardLockEnabled = false;
    private ProgressDialog progressDialog2;
    private TextView rewardedText;
    private Button rewardedButton;
    private RelativeLayout rewardedLayout;
    /**
     * Count of items cleared from the "new" state during this visit. finish returns it as
     * "new_entity_count".
     */
    public int unlockedCount = 0;
    /**
     * The list the last tap came from, captured from the grid builder's argument so later reloads
     * of entities do not shift what selectedPosition points at.
     */
    private ArrayList<Entity> currentEntities;
    /**
     * Set when the user asks for the rewarded video before it has loaded, so
     * onRewardedVideoAdLoaded shows it as soon as it arrives.
     */
    private boolean showRewardedOnLoad;
    /**
     * True when the table's stored rewarded-video time is within the last hour, or after a reward.
     * This class only ever sets it to true.
     */
    private boolean unlockedByVideo;
    private boolean isPremiumUser = false;
    /**
     * Consecutive rewarded-video load failures. Retries continue while the count is at most 5.
     */
    private int rewardedFailCount = 0;
    private Boolean sortingVisible = false;
    /**
     * Current sort passed to DataProvider: 0 popularity, 1 alphabet, 2 free, matching
     * highlightSortOption.
     */
    private int sortMode = 0;
    /**
     * Guards against double taps while a card animation or navigation is under way. It is cleared
     * on resume, on any scroll state change, and in the interstitial paths.
     */
    private boolean isNavigating = false;
    /**
     * Last submitted search text. While it is non-blank, back clears the search instead of
     * leaving.
     */
    private String searchQuery = "";
    private FastScroller fastScroller;

    /**
     * Installs a click listener that always counts as unlocked, then attaches the fast scroller
     * and a fresh adapter over the given list. Each call replaces the adapter, so the adapter sees
     * only the rewardLockEnabled and unlockedByVideo values current at this call.
     */
    private void setupGrid(final ArrayList<Entity> entities) {

        listener = new EntityCardAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                if(isNavigating)return;  // Cancel click event here
                isNavigating = true;
                // A tap closes the sort panel so it is not left open behind the detail screen.
                sortLayout.setVisibility(View.GONE);
                sortingButton.setVisibility(View.VISIBLE);
                sortingCloseButton.setVisibility(View.GONE);
                sortingVisible = false;
                selectedPosition=position;

                // Create a bounce animation for the clicked view
                currentEntities=entities;
                isLockedMode = false;
                // Reread so onAnimationEnd compares against the stored count rather than a stale
                // field.
                detailInterstitialCount = prefs3.getInt("detailInterstitial", 0);
                ObjectAnimator bounceAnimatorX = ObjectAnimator.ofFloat(v.findViewById(R.id.entity_image), View.SCALE_X, 1.0f, 1.3f, 1.0f);
                ObjectAnimator bounceAnimatorY = ObjectAnimator.ofFloat(v.findViewById(R.id.entity_image), View.SCALE_Y, 1.0f,1.3f, 1.0f);
                AnimatorSet bounceSet = new AnimatorSet();
                bounceSet.playTogether(bounceAnimatorX, bounceAnimatorY);

                // Add listener to handle the onClick event after the animation ends
                bounceSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {}
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Goes through showInterstitialAd only with network, no premium, and a
                        // count of 5 or more. Example: a stored count of 4 opens detail directly,
                        // which raises it to 5, so the next such tap attempts the ad. isNavigating
                        // is cleared here; in the direct branch it stays set until resume or a
                        // scroll.
                        if (AppHelper.isNetworkAvailable(EntityGridViewActivity.this) && isPremiumUser == false
                                && detailInterstitialCount >= 5) {
                            showInterstitialAd();
                           isNavigating = false;  // Allow clicks again
                        } else {
                            openEntityDetail();
                        }
                    }
                    @Override
                    public void onAnimationCancel(Animator animator) {}
                    @Override
                    public void onAnimationRepeat(Animator animator) {}
                });

                // The scale goes 1.0 to 1.3 to 1.0 over 400 ms, and navigation waits for
                // onAnimationEnd.
                bounceSet.setDuration(400);
                bounceSet.setInterpolator(new AccelerateInterpolator());
                bounceSet.start();
            }
        };

        fastScroller= findViewById(R.id.fastscroller);

        // The fast scroller gets the same list instance as the adapter.
        fastScroller.attachRecyclerView(recyclerView,entities);

        adapter = new EntityCardAdapter(entities, EntityGridViewActivity.this, listener, columnWidth, spanCount, detailViewType,rewardLockEnabled,unlockedByVideo);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Same wiring as setupGrid, but each tap checks whether the item is unlocked. Unlocked items
     * bounce and locked items shake. Both then follow the same interstitial or detail path, and
     * isLockedMode makes openEntityDetail route by the entity's own fields.
     */
    private void setupGridWithPaywall(final ArrayList<Entity> entities) {

        listener = new EntityCardAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {

                if(isNavigating){
                    return;
                }

                isNavigating = true;
                sortLayout.setVisibility(View.GONE);
                sortingButton.setVisibility(View.VISIBLE);
                sortingCloseButton.setVisibility(View.GONE);
                sortingVisible = false;
                selectedPosition = position;

                currentEntities=entities;
                isLockedMode = true;
                detailInterstitialCount = prefs3.getInt("detailInterstitial", 0);

                // An item counts as unlocked if any one holds: the global premium flag, place
                // premium with a map view, recipe premium with a food view, the entity's own
                // premium flag, or the one-hour video unlock.
                boolean isGlobalPremium = prefs3.getBoolean("is_premium_all", false);
                boolean isPlacePremium = detailViewType.equalsIgnoreCase("map_view") && prefs3.getBoolean("is_premium_place", false);
                boolean isFoodPremium = detailViewType.equalsIgnoreCase("food_view") && prefs3.getBoolean("is_premium_recipe", false);
                boolean isItemPremium = currentEntities.get(selectedPosition).isPremium();
                boolean isUnlockedByVideo = unlockedByVideo;

                if (isGlobalPremium || isPlacePremium || isFoodPremium || isItemPremium || isUnlockedByVideo) {
                    // Unlocked → Bounce animation
                    ObjectAnimator bounceAnimatorX = ObjectAnimator.ofFloat(v.findViewById(R.id.entity_image), View.SCALE_X, 1.0f, 1.3f, 1.0f);
                    ObjectAnimator bounceAnimatorY = ObjectAnimator.ofFloat(v.findViewById(R.id.entity_image), View.SCALE_Y, 1.0f, 1.3f, 1.0f);
                    AnimatorSet bounceSet = new AnimatorSet();
                    bounceSet.playTogether(bounceAnimatorX, bounceAnimatorY);

                    bounceSet.addListener(new Animator.AnimatorListener() {
                        @Override public void onAnimationStart(Animator animator) {}
                        @Override public void onAnimationCancel(Animator animator) {}
                        @Override public void onAnimationRepeat(Animator animator) {}
                        @Override public void onAnimationEnd(Animator animator) {
                            if (AppHelper.isNetworkAvailable(EntityGridViewActivity.this) && !isPremiumUser && detailInterstitialCount >= 5) {
                                showInterstitialAd();
                                isNavigating = false;
                            } else {
                                openEntityDetail();
                            }
                        }
                    });

                    bounceSet.setDuration(400);
                    bounceSet.setInterpolator(new AccelerateInterpolator());
                    bounceSet.start();
                } else {
                    // Locked → Rotation animation instead of bounce
                    ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(v, "rotation", 0f, 5f, 0f, -5f, 0f);
                    rotateAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // After rotation ends, continue to open detail
                            if (AppHelper.isNetworkAvailable(EntityGridViewActivity.this) && !isPremiumUser && detailInterstitialCount >= 5) {
                                showInterstitialAd();
                                isNavigating = false;
                            } else {
                                openEntityDetail();
                            }
                        }
                    });
                    rotateAnimator.setRepeatCount(1);
                    rotateAnimator.setDuration(150);
                    rotateAnimator.start();
                }
            }
        };

        fastScroller= findViewById(R.id.fastscroller);

        fastScroller.attachRecyclerView(recyclerView,entities);

        adapter = new EntityCardAdapter(entities, EntityGridViewActivity.this, listener, columnWidth, spanCount, detailViewType, rewardLockEnabled, unlockedByVideo);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Pulses rewardedButton: width scales 1 to 0.85 to 1 and height 1 to 0.9 to 1. Each runs 1900
     * ms and plays twice, about 3.8 s in total. onActivityResult calls it for request code 750.
     */
    private void animateSortButton() {

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(rewardedButton, View.SCALE_X, 1f, 0.85f, 1f);
        scaleXAnim.setDuration(1900);
        scaleXAnim.setRepeatCount(1);
        scaleXAnim.start();

        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(rewardedButton, View.SCALE_Y, 1f, 0.9f, 1f);
        scaleYAnim.setDuration(1900);
        scaleYAnim.setRepeatCount(1);
        scaleYAnim.start();

    }

    /**
     * Resets all three options to the default colors first, so only the chosen one stays
     * highlighted. A mode outside 0–2 leaves all three at the default.
     */
    private void highlightSortOption(int mode) {
        resetSortColors();

        switch (mode) {
            case 0: // Sort by popularity
                sortByPopularityText.setBackgroundColor(getResources().getColor(com.seltavik.cg.carcassonne.R.color.places_autocomplete_prediction_secondary_text));
                sortByPopularityText.setTextColor(getResources().getColor(com.seltavik.cg.carcassonne.R.color.white));
                break;

            case 1: // Sort by alphabet
                sortByAlphabetsText.setBackgroundColor(getResources().getColor(com.seltavik.cg.carcassonne.R.color.places_autocomplete_prediction_secondary_text));
                sortByAlphabetsText.setTextColor(getResources().getColor(com.seltavik.cg.carcassonne.R.color.white));
                break;

            case 2: // Sort free
                sortFreeText.setBackgroundColor(getResources().getColor(com.seltavik.cg.carcassonne.R.color.places_autocomplete_prediction_secondary_text));
                sortFreeText.setTextColor(getResources().getColor(com.seltavik.cg.carcassonne.R.color.white));
                break;
        }



    }

    private void hideSortButtons() {
        sortingButton.setVisibility(View.GONE);
        sortingCloseButton.setVisibility(View.GONE);
    }

    /**
     * Requeries the current table with sortMode and an empty search string where onQueryTextSubmit
     * passes its query. It closes the sort panel, appends the contribute tile, and rebuilds the
     * grid.
     */
    private void loadEntities() {
        sortLayout.setVisibility(View.GONE);
        sortingButton.setVisibility(View.VISIBLE);
        sortingCloseButton.setVisibility(View.GONE);
        sortingVisible = false;

        if (intentExtras.getBoolean("fromCities", false)) {
            detailViewType = "map_view";
            if (intentExtras.getBoolean("intent_from_clickability")) {
                // For clickability city lists the clicked value becomes the one-element list
                // argument and subCategory moves to the third argument; the non-city branch swaps
                // these.
                entities = DataProvider.getInstance().getEntities(tableName, new ArrayList<>(asList(intentExtras.getString("intent_click_data"))), subCategory, countryName, "",sortMode);
            } else {
                entities = DataProvider.getInstance().getFilteredEntities(catName, countryName, tableName, "", "",detailViewType,sortMode);
            }

            // firstEntityName is set only when results exist, so an empty result keeps any earlier
            // value.
            if (entities.size() > 0) {
                firstEntityName = entities.get(0).getTableName();
            }

            // The extra tile uses the image name "contribute". openEntityDetail matches that name
            // case-insensitively to open ContributionActivity instead of a detail screen.
            Entity entity = new Entity(101, "Add", "contribute", 1);
            entities.add(entity);

            // Clickability lists use the plain grid; other city lists get per-item lock checks.
            if (intentExtras.getBoolean("intent_from_clickability")) {
                setupGrid(entities);
            } else {
                setupGridWithPaywall(entities);
            }
        } else {
            if (intentExtras.getBoolean("intent_from_clickability")) {
                entities = DataProvider.getInstance().getEntities(tableName, new ArrayList<>(asList(subCategory)), intentExtras.getString("intent_click_data"), countryName, "",sortMode);
            } else {

                // Set only on this branch and never cleared here, so once a full list loads,
                // new-item tracking stays on for the activity.
                rewardLockEnabled = true;

                // In flora/fauna mode the "flora" and "animal" tables are queried with a null
                // subcategory list; every other table uses subCategory.
                if (AppConfig.floraFaunaMode) {
                    if (intentExtras.getString("table_name").equalsIgnoreCase("flora") || intentExtras.getString("table_name").equalsIgnoreCase("animal")) {
                        entities = DataProvider.getInstance().getEntities(tableName, null, "", "", "",sortMode);
                    } else {
                        entities = DataProvider.getInstance().getEntities(tableName, new ArrayList<>(asList(subCategory)), "", "", "",sortMode);
                    }
                } else {
                    entities = DataProvider.getInstance().getEntities(tableName, new ArrayList<>(asList(subCategory)), "", "", "",sortMode);
                }
            }


            // Route tables get no contribute tile.
            if(!tableName.equalsIgnoreCase("route")){
                Entity entity = new Entity(101, "Add", "contribute", 1);
                entities.add(entity);
            }

            setupGrid(entities);
        }


    }

    /**
     * Runs after an interstitial closes. It shows an upgrade prompt at most once per 24 hours
     * (86,400,000 ms), counted from the last press of the negative button. Example: a press at
     * time T and a new ad at T plus 3 hours skips the dialog and goes straight on to finish or
     * detail. The dialog cannot be dismissed without a button.
     */
    private void  showInterstitialDialog(){
        long interstitialCloseDialogHitTime = prefs3.getLong("interstitialCloseDialogHitTime", -1);
        if(interstitialCloseDialogHitTime == -1 || System.currentTimeMillis() >= (interstitialCloseDialogHitTime + 86400000)){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getResources().getString(com.seltavik.cg.carcassonne.R.string.inapp_dialog_msg_on_interstitial))
                    .setNegativeButton(getResources().getString(com.seltavik.cg.carcassonne.R.string.inapp_dialog_negative_on_interstitial),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the negative button stores the time, so choosing the
                                    // positive button lets the prompt return after the next
                                    // interstitial.
                                    android.content.SharedPreferences.Editor editor = prefs3.edit();
                                    editor.putLong("interstitialCloseDialogHitTime", System.currentTimeMillis());
                                    editor.apply();
                                    if(finishAfterInterstitial){
                                        exitAllowed = true;
                                        finish();
                                    }else {
                                        openEntityDetail();
                                    }
                                }
                            }).setPositiveButton(getResources().getString(com.seltavik.cg.carcassonne.R.string.inapp_dialog_positive_on_interstitial),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button only opens PremiumActivity; it neither finishes
                            // this activity nor opens the detail screen.
                            Intent premiumIntent = new Intent().setClass(EntityGridViewActivity.this, PremiumActivity.class);
                            premiumIntent.putExtra("intentPremiumCallOnInterstitial", true);
                            startActivity(premiumIntent);
                        }
                    });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }else{
            if(finishAfterInterstitial){
                exitAllowed = true;
                finish();
            }else {
                openEntityDetail();
            }
        }
    }

    /**
     * Called from onCreate, onConfigurationChanged and unlockAndRefresh. Each call rebuilds the
     * layout manager, rereads the extras, rechecks the video unlock, rewires the listeners, resets
     * the sort to popularity, and reloads the list.
     */
    private void setupContent(){
        // SDK 13 and above read the size through Display.getSize; older ones fall back to
        // Display.getWidth.
        if (Build.VERSION.SDK_INT >= 13) {
            Point point = new Point();
            WindowManager windowManager = getWindowManager();
            windowManager.getDefaultDisplay().getSize(point);
            screenWidth = point.x;
        } else {
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            screenWidth = display.getWidth();
            display.getHeight();
        }

        // COMPLEX_UNIT_PX returns the value unchanged, so this equals screenWidth. Integer
        // division drops the remainder: 1080 px over 7 columns gives 154 px, leaving 2 px unused.
        screenWidthPixels = (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float) screenWidth, this.getResources().getDisplayMetrics());
        int calculatedColumnWidth = screenWidthPixels / spanCount;
        columnWidth = calculatedColumnWidth;

        // A new manager on each call is what lets a changed spanCount take effect after rotation.
        layoutManager = new GridLayoutManager(this, spanCount);

        recyclerView.setLayoutManager(layoutManager);


        intentExtras = getIntent().getExtras();

        tableName = intentExtras.getString("table_name");
        catName = intentExtras.getString("catName");
        detailViewType = intentExtras.getString("detail_view_type");

        // In flora/fauna mode the animal and flora tables get the fixed subcategories "fauna" and
        // "flora", ignoring "selected_subcat".
        if (AppConfig.floraFaunaMode) {
            if (tableName.equalsIgnoreCase("animal")){
                subCategory = "fauna";
            }else if (tableName.equalsIgnoreCase("flora")){
                subCategory = "flora";
            }else {
                subCategory = intentExtras.getString("selected_subcat");
            }

        } else {
            subCategory = intentExtras.getString("selected_subcat");
        }

        countryName = intentExtras.getString("intentCountryName");

        // The title and search hint use the subcategory when it is non-empty, otherwise the
        // category name.
        if (subCategory != null && subCategory.length() > 0) {
            setToolbarTitle(AppHelper.capitalizeWords(subCategory));
            searchView.setQueryHint("Search " + AppHelper.capitalizeWords(subCategory) + "'s");
        } else {
            setToolbarTitle(AppHelper.capitalizeWords(catName));
            searchView.setQueryHint("Search " + AppHelper.capitalizeWords(catName) + "'s");
        }


        // The stored value is a millisecond time string. The table counts as unlocked while now ≤
        // stored + 3,600,000. Example: stored 1,000,000 and now 4,500,000 gives 4,500,000 ≤
        // 4,600,000, so it is unlocked. A null or non-numeric value leaves the flag unchanged.
        long timeInMillisCurrent = System.currentTimeMillis();
        DataProvider dataProvider = new DataProvider(true);
        String rewardedVideDate = dataProvider.getRewardedVideoDate(tableName);
        System.out.println("Current time video: " + timeInMillisCurrent +":"+rewardedVideDate);
        if(rewardedVideDate != null){
            try{
                long lastVideoTime = Long.parseLong(rewardedVideDate);
                if(timeInMillisCurrent <= lastVideoTime + 3600000){
                    this.unlockedByVideo = true;
                }
            }catch(NumberFormatException e1){
                e1.printStackTrace();
            }
        }


        // Set before any loading so the paywall checks and openEntityDetail see the map view.
        if(intentExtras.getBoolean("fromCities")){
            detailViewType="map_view";
        }

        // The rewarded controls start hidden on every setupContent call.
        rewardedLayout.setVisibility(View.GONE);
        rewardedButton.setVisibility(View.GONE);
        rewardedText.setVisibility(View.GONE);

        // Keeps the local flag in step with an ad that is already loaded, so loadRewardedVideo
        // does not request another.
        if (rewardedVideoAd!=null && rewardedVideoAd.isLoaded()) {
            rewardedAdLoaded = true;
        }


        // Tapping the text behaves exactly like tapping the button.
        rewardedText.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewardedButton.performClick();
            }
        });


        rewardedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AppHelper.checkNetworkWithToast(EntityGridViewActivity.this, true, null)) {
                    showRewardedVideo();
                }

            }
        });

        // Favorites mode loads only saved entries for the table, with no sorting, no search, and
        // no contribute tile. The search view height is set to 0 to hide it.
        if (intentExtras.getBoolean("fromfavorites", false)) {

            hideSortButtons();
            searchLayout.setVisibility(View.GONE);

            DataProvider dataProvider2 = new DataProvider(true);
            entities = dataProvider2.getFavoritesByTable(tableName);
            setupGrid(entities);

            searchView.getLayoutParams().height= 0;
            rewardedLayout.setVisibility(View.GONE);
            rewardedButton.setVisibility(View.GONE);
            rewardedText.setVisibility(View.GONE);

        } else {

            // Each setupContent pass returns to popularity sort before loading.
            sortMode = 0;
            loadEntities();
            highlightSortOption(sortMode);

            //Sort Button Click listener
            sortingButton.setOnClickListener(new View.OnClickListener( ) {
                @Override
                public void onClick(View view) {
                    if (!sortingVisible) {
                        sortLayout.setVisibility(View.VISIBLE);
                        sortingCloseButton.setVisibility(View.VISIBLE);
                        sortingButton.setVisibility(View.GONE);
                        sortingVisible = true;
                        sortFreeText.setVisibility(View.GONE);

                    } else if (sortingVisible) {
                        sortLayout.setVisibility(View.GONE);
                        sortingButton.setVisibility(View.VISIBLE);
                        sortingCloseButton.setVisibility(View.GONE);
                        sortingVisible = false;
                    }
                }
            });

            // Choosing the active mode again does nothing. Any other choice reloads through
            // loadEntities, which drops the current search text from the query.
            sortByPopularityText.setOnClickListener(new View.OnClickListener( ) {
                @Override
                public void onClick(View view) {
                    if (sortMode != 0) {
                        sortMode = 0;
                        highlightSortOption(sortMode); // Update UI
                        loadEntities(); // Fetch sorted entities
                    }
                }
            });

            sortByAlphabetsText.setOnClickListener(new View.OnClickListener( ) {
                @Override
                public void onClick(View view) {
                    if (sortMode != 1) {
                        sortMode = 1;
                        highlightSortOption(sortMode); // Update UI
                        loadEntities(); // Fetch sorted entities
                    }
                }
            });

            sortFreeText.setOnClickListener(new View.OnClickListener( ) {
                @Override
                public void onClick(View view) {
                    if (sortMode != 2) {
                        sortMode = 2;
                        highlightSortOption(sortMode); // Update UI
                        loadEntities(); // Fetch sorted entities
                    }
                }
            });

            // Repeats loadEntities' query choice with the search text included. Unlike
            // loadEntities it does not update firstEntityName or close the sort panel. A blank
            // query falls back to the full list.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    searchQuery = query;

                    if (query.trim().length() > 0) {

                        searchView.setIconified(false);

                        hideSortButtons();

                        if (intentExtras.getBoolean("fromCities", false)) {

                            detailViewType = "map_view";

                            if (intentExtras.getBoolean("intent_from_clickability")) {
                                entities = DataProvider.getInstance().getEntities(tableName, new ArrayList<>(asList(intentExtras.getString("intent_click_data"))), subCategory, countryName, query,sortMode);
                            } else {
                                entities = DataProvider.getInstance().getFilteredEntities(catName, countryName, tableName, query, "", detailViewType ,sortMode);
                            }

                            Entity entity = new Entity(101, "Add", "contribute", 1);
                            entities.add(entity);

                            if (intentExtras.getBoolean("intent_from_clickability")) {
                                setupGrid(entities);
                            } else {
                                setupGridWithPaywall(entities);
                            }

                        } else {
                            if (intentExtras.getBoolean("intent_from_clickability")) {
                                entities = DataProvider.getInstance().getEntities(tableName, new ArrayList<>(asList(subCategory)), intentExtras.getString("intent_click_data"), countryName, query,sortMode);
                            } else {

                                rewardLockEnabled = true;

                                if (AppConfig.floraFaunaMode) {
                                    if (intentExtras.getString("table_name").equalsIgnoreCase("flora")|| intentExtras.getString("table_name").equalsIgnoreCase("animal")) {
                                        entities = DataProvider.getInstance().getEntities(tableName, null, "", "", query,sortMode);
                                    } else {
                                        entities = DataProvider.getInstance().getEntities(tableName, new ArrayList<>(asList(subCategory)), "", "", query,sortMode);
                                    }
                                } else {
                                    entities = DataProvider.getInstance().getEntities(tableName, new ArrayList<>(asList(subCategory)), "", "", query,sortMode);
                                }
                            }

                            if(!tableName.equalsIgnoreCase("route")){
                                Entity entity = new Entity(101, "Add", "contribute", 1);
                                entities.add(entity);
                            }

                            setupGrid(entities);
                        }



                    } else {

                        loadEntities();

                    }

                    // The contribute tile is added in every branch except route tables, so this
                    // toast appears only for a route table with no matches.
                    if(entities.size()==0){
                        AppHelper.showStyledToast(EntityGridViewActivity.this, "No result found!", Toast.LENGTH_SHORT);
                    }

                    // Returning false leaves SearchView's default submit handling in place.
                    return false;
                }

                // Typing only closes the sort panel; results change only on submit.
                @Override
                public boolean onQueryTextChange(String newText) {
                    sortingButton.setVisibility(View.VISIBLE);
                    sortingCloseButton.setVisibility(View.GONE);
                    sortLayout.setVisibility(View.GONE);

                    return false;
                }
            });

            // Any scroll state change clears isNavigating, so scrolling releases a tap guard left
            // set by a direct detail open.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView1, int newState) {
                    isNavigating = false;  // Allow clicks again
                    super.onScrollStateChanged(recyclerView1, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    //Show/hide SortButton
                    if (dy < -4) {
                        sortLayout.setVisibility(View.GONE);
                        sortingButton.setVisibility(View.VISIBLE);
                        sortingCloseButton.setVisibility(View.GONE);
                        sortingVisible = false;

                    } else if (dy > 4) {
                        sortLayout.setVisibility(View.GONE);
                        sortingButton.setVisibility(View.VISIBLE);
                        sortingCloseButton.setVisibility(View.GONE);
                        sortingVisible = false;
                    }


                }
            });

        }

    }

    /**
     * Attaches a listener to the current interstitial for non-premium users. On close it swaps in
     * a fresh ad from getInterstitialAd with this listener, then continues through
     * showInterstitialDialog. A load failure swaps in and rewires a new ad the same way, without
     * navigating.
     */
    private void setupInterstitialListener() {
        if(!isPremiumUser) {
            interstitialAd3.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitialAd3 = getInterstitialAd();
                    setupInterstitialListener();
                    showInterstitialDialog();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    interstitialAd3 = getInterstitialAd();
                    setupInterstitialListener();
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
     * Default colors for all three sort options; highlightSortOption builds on this.
     */
    private void resetSortColors() {
        // Default states
        sortByPopularityText.setBackgroundColor(getResources().getColor(com.seltavik.cg.carcassonne.R.color.white_Grey));
        sortByAlphabetsText.setBackgroundColor(getResources().getColor(com.seltavik.cg.carcassonne.R.color.white_Grey));
        sortFreeText.setBackgroundColor(getResources().getColor(com.seltavik.cg.carcassonne.R.color.white_Grey));

        sortByPopularityText.setTextColor(getResources().getColor(com.seltavik.cg.carcassonne.R.color.text_color_black_white));
        sortByAlphabetsText.setTextColor(getResources().getColor(com.seltavik.cg.carcassonne.R.color.text_color_black_white));
        sortFreeText.setTextColor(getResources().getColor(com.seltavik.cg.carcassonne.R.color.text_color_black_white));
    }

    /**
     * Raises the detail counter on every open, including the contribute tile, before routing.
     * Example: a stored 4 becomes 5. It does nothing while no card has been tapped. Favorites use
     * request code 721 so a removal on the detail screen can be reflected here.
     */
    private void openEntityDetail() {

        if (currentEntities != null) {
            detailInterstitialCount = prefs3.getInt("detailInterstitial", 0);
            SharedPreferences.Editor editor = prefs3.edit();
            editor.putInt("detailInterstitial", ++detailInterstitialCount);
            editor.apply();

            // Only with rewardLockEnabled does opening a new item clear its flag in the database,
            // the list and the adapter, adding one to unlockedCount.
            if (rewardLockEnabled && currentEntities.get(selectedPosition).isNew()) {
                DataProvider.getInstance().markEntityNotNew(tableName, currentEntities.get(selectedPosition).getTermId());
                currentEntities.get(selectedPosition).setNew(false);
                unlockedCount += 1;
                adapter.markItemSeen(selectedPosition);
            }

            // In locked mode routing uses the entity's own view type, table and column, so mixed
            // city lists open correctly. An entity whose own type is neither map_view nor
            // list_view opens nothing.
            if (isLockedMode) {
                if ("Contribute".equalsIgnoreCase(currentEntities.get(selectedPosition).getImageName())) {

                    Intent contrIntent = new Intent(EntityGridViewActivity.this, ContributionActivity.class);
                    // The paywall contribute tile uses the first entity's table name, not this
                    // activity's table.
                    contrIntent.putExtra("table_name", firstEntityName);
                    contrIntent.putExtra("detail_view_type", detailViewType);
                    startActivityForResult(contrIntent, 7150);
                } else if ("map_view".equalsIgnoreCase(currentEntities.get(selectedPosition).getDetailViewType())) {

                    Intent detailIntent = new Intent(EntityGridViewActivity.this, MapViewDetailActivity.class);
                    intentExtras.putInt("term_id", currentEntities.get(selectedPosition).getTermId());
                    intentExtras.putString("table_name", currentEntities.get(selectedPosition).getTableName());
                    intentExtras.putString("table_col", currentEntities.get(selectedPosition).getTableColumn());
                    intentExtras.putInt("catId", currentEntities.get(selectedPosition).getTermId());
                    intentExtras.putString("detail_view_type", currentEntities.get(selectedPosition).getDetailViewType());
                    intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                    detailIntent.putExtras(intentExtras);

                    if (intentExtras.getBoolean("fromfavorites", false)) {
                        startActivityForResult(detailIntent, 721);
                    } else {
                        startActivity(detailIntent);
                    }
                } else if ("list_view".equalsIgnoreCase(currentEntities.get(selectedPosition).getDetailViewType())) {

                    Intent listIntent = new Intent(EntityGridViewActivity.this, ListViewDetailActivity.class);
                    intentExtras.putInt("term_id", currentEntities.get(selectedPosition).getTermId());
                    intentExtras.putString("table_name", currentEntities.get(selectedPosition).getTableName());
                    intentExtras.putString("table_col", currentEntities.get(selectedPosition).getTableColumn());
                    intentExtras.putInt("catId", currentEntities.get(selectedPosition).getTermId());
                    intentExtras.putString("detail_view_type", currentEntities.get(selectedPosition).getDetailViewType());
                    intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);

                    listIntent.putExtras(intentExtras);

                    if (intentExtras.getBoolean("fromfavorites", false)) {
                        startActivityForResult(listIntent, 721);
                    } else {
                        startActivity(listIntent);
                    }

                }
            } else {
                // Outside locked mode routing uses this activity's detailViewType, and only
                // term_id plus a few fields are added to the forwarded extras.
                if ("Contribute".equalsIgnoreCase(currentEntities.get(selectedPosition).getImageName())) {

                    Intent contrIntent = new Intent(EntityGridViewActivity.this, ContributionActivity.class);
                    contrIntent.putExtra("table_name", tableName);
                    contrIntent.putExtra("detail_view_type", detailViewType);
                    startActivityForResult(contrIntent, 7150);

                } else if ("map_view".equalsIgnoreCase(detailViewType)) {

                    Intent detailIntent = new Intent(EntityGridViewActivity.this, MapViewDetailActivity.class);
                    intentExtras.putInt("term_id", currentEntities.get(selectedPosition).getTermId());
                    intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                    detailIntent.putExtras(intentExtras);

                    if (intentExtras.getBoolean("fromfavorites", false)) {
                        startActivityForResult(detailIntent, 721);
                    } else {
                        startActivity(detailIntent);
                    }

                } else if ("list_view".equalsIgnoreCase(detailViewType)) {

                    Intent listIntent = new Intent(EntityGridViewActivity.this, ListViewDetailActivity.class);
                    intentExtras.putInt("term_id", currentEntities.get(selectedPosition).getTermId());
                    intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                    listIntent.putExtras(intentExtras);

                    if (intentExtras.getBoolean("fromfavorites", false)) {
                        startActivityForResult(listIntent, 721);
                    } else {
                        startActivity(listIntent);
                    }


                } else if ("food_view".equalsIgnoreCase(detailViewType)) {

                    Intent detailIntent = new Intent(EntityGridViewActivity.this, RecipeDetailViewActivity.class);
                    intentExtras.putInt("term_id", currentEntities.get(selectedPosition).getTermId());
                    intentExtras.putString("term_name", currentEntities.get(selectedPosition).getTermName());
                    intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                    detailIntent.putExtras(intentExtras);

                    if (intentExtras.getBoolean("fromfavorites", false)) {
                        startActivityForResult(detailIntent, 721);
                    } else {
                        startActivity(detailIntent);
                    }


                } else if ("route_view".equalsIgnoreCase(detailViewType)) {

                    // Routes need the network. Without it the tap guard is released and nothing
                    // opens, though the counter was already raised.
                    if (!AppHelper.checkNetworkWithToast(EntityGridViewActivity.this, true, null)) {
                        isNavigating = false;
                        return;
                    }

                    Intent detailIntent = new Intent(EntityGridViewActivity.this, RouteDetailViewActivity.class);
                    intentExtras.putInt("term_id", currentEntities.get(selectedPosition).getTermId());
                    intentExtras.putString("term_name", currentEntities.get(selectedPosition).getTermName());
                    intentExtras.putString("term_image", currentEntities.get(selectedPosition).getImageName());
                    intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                    detailIntent.putExtras(intentExtras);

                    if (intentExtras.getBoolean("fromfavorites", false)) {
                        startActivityForResult(detailIntent, 721);
                    } else {
                        startActivity(detailIntent);
                    }


                }
            }
        }
    }

    /**
     * Records the current time for the table, so the unlock survives for an hour, then reruns
     * setupContent. That rereads the stored time and rebuilds the grid so the adapter receives the
     * unlocked flag.
     */
    private void unlockAndRefresh() {
        unlockedByVideo = true;
        DataProvider dataProvider = new DataProvider(true);
        dataProvider.updateRewardedVideoDate(tableName, "" + System.currentTimeMillis());
        setupContent();
    }

    /**
     * Rereads the counter and opens detail directly for premium users or counts below 5. Otherwise
     * a loaded ad is shown and the counter reset to 0; navigation continues from onAdClosed
     * through showInterstitialDialog. Example: count 5, ad shown, count 0, dialog,
     * openEntityDetail makes it 1. An unloaded ad is re-requested and detail opens at once.
     */
    private void showInterstitialAd() {
        detailInterstitialCount = this.prefs3.getInt("detailInterstitial", 0);

        if (isPremiumUser || detailInterstitialCount < 5) {
            openEntityDetail();
            return;
        }

        // False so the dialog after the ad opens detail rather than finishing.
        finishAfterInterstitial = false;
        try {
            if (interstitialAd3 != null && interstitialAd3.isLoaded()) {
                interstitialAd3.show();
                detailInterstitialCount = 0;
                SharedPreferences.Editor editor = this.prefs3.edit();
                editor.putInt("detailInterstitial", 0);
                editor.apply();
            } else {
                interstitialAd3 = getInterstitialAd();
                setupInterstitialListener();
                isNavigating = false;
                openEntityDetail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The exit counterpart of showInterstitialAd. With no network, premium, or a count below 5 it
     * leaves at once. Otherwise a loaded ad is shown, the counter reset, and finishing happens
     * after the ad closes through the dialog. An unloaded ad or an exception also leaves
     * immediately. super.onBackPressed bypasses this class's back handling.
     */
    private void showBackPressInterstitial() {
        entityInterstitialCount = prefs3.getInt("entityInterstitial", 0);

        if (!AppHelper.isNetworkAvailable(this) || isPremiumUser || entityInterstitialCount < 5) {
            exitAllowed = true;
            super.onBackPressed();
            return;
        }

        // True so showInterstitialDialog finishes the activity instead of opening detail.
        finishAfterInterstitial = true;
        try {
            if (interstitialAd3 != null && interstitialAd3.isLoaded()) {
                interstitialAd3.show();
                entityInterstitialCount = 0;

                SharedPreferences.Editor editor = prefs3.edit();
                editor.putInt("entityInterstitial", 0);
                editor.apply();
            } else {
                interstitialAd3 = getInterstitialAd();
                isNavigating = false;
                exitAllowed = true;
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isNavigating = false;
            exitAllowed = true;
            super.onBackPressed();
        }
    }

    /**
     * Does nothing while an ad is already marked loaded. The network check decides whether a
     * request goes out.
     */
    public void loadRewardedVideo() {
        if(rewardedAdLoaded){
            return;
        }
        if (AppHelper.checkNetworkWithToast(this, false, null)) {
            AdRequest request = new AdRequest.Builder().build();
            rewardedVideoAd.loadAd(getString(R.string.adMobVideoId), request);
        }
    }

    /**
     * Shows a progress dialog, then plays the ad if it is loaded. Otherwise it requests one and
     * sets showRewardedOnLoad so onRewardedVideoAdLoaded plays it. The dialog is dismissed when
     * the video starts or closes, or when loading is given up.
     */
    protected void showRewardedVideo() {

        progressDialog2.setMessage(getResources().getString(R.string.rewardedVideoProgressDialogMsg));
        progressDialog2.show();

        if (rewardedAdLoaded && rewardedVideoAd != null) {
            showRewardedOnLoad = false;
            if (rewardedVideoAd != null) {
                try {
                    rewardedVideoAd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            showRewardedOnLoad = true;
            loadRewardedVideo();
            System.out.println("adMob: ad not loaded");
        }

    }
    /**
     * Every finish, including the default back handling, returns RESULT_OK with the number of
     * items unlocked this visit.
     */
    @Override
    public void finish() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("new_entity_count",unlockedCount);
        setResult(RESULT_OK,returnIntent);
        super.finish();
    }

    /**
     * The reward is granted here rather than on completion, which is left empty.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        unlockAndRefresh();
    }

    /**
     * The shown ad cannot be reused, so the flag is cleared and a new one preloaded. flyerEnabled
     * is restored as the inverse of the "stop_flyer" preference.
     */
    @Override
    public void onRewardedVideoAdClosed() {

        rewardedAdLoaded = false;

        if(prefs.getBoolean("stop_flyer", false)) {
            flyerEnabled = false;
        }else {
            flyerEnabled = true;
        }

        System.out.println("adMob: onRewardedVideoAdClosed");

        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }
        loadRewardedVideo();

    }

    /**
     * Retries immediately while the failure count is 1 to 5. The sixth failure stops retrying,
     * restores flyerEnabled and dismisses the progress dialog. The count resets only if the user
     * was waiting, with a toast, or when a video starts. Otherwise each later failure stops at
     * once.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        System.out.println("adMob: onRewardedVideoAdFailedToLoad , failed code : " +i);
        rewardedAdLoaded = false;
        rewardedFailCount +=1;

        if(rewardedFailCount <= 5){
            loadRewardedVideo();
        }else {
            if(prefs.getBoolean("stop_flyer", false)) {
                flyerEnabled = false;
            }else {
                flyerEnabled = true;
            }

            if (progressDialog2 != null) {
                progressDialog2.dismiss();
            }

            if (showRewardedOnLoad) {
                rewardedFailCount =0;
                AppHelper.showStyledToast(EntityGridViewActivity.this, getResources().getString(R.string.rewardedVideoNoShowdMsg), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        System.out.println("adMob: onRewardedVideoAdLeftApplication");
        rewardedAdLoaded = false;
    }

    /**
     * Plays the ad immediately if the user is already waiting on the progress dialog, then clears
     * the waiting flag.
     */
    @Override
    public void onRewardedVideoAdLoaded() {

        System.out.println("adMob: onRewardedVideoAdLoaded - " + rewardedVideoAd.isLoaded());

        rewardedAdLoaded = true;
        if (showRewardedOnLoad) {
            try {
                rewardedVideoAd.show();
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }
            showRewardedOnLoad = false;
        }

    }

    /**
     * An opened ad is spent, so the loaded flag is cleared.
     */
    @Override
    public void onRewardedVideoAdOpened() {
        rewardedAdLoaded = false;
        System.out.println("adMob: onRewardedVideoAdOpened");
    }

    /**
     * A start counts as success: failures reset, flyerEnabled turns off and the progress dialog
     * closes.
     */
    @Override
    public void onRewardedVideoStarted() {
        rewardedAdLoaded = false;
        rewardedFailCount = 0;
        flyerEnabled = false;
        System.out.println("adMob: onRewardedVideoStarted");
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Code 750 only pulses the rewarded button. Code 721 with RESULT_OK and "edubank_removed"
     * drops the tapped entry from entities, which is the list given to setupGrid in favorites
     * mode. The activity finishes once no entries remain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 750) {
            animateSortButton();
        } else if(requestCode == 721 && resultCode == RESULT_OK && data.getBooleanExtra("edubank_removed",false)){
            entities.remove(selectedPosition);
            adapter.notifyDataSetChanged();
            if (entities.size()==0){
                finish();
            }
        }
    }

    /**
     * A first back with a search active clears it and reloads the full list. Favorites leave
     * directly without touching counters. Otherwise the back counter is raised first. Example: a
     * stored 4 becomes 5, and with network and exitAllowed false an interstitial is attempted.
     */
    @Override
    public void onBackPressed() {

        if (searchQuery.trim().length() > 0) {
            searchView.setIconified(false);
            hideSortButtons();
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchQuery = "";
            loadEntities();
        } else {
            if (intentExtras.getBoolean("fromfavorites", false)) {
                super.onBackPressed();
            } else {
                entityInterstitialCount = prefs3.getInt("entityInterstitial",0);
                SharedPreferences.Editor editor = prefs3.edit();
                editor.putInt("entityInterstitial", ++entityInterstitialCount);
                editor.apply();

                if (AppHelper.isNetworkAvailable(this) && !exitAllowed) {
                    showBackPressInterstitial();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }


    /**
     * Portrait uses the resource count minus one, landscape the full count. setupContent then
     * rebuilds the grid, reloads the data and resets the sort.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            spanCount = getResources().getInteger(com.seltavik.cg.carcassonne.R.integer.spanCountEntity);
            spanCount-=1;
        } else {
            spanCount = getResources().getInteger(com.seltavik.cg.carcassonne.R.integer.spanCountEntity);
        }
        setupContent();

    }

    /**
     * Views and preferences must be set up before setupContent, which reads the search view, sort
     * controls, rewarded controls and prefs3. Example: with a resource span of 4, rotation 90° or
     * 270° gives 4 columns and any other rotation gives 3.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.seltavik.cg.carcassonne.R.layout.activity_entity_grid_view);


        drawerToggleEnabled = true;

        toolbar5 = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar5);

        loadBannerAd();

        setupDrawer();

        isNavigating = false;

        prefs3 = getSharedPreferences("myPref", 0);

        recyclerView = (RecyclerView) findViewById(com.seltavik.cg.carcassonne.R.id.my_recycler_view);

        searchView = (SearchView)findViewById(com.seltavik.cg.carcassonne.R.id.searchView);
        searchView.setIconified(true);
        searchView.clearFocus();

        sortLayout=(LinearLayout)findViewById(com.seltavik.cg.carcassonne.R.id.llSort);


        sortByAlphabetsText = (TextView) findViewById(com.seltavik.cg.carcassonne.R.id.txtSortByAlphabets);
        sortByPopularityText = (TextView) findViewById(com.seltavik.cg.carcassonne.R.id.txtSortByPopularity);
        sortFreeText = (TextView) findViewById(com.seltavik.cg.carcassonne.R.id.txtSortFree);
        rewardedText = (TextView) findViewById(R.id.rewardedTxt);
        rewardedButton = (Button) findViewById(R.id.rewardedButton);
        progressDialog2 = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        rewardedLayout = (RelativeLayout)(findViewById(R.id.rewardedLayout));
        sortingButton = (ImageButton) findViewById(com.seltavik.cg.carcassonne.R.id.btnSorting);
        sortingCloseButton = (ImageButton) findViewById(com.seltavik.cg.carcassonne.R.id.btnSorting1);
        searchLayout=(LinearLayout)findViewById(com.seltavik.cg.carcassonne.R.id.searchLayout);

        // Selecting the TextView after 2 s is what lets a marquee ellipsize scroll.
        rewardedText.postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedText.setSelected(true);
            }
        }, 2000);

        // Read before the interstitial setup and the first click, both of which check it.
        isPremiumUser = prefs3.getBoolean("is_premium_ad", false);

        recyclerView.setHasFixedSize(true);
        spanCount = getResources().getInteger(com.seltavik.cg.carcassonne.R.integer.spanCountEntity);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270){
            spanCount = getResources().getInteger(com.seltavik.cg.carcassonne.R.integer.spanCountEntity);
        }else{
            spanCount = getResources().getInteger(com.seltavik.cg.carcassonne.R.integer.spanCountEntity);
            spanCount-=1;
        }


        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSortColors();
                searchView.setIconified(false);
            }
        });


        // Premium users never get an interstitial object, and showInterstitialAd returns early for
        // them.
        if(!prefs3.getBoolean("is_premium_ad", false)) {
            interstitialAd3 = getInterstitialAd();
        }



        // The rewarded ad reports to this activity through the RewardedVideoAdListener methods
        // above.
        if (!rewardedAdLoaded) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedVideoAd.setRewardedVideoAdListener(this);
        }

        setupContent();

    }

    /**
     * Returning from a detail screen lands here. The tap guard and sort panel reset, and the
     * counters are reread. With network, a missing or unloaded interstitial gets its listener
     * attached so later closes reach showInterstitialDialog.
     */
    @Override
    protected void onResume() {
        super.onResume();

        sortLayout.setVisibility(View.GONE);
        sortingButton.setVisibility(View.VISIBLE);
        sortingCloseButton.setVisibility(View.GONE);
        sortingVisible = false;
        isNavigating = false;

        loadBannerAd();

        if (!isPremiumUser) {

            detailInterstitialCount = prefs3.getInt("detailInterstitial", 0);
            entityInterstitialCount = prefs3.getInt("entityInterstitial", 0);

            if (AppHelper.isNetworkAvailable(this)) {
                if (interstitialAd3 == null) {
                    interstitialAd3 = getInterstitialAd();
                    if (!interstitialAd3.isLoaded()) {
                        setupInterstitialListener();
                    }
                } else if (!interstitialAd3.isLoaded()) {
                    setupInterstitialListener();
                }
            }

            System.out.println("Ad call, interstitialDetailCount: " + detailInterstitialCount + " interstitialBackPressCount: " + entityInterstitialCount);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // intentExtras is already set by setupContent in onCreate, which runs before onStart. Any
        // analytics failure is printed and ignored.
        try {
            AppHelper.getInstance(EntityGridViewActivity.this).onAppStart(getApplicationContext());
            AppHelper.getInstance(EntityGridViewActivity.this).logSelectItem("Entities Grid List Page", intentExtras.getString("selected_subcat"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Tracking runs before super.onStop, and its exceptions are swallowed so stopping
        // continues.
        try {
        	AppHelper.getInstance(EntityGridViewActivity.this).trackAction("Entities Grid List Page");
            AppHelper.getInstance(EntityGridViewActivity.this).onAppStop(getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

}
