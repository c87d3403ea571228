package com.seltavik.cg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.carcassonne.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.core.base.callback.AuthCallback;
import app.core.base.callback.EmailCheckCallback;
import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DataProvider;
import app.listener.EdubankSyncCallback;
import app.listener.ReviewSyncCallback;
import app.model.AppInfo;
import app.model.Category;
import app.model.Contribution;
import app.model.CrossPromotion;
import app.model.Entity;
import app.model.ExpandableItem;
import app.model.FavouriteEntry;
import app.ui.adapter.ExpandableMenuAdapter;
import app.ui.adapter.LanguageDialogAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Base of the app's screens. It gives each screen its toolbar and title, the navigation drawer
 * (for the screens whose layout holds one), the banner and interstitial ads (none for users who
 * bought the ad-free package), image loading from the downloaded media, and the Firebase sign-in
 * with the sync of the user's favourites and reviews that follows it.
 *
 * A screen with a drawer holds a DrawerLayout with the id drawer_layout and, inside its drawer, an
 * ExpandableListView with the id nav_menu_list. A screen with a banner holds an AdView with the id
 * adView, inside a layout adViewLayout, itself inside bannerAdHeightLayout (both optional).
 */
public class BaseActivity extends AppCompatActivity {

    /** Launches of a fact-showing screen between two fact images (the counter runs 0..factInterval). */
    public static int factInterval = 3;
    /** The base screen that was created or resumed last; null once it is destroyed. */
    public static Activity currentActivity;

    /** Toolbar navigation opens the drawer (true) instead of acting as up/back. */
    public boolean drawerToggleEnabled = false;
    /**
     * The screen allows the fact/news flyer (FlyerActivity), which pops up over a screen that has
     * stayed in front for FLYER_DELAY_MS, unless the user turned flyers off ("stop_flyer"). Screens
     * turn it off while an ad video or a dialog is up, and those that show facts or news themselves.
     */
    public boolean flyerEnabled = true;
    /** The same switch under the name SubCatGridViewActivity uses; the flyer needs both. */
    public boolean backgroundFlyerEnabled = true;
    /** A login was started to open the feedback screen; screens read it in onResume. */
    public boolean loginInProgress = false;
    /** The entity on screen is a premium one (set by the place screen). */
    public boolean isPremiumTerm = false;
    /** This screen is the home screen: the drawer's home entry only closes the drawer. */
    public boolean isHomeScreen = false;
    /** This screen is a list screen (set by the detail screens to false). */
    public boolean isListScreen = false;
    /** A rewarded video is loaded and waiting to be shown. */
    public boolean rewardedAdLoaded = false;
    /** The navigation drawer may be opened on this screen. */
    public boolean showNavMenu = true;
    /** The toolbar offers the phrasebook's base-language chooser. */
    public boolean showLanguageMenu = false;
    /** The e-mail sign-in dialog has checked the address and now waits for the password. */
    public boolean linkAccountPending = false;
    /** The address checked by the e-mail sign-in dialog already has an account. */
    public boolean accountExists = false;

    public FirebaseAuth firebaseAuth;
    public FirebaseUser currentUser;
    /** The app preferences ("myPref"); sharedPreferences is the same object. */
    public SharedPreferences prefs;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor prefsEditor;
    public RewardedVideoAd rewardedVideoAd;
    public RewardedVideoAd rewardedVideoAdSecondary;
    public Bundle extras;
    public AppSession appSession;

    /** Package of the screens that the drawer opens by name. */
    private static final String SCREEN_PACKAGE = "com.seltavik.cg.activity.";
    /** Where the entity images of the image packs are served, by file name (as WodNotificationTask loads them). */
    private static final String MEDIA_BASE_URL = "https://storage.googleapis.com/media_assets/";
    /** The tables that have a drawer entry of their own, under their table name as key. */
    private static final String[] TABLE_MENU_KEYS = {"route", "Celebrity_Cells", "movie", "animal", "flora", "ld_word"};
    /**
     * The item id of the language entry; onOptionsItemSelected matches on it.
     */
    private static final int MENU_LANGUAGE = Menu.FIRST + 41;
    private static final int MAX_MENU_APPS = 4;

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private final HashMap<String, Category> menuCategories = new HashMap<>();
    /** The promoted (featured) apps of the drawer; null until the drawer is first built. */
    private ArrayList<CrossPromotion> menuApps;
    private AdView bannerAdView;
    private boolean bannerLoaded = false;
    /** Time a screen that allows it stays in front before the flyer is shown over it. */
    private static final long FLYER_DELAY_MS = 60 * 1000;
    private final Handler flyerHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs FLYER_DELAY_MS after onResume. It opens the flyer only if this screen is still in front
     * and the flags still allow it, because a video or a dialog may have turned them off
     * meanwhile.
     */
    private final Runnable showFlyer = () -> {
        if (currentActivity == this && !isFinishing() && flyerAllowed()) {
            startActivity(new Intent(this, FlyerActivity.class));
        }
    };

    /**
     * What the sync services take from the session: the app preferences, which hold the signed-in
     * user's login state ("is_firebase_login", "firebase_user_id").
     */
    public static class AppSession {
        private final SharedPreferences syncParams;

        public AppSession(SharedPreferences syncParams) {
            this.syncParams = syncParams;
        }

        public SharedPreferences getSyncParams() {
            return syncParams;
        }
    }

    public BaseActivity() {
    }

    // ---------- lifecycle ----------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen brings its own Toolbar (setupToolbar), so the window's action bar is
        // turned off before the screen sets its content view.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set again in onResume, because returning to this screen makes it the front one again.
        // onDestroy clears it only while it still points here, so a newer screen is not cleared.
        currentActivity = this;
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        // Both names refer to one object, so a write through either is seen through the other.
        sharedPreferences = prefs;
        prefsEditor = prefs.edit();
        firebaseAuth = FirebaseAuth.getInstance();
        currentUser = firebaseAuth.getCurrentUser();
        // The sync services read the login state through this session, from the same preferences.
        appSession = new AppSession(prefs);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }
        if (rewardedVideoAdSecondary != null) {
            rewardedVideoAdSecondary.resume(this);
        }
        // Every resume with a network sends the contributions still stored.
        sendOfflineContributions();
        // The flags are checked again when the time is up: a video or dialog may have started.
        flyerHandler.removeCallbacks(showFlyer);
        // Re-posted on every resume, after any earlier post was removed, so at most one flyer is
        // pending per screen.
        if (flyerAllowed()) {
            flyerHandler.postDelayed(showFlyer, FLYER_DELAY_MS);
        }
    }

    private boolean flyerAllowed() {
        return flyerEnabled && backgroundFlyerEnabled && prefs != null && !prefs.getBoolean("stop_flyer", false);
    }

    @Override
    protected void onPause() {
        // A pending flyer is dropped on pause, so it never pops up over another screen.
        flyerHandler.removeCallbacks(showFlyer);
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
        if (rewardedVideoAdSecondary != null) {
            rewardedVideoAdSecondary.pause(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }
        if (rewardedVideoAdSecondary != null) {
            rewardedVideoAdSecondary.destroy(this);
        }
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; back leaves the screen only when it is closed.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (showLanguageMenu) {
            menu.add(Menu.NONE, MENU_LANGUAGE, Menu.NONE, R.string.nav_language)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle sees the home button first: on a drawer screen the button opens the
        // drawer instead of going back.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == MENU_LANGUAGE) {
            showLanguageChooser(null);
            return true;
        }
        // Without a drawer toggle, the up button acts as back, which first closes an open drawer.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---------- toolbar ----------

    /**
     * Makes the toolbar the screen's action bar; showHomeAsUp shows its navigation button (up, or
     * the drawer button once setupDrawer has run on a drawer screen).
     */
    public void setupToolbar(boolean showHomeAsUp, Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        this.toolbar = toolbar;
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
            actionBar.setHomeButtonEnabled(showHomeAsUp);
        }
    }

    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        } else if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Sets the title in the font of the phrasebook's base language ("base_lang_selected"): the
     * Gurmukhi font for punjabi and the Indic font for gujarati, telugu, malayalam and tamil, as the
     * language screens use. Other languages, or a font missing from the assets, keep the toolbar's
     * own font.
     */
    public void setToolbarTitleWithFont(String title) {
        setToolbarTitle(title);
        if (toolbar == null || title == null) {
            return;
        }
        String language = prefs == null ? null : prefs.getString("base_lang_selected", null);
        String fontAsset = null;
        if ("punjabi".equalsIgnoreCase(language)) {
            fontAsset = "fonts/bulara_5.ttf";
        } else if ("gujarati".equalsIgnoreCase(language) || "telugu".equalsIgnoreCase(language)
                || "malayalam".equalsIgnoreCase(language) || "tamil".equalsIgnoreCase(language)) {
            fontAsset = "fonts/shruti.ttf";
        }
        if (fontAsset == null) {
            return;
        }
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), fontAsset);
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                // The toolbar shows its title in a child TextView, so the child whose text equals
                // the title gets the font. setToolbarTitle runs first so that this child already
                // holds the title.
                if (child instanceof TextView && title.contentEquals(((TextView) child).getText())) {
                    ((TextView) child).setTypeface(typeface);
                }
            }
        } catch (RuntimeException e) {
            // createFromAsset throws for a missing font asset; the title then keeps the toolbar's
            // font.
            e.printStackTrace();
        }
    }

    // ---------- navigation drawer ----------

    /**
     * Fills the drawer of a screen whose layout holds one (drawer_layout with the list
     * nav_menu_list); other screens are left as they are. Called again from onResume by the grid
     * screens, so it rebuilds the menu (login state, purchases) each time.
     */
    public void setupDrawer() {
        View drawerView = findViewById(R.id.drawer_layout);
        View listView = findViewById(R.id.nav_menu_list);
        // A screen without these two views gets no drawer, and drawerLayout keeps its earlier
        // value.
        if (!(drawerView instanceof DrawerLayout) || !(listView instanceof ExpandableListView)) {
            return;
        }
        drawerLayout = (DrawerLayout) drawerView;
        ExpandableListView menuList = (ExpandableListView) listView;
        // A rebuild removes the old toggle first, so repeated calls from onResume never stack
        // drawer listeners.
        if (drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
            drawerToggle = null;
        }
        if (!showNavMenu || !drawerToggleEnabled) {
            // A locked drawer cannot be swiped open. drawerToggle stays null, so the home button
            // acts as up.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            return;
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        if (toolbar != null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.nav_drawer_open, R.string.nav_drawer_close);
        } else {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                    R.string.nav_drawer_open, R.string.nav_drawer_close);
        }
        drawerLayout.addDrawerListener(drawerToggle);
        // The toggle is synced at once, so a rebuilt drawer shows the right button before
        // onPostCreate.
        drawerToggle.syncState();

        final List<ExpandableItem> groups = new ArrayList<>();
        final HashMap<ExpandableItem, List<ExpandableItem>> children = new HashMap<>();
        buildMenu(groups, children);
        menuList.setAdapter(new ExpandableMenuAdapter(this, groups, children));
        menuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ExpandableItem group = groups.get(groupPosition);
                // The favourites change on the detail screens: their sections are read as the entry opens.
                if ("eduBank".equals(group.key)) {
                    // The favourites are read again on every tap, since they change on the detail
                    // screens.
                    children.put(group, favouriteItems());
                    ((ExpandableMenuAdapter) parent.getExpandableListAdapter()).notifyDataSetChanged();
                }
                // A group with children (Places, favourites) expands; a section label does nothing.
                if (children.containsKey(group)) {
                    // Returning false lets the list expand or collapse the group itself.
                    return false;
                }
                // "grouping" is the label of the second part of the menu; a tap on it is consumed
                // and does nothing.
                if (!"grouping".equals(group.key)) {
                    onMenuItemSelected(group);
                }
                return true;
            }
        });
        menuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Child clicks only come from groups that have a children entry, so this lookup
                // finds a list.
                ExpandableItem child = children.get(groups.get(groupPosition)).get(childPosition);
                // Under the favourites entry a child opens that section's favourites; under Places
                // it opens the section's screen.
                if ("eduBank".equals(groups.get(groupPosition).key)) {
                    openFavourites(child);
                } else {
                    onMenuItemSelected(child);
                }
                return true;
            }
        });
    }

    /**
     * The drawer entries: home, the sections of the content database in their home order (the
     * place tables folded under one Places entry), news, and then the user's reviews, the ad-free
     * purchase, the promoted apps, sharing and rating. A section is listed only when its screen is
     * part of the app.
     */
    private void buildMenu(List<ExpandableItem> groups, HashMap<ExpandableItem, List<ExpandableItem>> children) {
        // Cleared on every rebuild, so the keys match the current database.
        menuCategories.clear();
        addScreenItem(groups, getString(R.string.nav_item_home), "home");

        ExpandableItem places = menuItem(getString(R.string.nav_item_places), "Places");
        List<ExpandableItem> placeItems = new ArrayList<>();
        ArrayList<Category> categories = DataProvider.getInstance().getAllHomeCategories();
        for (Category category : categories) {
            if ("places".equalsIgnoreCase(category.getDataLine())) {
                // Place tables are keyed by table name, which is what screenIntentFor's default
                // branch looks up.
                menuCategories.put(category.getTableName(), category);
                // Places takes the position of the first place table.
                if (!groups.contains(places)) {
                    groups.add(places);
                }
                ExpandableItem child = menuItem(category.getName(), category.getTableName());
                if (canOpen(child)) {
                    placeItems.add(child);
                }
            } else {
                String key = menuKeyFor(category);
                if (key != null) {
                    menuCategories.put(key, category);
                    addScreenItem(groups, category.getName(), key);
                }
            }
        }
        if (!placeItems.isEmpty()) {
            children.put(places, placeItems);
        } else {
            // With no place table that can be opened, the Places entry is dropped again.
            groups.remove(places);
        }
        // The news feed is not a table of the content database; it is listed unless it is one.
        if (!menuCategories.containsKey("News")) {
            addScreenItem(groups, getString(R.string.nav_item_news), "News");
        }

        groups.add(menuItem(getString(R.string.nav_item_more), "grouping"));
        // Reviews need a signed-in user, anonymous or not.
        if (getCurrentUserId() != null) {
            addScreenItem(groups, getString(R.string.nav_item_reviews), "reviews");
        }
        ExpandableItem favourites = menuItem(getString(R.string.nav_item_edubank), "eduBank");
        groups.add(favourites);
        children.put(favourites, new ArrayList<ExpandableItem>()); // filled when it opens
        // A guest signs in to an e-mail account here (SignInClickListener); the guest's data moves to it.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null && user.isAnonymous()) {
            groups.add(menuItem(getString(R.string.sign_in), "sign_in"));
        }
        if (!isAdFree()) {
            addScreenItem(groups, getString(R.string.nav_item_go_premium), "go_premium");
        }
        addScreenItem(groups, getString(R.string.nav_item_more_apps), "moreApps");
        // Read once per screen: each DataProvider(true) opens the user database anew.
        if (menuApps == null) {
            menuApps = new DataProvider(true).getCrossPromotions(1, null);
        }
        // At most MAX_MENU_APPS (4) promoted apps, keyed moreApps0 to moreApps3.
        // onMenuItemSelected reads the index back from the key.
        for (int i = 0; i < menuApps.size() && i < MAX_MENU_APPS; i++) {
            groups.add(menuItem(menuApps.get(i).getAppName(), "moreApps" + i));
        }
        groups.add(menuItem(getString(R.string.nav_item_share_app), "share_app"));
        groups.add(menuItem(getString(R.string.nav_item_rate_app), "rate_app"));
    }

    /** The sections that hold favourites, one entry each, keyed by table. */
    private static List<ExpandableItem> favouriteItems() {
        List<ExpandableItem> items = new ArrayList<>();
        // Each favourite group is a table; its entry is titled with that table's section name from
        // the content database.
        for (Entity group : new DataProvider(true).getFavoriteGroups()) {
            items.add(menuItem(DataProvider.getInstance().getCategoryName(group.getTableName()), group.getTableName()));
        }
        return items;
    }

    /** The favourites of one section: the entity grid, or the word list for phrases. */
    private void openFavourites(ExpandableItem item) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        String table = item.key;
        // Phrases ("ld_word") open the word list, and every other table opens the entity grid.
        startActivity(screen("ld_word".equalsIgnoreCase(table) ? "LanguagesDetailViewActivity" : "EntityGridViewActivity")
                .putExtra("fromfavorites", true).putExtra("table_name", table).putExtra("catName", item.title)
                .putExtra("detail_view_type", DataProvider.getInstance().getFlagDetailView(table)));
    }

    private void addScreenItem(List<ExpandableItem> groups, String title, String key) {
        ExpandableItem item = menuItem(title, key);
        if (canOpen(item)) {
            groups.add(item);
        }
    }

    private static ExpandableItem menuItem(String title, String key) {
        ExpandableItem item = new ExpandableItem();
        item.title = title;
        item.key = key;
        return item;
    }

    /** The drawer key of a home section, as ExpandableMenuAdapter knows them; null for none. */
    private static String menuKeyFor(Category category) {
        String table = category.getTableName();
        String dataLine = category.getDataLine();
        // Food is matched by its table before any data line, so it gets "cc" whatever its data
        // line.
        if ("food".equalsIgnoreCase(table)) {
            return "cc";
        } else if ("facts".equalsIgnoreCase(dataLine)) {
            return "Facts";
        } else if ("events".equalsIgnoreCase(dataLine)) {
            return "Events";
        } else if ("outlook".equalsIgnoreCase(dataLine)) {
            return "Outlook";
        } else if ("news".equalsIgnoreCase(dataLine)) {
            return "News";
        }
        // Matched without regard to case, but the key is returned as written in TABLE_MENU_KEYS.
        // For example, a table "Movie" gets "movie".
        for (String key : TABLE_MENU_KEYS) {
            if (key.equalsIgnoreCase(table)) {
                return key;
            }
        }
        return null;
    }

    /** True when the entry needs no screen, or when its screen is declared in the app. */
    private boolean canOpen(ExpandableItem item) {
        Intent intent = screenIntentFor(item);
        // resolveActivity answers null for an undeclared screen, so that entry is left out.
        // Entries that are actions have no intent and are always kept.
        return intent == null || getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * The screen that a drawer entry opens, or null for the entries that are actions. The screens
     * are named rather than referenced, so the base class needs none of them (most are its own
     * subclasses) to compile.
     */
    private Intent screenIntentFor(ExpandableItem item) {
        String key = item.key;
        Category category = menuCategories.get(key);
        switch (key) {
            case "home":
                // CLEAR_TOP with SINGLE_TOP returns to the existing home screen instead of
                // stacking a new one.
                return screen("ActivityHomeNew").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            case "News":
                return screen("NewsActivityNew").putExtra("catName", item.title);
            case "Facts":
                return screen("FactsActivity").putExtra("catName", item.title);
            case "Outlook":
                return screen("OutlookActivity").putExtra("catName", item.title);
            case "Events":
                // "On this day": the events screen opens on today's date.
                Calendar today = Calendar.getInstance();
                return screen("HistoricalEventsActivity").putExtra("catName", item.title)
                        .putExtra("day", today.get(Calendar.DAY_OF_MONTH))
                        .putExtra("month", today.get(Calendar.MONTH) + 1)
                        .putExtra("year", today.get(Calendar.YEAR));
            case "ld_word":
                return screen("LanguagesGridViewActivity");
            case "reviews":
                return screen("UserActivity");
            case "go_premium":
                return screen("PremiumActivity");
            case "moreApps":
                return screen("CrousalActivityNew");
            default:
                if (category != null) {
                    // A place table (child of Places) or a section table: its grid of
                    // sub-categories, which opens the entity grid.
                    return screen("SubCatGridViewActivity")
                            .putExtra("table_name", category.getTableName())
                            .putExtra("catName", category.getName())
                            .putExtra("detail_view_type", category.getFlagDetailView());
                }
                // The keys without a category ("sign_in", "share_app", "rate_app", "grouping",
                // "eduBank", "moreApps0" to "moreApps3") are actions that onMenuItemSelected
                // handles, or labels.
                return null;
        }
    }

    private Intent screen(String simpleName) {
        // Named by a string, so a missing class only shows when the screen is resolved or started,
        // not at compile time.
        return new Intent().setClassName(this, SCREEN_PACKAGE + simpleName);
    }

    private void onMenuItemSelected(ExpandableItem item) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        AppHelper.getInstance(this).logSelectItem("Navigation Drawer", item.title);
        String key = item.key;
        // On the home screen the home entry only closes the drawer.
        if ("home".equals(key) && isHomeScreen) {
            return;
        }
        if ("share_app".equals(key)) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.nav_share_app_msg,
                    getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(Intent.createChooser(share, item.title));
            return;
        }
        if ("rate_app".equals(key)) {
            AppHelper.showRateDialog(this);
            return;
        }
        if ("sign_in".equals(key)) {
            showEmailSignInDialog();
            return;
        }
        // "moreApps" alone opens the promoted apps screen, while a numbered key opens one app's
        // store page. For example, "moreApps2" gives index 2.
        if (key.startsWith("moreApps") && key.length() > "moreApps".length()) {
            int index = Integer.parseInt(key.substring("moreApps".length()));
            if (menuApps != null && index < menuApps.size()) {
                openStorePage(menuApps.get(index).getPackageName());
            }
            return;
        }
        Intent intent = screenIntentFor(item);
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void openStorePage(String packageName) {
        try {
            // The market: address opens the store app. When no app handles it, the store's web
            // page opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * The phrasebook's base-language chooser: the languages of the content database with their
     * translated names; a new choice is stored in "base_lang_selected" (with the interface messages
     * of that language) and the screen is rebuilt, or afterChoice runs when one is given.
     */
    void showLanguageChooser(final Runnable afterChoice) {
        final ArrayList<String> languages = DataProvider.getInstance().getLanguageNames();
        // With no languages there is no dialog, and afterChoice never runs.
        if (languages.isEmpty()) {
            return;
        }
        final String selected = prefs.getString("base_lang_selected", null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.nav_choose_language)
                .setAdapter(new LanguageDialogAdapter(this, languages, selected), (dialog, which) -> {
                    String chosen = languages.get(which);
                    // Choosing the current language changes nothing and does not run afterChoice.
                    if (!chosen.equalsIgnoreCase(selected)) {
                        prefsEditor.putString("base_lang_selected", chosen).putBoolean("base_language_changed", true).apply();
                        // The translated values are built before afterChoice runs or the screen is
                        // rebuilt.
                        new DataProvider(true).createTranslatedValuesTable(chosen);
                        if (afterChoice != null) {
                            afterChoice.run();
                        } else {
                            // The screen is rebuilt so that it picks up the new language.
                            recreate();
                        }
                    }
                })
                .show();
    }

    // ---------- ads ----------

    /** The user bought the ad-free package (PremiumActivity sets it with every full purchase). */
    private boolean isAdFree() {
        return prefs != null && prefs.getBoolean("is_premium_ad", false);
    }

    /**
     * Loads the banner of a screen whose layout holds the AdView "adView". Ad-free users, and
     * users without a network, get no banner: its layout is hidden. The layout is shown once an ad
     * has arrived. Screens may call this again (onResume); a loaded or loading banner is kept.
     */
    public void loadBannerAd() {
        View view = findViewById(R.id.adView);
        if (!(view instanceof AdView)) {
            return;
        }
        final AdView adView = (AdView) view;
        // Kept for pause, resume and destroy even when no ad is requested.
        bannerAdView = adView;
        final View bannerLayout = bannerLayoutOf(adView);
        if (isAdFree() || !hasNetwork()) {
            bannerLayout.setVisibility(View.GONE);
            return;
        }
        // Repeated calls (onResume) do nothing while a banner is loaded or loading, so no second
        // request is made.
        if (bannerLoaded || adView.isLoading()) {
            return;
        }
        try {
            // A size or unit id set in the layout is kept; only missing ones are set here. An
            // AdView takes its size only once.
            if (adView.getAdSize() == null) {
                adView.setAdSize(bannerSizeForScreen());
            }
            if (TextUtils.isEmpty(adView.getAdUnitId())) {
                adView.setAdUnitId(getString(R.string.adMobBannerId));
            }
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    bannerLoaded = true;
                    bannerLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    System.out.println("adMob: banner failed to load, code " + errorCode);
                    bannerLayout.setVisibility(View.GONE);
                }
            });
            // The banner stays hidden until onAdLoaded; after a failure it stays hidden.
            bannerLayout.setVisibility(View.GONE);
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /** Same as loadBannerAd, which sizes the banner to the screen width before loading it. */
    public void checkAndSetBannerDimension() {
        loadBannerAd();
    }

    /** The outermost banner layout present: bannerAdHeightLayout, adViewLayout or the AdView. */
    private View bannerLayoutOf(AdView adView) {
        View layout = findViewById(R.id.bannerAdHeightLayout);
        if (layout == null) {
            layout = findViewById(R.id.adViewLayout);
        }
        return layout != null ? layout : adView;
    }

    /** A network connection is up (the active network; no toast). */
    private boolean hasNetwork() {
        return AppHelper.checkNetworkWithToast(this, false, null);
    }

    /** An anchored adaptive banner as wide as the screen. */
    private AdSize bannerSizeForScreen() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixels to dp. For example, 1080 px at density 3.0 gives 360 dp.
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, widthDp);
    }

    /**
     * A new interstitial, already loading for users who see ads. The screens keep it and show it
     * once isLoaded(); they ask for a fresh one after it was shown or failed.
     */
    public InterstitialAd getInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.adMobInterstitialId));
        // For ad-free or offline users the ad is returned unloaded, so isLoaded() stays false and
        // it is never shown.
        if (!isAdFree() && hasNetwork()) {
            try {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return interstitialAd;
    }

    // ---------- images ----------

    /**
     * Shows an image of the downloaded media: the file at path (the storage folder plus the image
     * folder plus fileName) when it is on the device. When it is not, an entity image
     * (fromServer true) is fetched from the media server by its file name; any other image shows
     * the default image.
     */
    public void loadImageWithPicasso(Context context, ImageView imageView, String fileName, String path, boolean fromServer) {
        if (imageView == null) {
            return;
        }
        Picasso picasso = Picasso.with(context);
        File file = path == null ? null : new File(path);
        RequestCreator request;
        // An empty file counts as missing.
        if (file != null && file.isFile() && file.length() > 0) {
            request = picasso.load(file);
        } else if (fromServer && !TextUtils.isEmpty(fileName)) {
            // Only spaces are escaped. For example, "old town.jpg" becomes "old%20town.jpg".
            request = picasso.load(MEDIA_BASE_URL + fileName.replaceAll(" ", "%20"));
        } else {
            // Cancelling first keeps an earlier request for a recycled view from replacing the
            // default image later.
            picasso.cancelRequest(imageView);
            imageView.setImageResource(R.drawable.ic_default_image_logo);
            return;
        }
        request.placeholder(R.drawable.ic_default_image_logo)
                .error(R.drawable.ic_default_image_logo)
                .into(imageView);
    }

    /** Same as loadImageWithPicasso; Picasso keeps the decoded images in its memory cache. */
    public void loadImageWithCache(Context context, ImageView imageView, String fileName, String path, boolean fromServer) {
        loadImageWithPicasso(context, imageView, fileName, path, fromServer);
    }

    /**
     * The icon of the index-th promoted app of the drawer: the copy in the "category/" folder
     * named like the last part of its image address when it is there, the address otherwise.
     */
    public void loadMoreAppIcon(Context context, ImageView imageView, int index) {
        // An index beyond the list, or a drawer not yet built, shows the default image.
        String imageUrl = menuApps != null && index < menuApps.size() ? menuApps.get(index).getImageUrl() : null;
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(R.drawable.ic_default_image_logo);
            return;
        }
        // The last path segment. For example, ".../icons/app.png" gives "app.png"; an address
        // without '/' is used whole (-1 + 1 = 0).
        String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        File file = new File(AppConfig.basePath + "category/" + fileName);
        RequestCreator request = file.isFile() ? Picasso.with(context).load(file) : Picasso.with(context).load(imageUrl);
        request.placeholder(R.drawable.ic_default_image_logo)
                .error(R.drawable.ic_default_image_logo)
                .into(imageView);
    }

    /** A circular copy of the bitmap: its centred square, clipped to a circle. */
    public Bitmap getCircleBitmap(Bitmap bitmap) {
        // The circle's diameter is the shorter side.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap circle = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix centre = new Matrix();
        // Moves the bitmap so that its middle square lands on the canvas. For example, a 200×100
        // bitmap is shifted 50 px left.
        centre.setTranslate(-(bitmap.getWidth() - side) / 2f, -(bitmap.getHeight() - side) / 2f);
        shader.setLocalMatrix(centre);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = side / 2f;
        new Canvas(circle).drawCircle(radius, radius, radius, paint);
        return circle;
    }

    /**
     * The shared parts of a screen that sets up its own layout (the recipe screen): the signed-in
     * user, the drawer if the layout has one, and the banner.
     */
    public void initBaseViews() {
        firebaseAuth = FirebaseAuth.getInstance();
        // Read before setupDrawer, since the drawer entries depend on the login.
        currentUser = firebaseAuth.getCurrentUser();
        setupDrawer();
        loadBannerAd();
    }

    // ---------- sign-in and sync ----------

    /** The Firebase uid of the signed-in user (anonymous or not), or null. */
    public String getCurrentUserId() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getUid();
    }

    /**
     * Asks a user who is not signed in to sign in, in the sign-in dialog: with e-mail
     * (showEmailSignInDialog), as a guest (anonymous account) or later. After a guest sign-in the user is
     * saved and synced, the screen given by intent (if any) opens, and refreshProfile rebuilds the
     * drawer (its entries depend on the login).
     * isStartTopScore has no use in this app (it has no score screen). "Later" clears
     * loginInProgress, so the screen does not open its feedback page.
     */
    public void requireLogin(final Intent intent, boolean isTriggeredFromClickEvent, String msg, String later,
                             final boolean refreshProfile, boolean isStartTopScore) {
        // Anyone signed in, guest included, gets no dialog.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            return;
        }
        final Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
        dialog.setContentView(R.layout.dialog_firebase_login);
        ((TextView) dialog.findViewById(R.id.login_title)).setText(R.string.user_login_text);
        ((TextView) dialog.findViewById(R.id.login_msg)).setText(msg == null ? getString(R.string.edubank_login_advantage_alert) : msg);
        dialog.findViewById(R.id.ll_login_email).setOnClickListener(v -> {
            dialog.dismiss();
            showEmailSignInDialog();
        });
        LinearLayout guestButton = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
        ((TextView) dialog.findViewById(R.id.login_guest)).setText(R.string.sign_in_guest_login_text);
        LinearLayout laterButton = (LinearLayout) dialog.findViewById(R.id.ll_later);
        ((TextView) dialog.findViewById(R.id.login_later)).setText(later == null ? getString(R.string.later) : later);
        guestButton.setOnClickListener(v -> {
            dialog.dismiss();
            signInAsGuest(intent, refreshProfile);
        });
        laterButton.setOnClickListener(v -> {
            loginInProgress = false;
            dialog.dismiss();
        });
        // Only a tap on the screen asked for the login, so only then may the user back out of it.
        dialog.setCancelable(isTriggeredFromClickEvent);
        // Backing out clears loginInProgress, as "later" does.
        dialog.setOnCancelListener(d -> loginInProgress = false);
        dialog.show();
    }

    /**
     * The e-mail sign-in dialog. SignInClickListener handles its button: the first tap checks
     * whether the address has an account, the second signs in to that account and moves the
     * guest's data to it, or turns the guest into a new account with the name given. Cancel (or
     * back) clears loginInProgress, as "later" does.
     */
    public void showEmailSignInDialog() {
        // Reset so that every dialog starts at the address-check step.
        linkAccountPending = false;
        accountExists = false;
        final Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
        dialog.setContentView(R.layout.dialog_email_sign_in);
        Button primaryButton = (Button) dialog.findViewById(R.id.sign_in_primary);
        Button secondaryButton = (Button) dialog.findViewById(R.id.sign_in_secondary);
        primaryButton.setOnClickListener(new SignInClickListener(this,
                (EditText) dialog.findViewById(R.id.sign_in_email),
                (ProgressBar) dialog.findViewById(R.id.sign_in_progress), primaryButton,
                (EditText) dialog.findViewById(R.id.sign_in_name), secondaryButton,
                (EditText) dialog.findViewById(R.id.sign_in_password), dialog));
        // cancel rather than dismiss, so the cancel listener clears loginInProgress.
        secondaryButton.setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> loginInProgress = false);
        dialog.show();
    }

    private void signInAsGuest(final Intent intent, final boolean refreshProfile) {
        // Offline: a toast, and the pending login is dropped.
        if (!AppHelper.checkNetworkWithToast(this, true, getString(R.string.checknetwork))) {
            loginInProgress = false;
            return;
        }
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, (Task<AuthResult> task) -> {
            if (task.isSuccessful()) {
                // A sign-in asked for by a review button opens the review page now.
                if (loginInProgress) {
                    // Cleared before the page opens, so that a resume does not act on it again.
                    loginInProgress = false;
                    openFeedback();
                    // With the review page opening, reviews are not synced here, only favourites.
                    saveLoginAndSync(true, false);
                } else {
                    saveLoginAndSync(true, true);
                }
                if (intent != null) {
                    startActivity(intent);
                }
                if (refreshProfile) {
                    // Rebuilt so the drawer shows the guest's entries (sign in, reviews).
                    setupDrawer();
                }
            } else {
                loginInProgress = false;
                AppHelper.showStyledToast(this, getString(R.string.guest_sign_in_failed_msg), Toast.LENGTH_LONG);
            }
        });
    }

    /** The screen's review page, for the screens that ask for a sign-in before a review. */
    public void openFeedback() {
    }

    /**
     * Sends the contributions kept while offline (firebase_contribution) once the app has network
     * again; each row is deleted when its document is written.
     */
    private void sendOfflineContributions() {
        if (!AppHelper.checkNetworkWithToast(this, false, null)) {
            return;
        }
        for (Contribution contribution : new DataProvider(true).getFirebaseContributions()) {
            try {
                JSONObject content = new JSONObject(contribution.getPostDetails());
                Map<String, Object> entry = new HashMap<>();
                for (Iterator<String> keys = content.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // get keeps the JSON types, so numbers and nested objects are passed on as
                    // parsed.
                    entry.put(key, content.get(key));
                }
                AppHelper.savePendingContribution(this, contribution.getCategory(), contribution.getDate(), entry,
                        contribution.getId(), prefs.getString("firebase_user_id", null));
            } catch (JSONException e) {
                // A row that is not valid JSON is skipped here.
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the signed-in user: in the preferences ("firebase_user_id", "userEmailId") and in
     * Firestore (saveUserToFirestore). Then syncs the user's favourites (syncFavourites) and
     * reviews (syncReviews) with Firestore. The account screens pass false for both after linking
     * an account, whose data is already in place or is copied by the migration.
     */
    public void saveLoginAndSync(boolean syncFavourites, boolean syncReviews) {
        firebaseAuth = FirebaseAuth.getInstance();
        currentUser = firebaseAuth.getCurrentUser();
        if (currentUser == null) {
            return;
        }
        prefsEditor.putString("firebase_user_id", currentUser.getUid());
        // An anonymous user has no address, so this may store null.
        prefsEditor.putString("userEmailId", currentUser.getEmail());
        prefsEditor.apply();
        saveUserToFirestore();
        if (syncFavourites) {
            syncFavourites();
        }
        if (syncReviews) {
            AppHelper.syncCurrentUserReviews(reviewSyncCallback, AppHelper.reviewList, 0);
        }
    }

    /** Same as saveLoginAndSync. */
    public void saveUserAndSync(boolean syncFavourites, boolean syncReviews) {
        saveLoginAndSync(syncFavourites, syncReviews);
    }

    /** Same as saveLoginAndSync. */
    public void updateUserInfo(boolean syncFavourites, boolean syncReviews) {
        saveLoginAndSync(syncFavourites, syncReviews);
    }

    /**
     * Writes the signed-in user's documents: the app record under
     * user_detail/{uid}/app_collection/840 and the profile under user_detail/{uid}/profile/login_info,
     * in one batch. "is_firebase_login" records whether they were saved; the review sync of the
     * reviews screen waits for it.
     */
    public void saveUserToFirestore() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        WriteBatch batch = db.batch();
        // Fixed document ids: each save overwrites the user's two documents instead of adding new
        // ones.
        batch.set(db.collection("user_detail").document(user.getUid()).collection("app_collection").document("840"),
                new AppInfo("840", "Carcassonne", getPackageName(), null).toMap());
        batch.set(db.collection("user_detail").document(user.getUid()).collection("profile").document("login_info"),
                new FavouriteEntry(user.getUid(), user.getDisplayName(), user.getEmail(), String.valueOf(user.getPhotoUrl())).toMap());
        // The editor is taken now; the commit callback may run after this screen is gone.
        final SharedPreferences.Editor editor = prefs.edit();
        batch.commit().addOnCompleteListener(task -> {
            // Written on failure too, so an earlier true does not stay.
            editor.putBoolean("is_firebase_login", task.isSuccessful()).apply();
            if (!task.isSuccessful()) {
                System.out.println("BaseActivity : user not saved : " + task.getException());
            }
        });
    }

    /**
     * Sends the favourites not yet in Firestore and then brings the local favourites in line with
     * Firestore (AppHelper). One sync runs at a time; the local list is read off the main thread.
     */
    private void syncFavourites() {
        // A static flag shared by all screens; only the sync callback's complete or failed clears
        // it.
        if (GlobalApplication.favouriteSyncInProgress) {
            return;
        }
        GlobalApplication.favouriteSyncInProgress = true;
        final String appName = getString(R.string.app_name);
        final SharedPreferences syncPrefs = prefs;
        // The database read runs on a worker thread, and the Firestore sync is posted back to the
        // main thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            ArrayList<Entity> unsynced = null;
            try {
                unsynced = new DataProvider(true).getUnsyncedFavorites();
            } catch (Exception e) {
                // On a read error the favourites are passed on as null.
                e.printStackTrace();
            }
            final ArrayList<Entity> favourites = unsynced;
            new Handler(Looper.getMainLooper()).post(() ->
                    AppHelper.syncFavouritesWithFirestore(favourites, favouritesSyncCallback, appName, syncPrefs));
        });
    }

    private final EdubankSyncCallback favouritesSyncCallback = new EdubankSyncCallback() {
        @Override
        public void onFavouritesRefreshStarted() {
            System.out.println("BaseActivity : favourites sync started");
        }

        @Override
        public void onFavouritesRefreshComplete() {
            // Clears the flag, so the next login may sync again.
            GlobalApplication.favouriteSyncInProgress = false;
            System.out.println("BaseActivity : favourites sync complete");
        }

        @Override
        public void onFavouritesRefreshFailed() {
            GlobalApplication.favouriteSyncInProgress = false;
            System.out.println("BaseActivity : favourites sync failed");
        }
    };

    private final ReviewSyncCallback reviewSyncCallback = new ReviewSyncCallback() {
        @Override
        public void onReviewsRefreshStarted() {
            System.out.println("BaseActivity : reviews sync started");
        }

        @Override
        public void onReviewsRefreshComplete() {
            System.out.println("BaseActivity : reviews sync complete");
        }

        @Override
        public void onReviewsRefreshFailed() {
            System.out.println("BaseActivity : reviews sync failed");
        }
    };

    /**
     * Signs in to the existing e-mail account (the e-mail dialog's "account exists" step); the
     * callback then copies the anonymous user's data to it. The name is not needed: the account
     * has its own.
     */
    public void linkEmailAccount(String name, String email, String password, final AuthCallback callback) {
        try {
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this, task -> finishAuth(task, callback));
        } catch (IllegalArgumentException e) {
            // signInWithEmailAndPassword throws for an empty address or password; this is reported
            // through the callback.
            callback.onFailure(e);
        }
    }

    /**
     * Turns the current (anonymous) user into an e-mail account with the same uid, signing in as a
     * guest first when nobody is signed in. The callback sets the display name from the name.
     */
    public void linkCredential(String name, final String email, final String password, final AuthCallback callback) {
        final AuthCredential credential;
        try {
            credential = EmailAuthProvider.getCredential(email, password);
        } catch (IllegalArgumentException e) {
            // getCredential throws for an empty address or password; this is reported through the
            // callback.
            callback.onFailure(e);
            return;
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // Linking keeps the uid, so the data under user_detail/{uid} stays with the new
            // account.
            user.linkWithCredential(credential).addOnCompleteListener(this, task -> finishAuth(task, callback));
        } else {
            // With nobody signed in, a guest account is made first and then linked in the same
            // way.
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, signIn -> {
                if (signIn.isSuccessful()) {
                    signIn.getResult().getUser().linkWithCredential(credential)
                            .addOnCompleteListener(this, task -> finishAuth(task, callback));
                } else {
                    callback.onFailure(signIn.getException());
                }
            });
        }
    }

    private void finishAuth(Task<AuthResult> task, AuthCallback callback) {
        if (task.isSuccessful()) {
            // Refreshed so that currentUser is the signed-in or linked user before the callback
            // runs.
            currentUser = FirebaseAuth.getInstance().getCurrentUser();
            callback.onSuccess();
        } else {
            callback.onFailure(task.getException());
        }
    }

    /**
     * Whether an account uses the address. The callback is always answered (false when the lookup
     * fails), so the dialog's progress never stays up.
     */
    public void checkEmailExists(String email, final EmailCheckCallback callback) {
        try {
            FirebaseAuth.getInstance().fetchSignInMethodsForEmail(email).addOnCompleteListener(this, task -> {
                SignInMethodQueryResult result = task.isSuccessful() ? task.getResult() : null;
                // A failed lookup, or an address without sign-in methods, answers false.
                callback.onResult(result != null && result.getSignInMethods() != null
                        && !result.getSignInMethods().isEmpty());
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // An empty address throws before any lookup; the callback still gets false.
            callback.onResult(false);
        }
    }
}
