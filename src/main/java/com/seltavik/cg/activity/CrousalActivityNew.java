/*
 * Shows a cross-promotion screen. onCreate measures the display, derives the panel and grid sizes,
 * and starts LoadPromotionsTask behind a progress dialog. The task either reads stored promotions
 * through DataProvider or calls fetchPromotions, which downloads JSON, fills moreApps and
 * featuredApps, replaces the stored rows and stamps the fetch time in preferences. onPostExecute
 * then calls setupViews, which builds the featured pager and starts a frame loop on two animated
 * images, or finishes when either list is empty. Tapping an image pulses it and then opens a
 * sliding panel whose pager lists product lines for the chosen kind. Back, the down button or a
 * tap on the panel closes it again.
 */
package com.seltavik.cg.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.utils.ExpandCollapseAnimation;
import com.seltavik.cg.utils.HttpFetcher;
import com.seltavik.cg.utils.PagerContainer;

import app.ui.adapter.CrossPromoAdapter;
import app.ui.adapter.FeaturedPagerAdapter;
import app.data.DataProvider;
import app.data.AppHelper;
import app.data.AppConfig;
import app.model.CrossPromotion;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrousalActivityNew extends Activity {

    private ProgressDialog progressDialog;
    /**
     * Set when the user cancels the progress dialog. onPostExecute and fetchPromotions check it,
     * so a cancelled load neither builds views nor stores data.
     */
    private boolean cancelled = false;
    /**
     * Both lists are created empty in onCreate. They are filled on the task's background thread
     * and read on the main thread by setupViews and setupPager.
     */
    private ArrayList<CrossPromotion> moreApps;
    private ArrayList<CrossPromotion> featuredApps;
    private SharedPreferences prefs;
    private String bannerText;
    private ViewPager pagerView;
    private FeaturedPagerAdapter pagerAdapter;
    private PagerContainer pagerContainer;
    private int screenWidth, sidePadding;
    private View slidingView;
    private View transparentBg;
    private ImageView classicAnimImage, gameAnimImage;
    /**
     * Frame number appended to the asset image names. It runs 1, 4, 7 … 28 and then wraps back to
     * 1.
     */
    private int animFrame;
    private Handler animHandler;
    private Runnable animRunnable;
    /**
     * Set in onCreate to nine tenths of the display height, so a 2000 px display gives 1800.
     */
    private int displayHeight, displayWidth;
    private View downButton;
    /**
     * Records which image was tapped last. populateCrousalPager passes it to
     * getCrossPromotionProductLines to choose the product lines shown in the panel.
     */
    private boolean showClassic = true;
    private boolean slidingOpen = false;
    /**
     * A fifth of displayHeight (1800 gives 360). It is the end value passed to
     * ExpandCollapseAnimation when opening, the start value when closing, and is taken off the
     * panel pager's height.
     */
    private int slideStep;
    private int widthPx;
    /**
     * Grid column count passed to CrossPromoAdapter. It is the resource value plus or minus one,
     * depending on the display rotation in onCreate.
     */
    private int spanCount;
    /**
     * Column width in pixels: the display width divided by spanCount.
     */
    private int itemWidth;
    private ViewPager crousalPager;
    private PagerTitleStrip titleStrip;

    /**
     * Runs on the main thread once loading ends, and needs both lists to be non-empty; otherwise
     * it shows the download-failed toast and finishes. The panel height becomes displayHeight plus
     * a tenth of it (1800 gives 1980), which is the same value hideSlidingPanel animates to. The
     * panel starts with its backdrop hidden and its down button disabled.
     */
    private void setupViews() {
        if (featuredApps.size() > 0 && moreApps.size() > 0) {
            setContentView(R.layout.activity_crousal_new);
            setupPager();
            slidingView = findViewById(R.id.viewSliding);
            transparentBg = findViewById(R.id.slidingTransparentBg);
            transparentBg.setVisibility(View.GONE);
            slidingView.getLayoutParams().height = displayHeight + (displayHeight / 10);
            classicAnimImage = (ImageView) findViewById(R.id.moreappsClassicAnimation);
            gameAnimImage = (ImageView) findViewById(R.id.moreappsGameAnimation);
            crousalPager = (ViewPager) findViewById(R.id.crousal_pager);
            titleStrip = (PagerTitleStrip) findViewById(R.id.crousal_pager_title);
            downButton = findViewById(R.id.viewDown);
            // Stays disabled until showSlidingPanel enables it, so the button only acts while the
            // panel is open.
            downButton.setEnabled(false);
            downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideSlidingPanel();
                }
            });
            slidingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideSlidingPanel();
                }
            });

            classicAnimImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The choice is set before the pulse starts, because the pulse's end callback
                    // reads showClassic when it fills the panel pager.
                    showClassic = true;
                    animatePulse(classicAnimImage);
                }
            });
            gameAnimImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showClassic = false;
                    animatePulse(gameAnimImage);
                }
            });
            // Starts the self-reposting frame loop. onDestroy removes it.
            startImageCycle();
        } else {
            AppHelper.showStyledToast(CrousalActivityNew.this, getString(R.string.download_failed_msg),
                    Toast.LENGTH_LONG);
            CrousalActivityNew.this.finish();
        }
    }

    /**
     * Called at the end of every pulse, so each tap builds a new CrossPromoAdapter for the current
     * showClassic choice. The pager height is displayHeight minus slideStep (1800 − 360 = 1440). A
     * null or empty category list only shows a toast and leaves the pager unchanged.
     */
    private void populateCrousalPager() {
        crousalPager.getLayoutParams().height = displayHeight - slideStep;
        DataProvider provider = new DataProvider(true);
        ArrayList<String> cats = provider.getCrossPromotionProductLines(showClassic);
        if (cats != null && cats.size() > 0) {
            CrossPromoAdapter adapter = new CrossPromoAdapter(CrousalActivityNew.this, cats, spanCount, itemWidth);
            crousalPager.setAdapter(adapter);
            // The offscreen limit equals the page count, so every category page stays built while
            // swiping.
            crousalPager.setOffscreenPageLimit(cats.size());
            titleStrip.setPadding(10, 2, 10, 2);
            // Child 1 of a PagerTitleStrip is the current page's title, so only the selected title
            // gets the padding and the highlight colour.
            titleStrip.getChildAt(1).setPadding(30, 15, 30, 15);
            titleStrip.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.cross_promo_tab_strip_selected));
            crousalPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }
            });
        } else {
            AppHelper.showStyledToast(CrousalActivityNew.this, "No data found", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows the dim backdrop and starts an 800 ms ExpandCollapseAnimation built from displayHeight
     * and slideStep. It also enables the down button and sets slidingOpen, so back closes the
     * panel instead of leaving the screen.
     */
    private void showSlidingPanel() {
        transparentBg.setVisibility(View.VISIBLE);
        Animation a1 = new ExpandCollapseAnimation(slidingView, 0, (float) displayHeight, 0, (float) slideStep, false);
        a1.setDuration(800);
        slidingView.startAnimation(a1);
        downButton.setEnabled(true);
        slidingView.setVisibility(View.VISIBLE);
        slidingView.setEnabled(true);
        slidingOpen = true;
    }

    /**
     * Each run swaps both images to the next asset frame, steps animFrame by 3 and reposts itself
     * after 85 ms, so the loop lasts until onDestroy removes it. Trace: frames 1, 4, … 28; then 31
     * > 30 resets to 1, so a loop shows 10 frames. Frame 28 loads classical_apps0028.png.
     */
    private void startImageCycle() {
        animFrame = 1;
        animHandler = new Handler();
        animRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick decodes two fresh bitmaps from the assets.
                classicAnimImage.setImageBitmap(loadAssetBitmap("more_app_classic/classical_apps00" + animFrame + ".png"));
                gameAnimImage.setImageBitmap(loadAssetBitmap("more_app_game/gaming_apps00" + animFrame + ".png"));
                animFrame += 3;
                if (animFrame > 30) {
                    animFrame = 1;
                }
                animHandler.postDelayed(animRunnable, 85);
            }
        };
        animHandler.postDelayed(animRunnable, 1);
    }

    /**
     * Opens the asset and decodes it, closing the stream afterwards. If the asset cannot be
     * opened, the stack trace is printed and decodeStream is given a null stream.
     */
    private Bitmap loadAssetBitmap(String path) {
        AssetManager am = getAssets();
        InputStream istr = null;
        try {
            istr = am.open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null) {
            try {
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Scales the view to 85% and back on both axes over 900 ms. Only the Y animator has a
     * listener. When it ends, the panel is opened and its pager refilled, so every tap reopens and
     * rebuilds the panel.
     */
    private void animatePulse(View view) {
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.85f, 1f);
        scaleDownX.setDuration(900);
        scaleDownX.start();
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.85f, 1f);
        scaleDownY.setDuration(900);
        scaleDownY.start();
        scaleDownY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator only) {

            }

            @Override
            public void onAnimationEnd(Animator only) {
                showSlidingPanel();
                populateCrousalPager();
            }

            @Override
            public void onAnimationCancel(Animator only) {

            }

            @Override
            public void onAnimationRepeat(Animator only) {

            }
        });
    }

    /**
     * Reverses showSlidingPanel. It animates from slideStep out to displayHeight plus a tenth,
     * then hides the panel and backdrop, disables the down button and clears slidingOpen.
     */
    private void hideSlidingPanel() {
        Animation a1 = new ExpandCollapseAnimation(slidingView, 0, (float) slideStep, 0, (float) displayHeight + (float) (displayHeight / 10), true);
        a1.setDuration(800);
        slidingView.startAnimation(a1);
        downButton.setEnabled(false);
        slidingView.setVisibility(View.INVISIBLE);
        slidingView.setEnabled(false);
        transparentBg.setVisibility(View.GONE);
        slidingOpen = false;
    }

    /**
     * doInBackground chooses between the stored rows and a fresh download, based on how old
     * crossPromotionServiceTime is. The returned string is always null and onPostExecute ignores
     * it.
     */
    class LoadPromotionsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // A value of −1 means promotions were never fetched or the last fetch failed, since
            // fetchPromotions writes −1 on any error.
            long crossPromoServiceTime = prefs.getLong("crossPromotionServiceTime", -1);
            // Stored data stays fresh for seven days: 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms.
            // For example, a stamp T and a current time of T + 3 days use the database.
            if (crossPromoServiceTime != -1
                    && System.currentTimeMillis() < (crossPromoServiceTime + 1000L * 60 * 60 * 24 * 7)) {
                DataProvider fProvider = new DataProvider(true);
                featuredApps = fProvider.getCrossPromotions(1, null);
                DataProvider mProvider = new DataProvider(true);
                moreApps = mProvider.getCrossPromotions(0, null);
                // The stamp is fresh but a list came back empty, so it fetches again when online.
                // Offline, the empty lists reach setupViews, which finishes the activity.
                if (featuredApps.size() <= 0 || moreApps.size() <= 0) {
                    if (AppHelper.isNetworkAvailable(CrousalActivityNew.this)) {
                        fetchPromotions();
                    }
                }
            } else {
                // The stamp is stale or missing. Offline with no earlier fetch there is nothing to
                // show, so the activity finishes. Offline with an older stamp, it falls back to
                // the stored rows even though they are past seven days.
                if (!AppHelper.isNetworkAvailable(CrousalActivityNew.this)) {
                    if (crossPromoServiceTime == -1) {
                        CrousalActivityNew.this.finish();
                    } else {
                        DataProvider fProvider = new DataProvider(true);
                        featuredApps = fProvider.getCrossPromotions(1, null);
                        DataProvider mProvider = new DataProvider(true);
                        moreApps = mProvider.getCrossPromotions(0, null);
                    }
                } else {
                    fetchPromotions();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!cancelled) {
                    progressDialog.dismiss();
                    setupViews();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * fetch cross promotions from server and save them to database
     */
    private void fetchPromotions() {
        // Runs on the task's background thread. The dialog can be cancelled only during the
        // network call and is locked once parsing starts. A status of 0, or a cancel, finishes the
        // activity without saving anything. Any exception records −1, so the next visit fetches
        // again.
        try {
            String serviceURL = AppConfig.promotionServiceBaseUrl + "/promotion?appid=APP_ID_PLACEHOLDER&platform=android";
            System.out.println(serviceURL);
            System.out.println("More app Fetching data start time:" + System.currentTimeMillis());
            progressDialog.setCancelable(true);
            HttpFetcher httpFetcher = new HttpFetcher();
            String xmlData = httpFetcher.getResponse(serviceURL, false);
            JSONObject jsonObj = new JSONObject(xmlData);
            System.out.println("More app Fetching data finished time:" + System.currentTimeMillis());
            // optString returns "" for a missing key, so a response without "status" makes
            // parseInt throw and ends in the catch block.
            int status = Integer.parseInt(jsonObj.optString("status")
                    .toString());
            if (status != 0 && !cancelled) {
                progressDialog.setCancelable(false);
                JSONObject jsonObject = jsonObj
                        .optJSONObject("promotions");
                // Tries the lowercase key first and then the capitalised one. getJSONObject throws
                // when neither key exists.
                if (jsonObject == null) {
                    jsonObject = jsonObj.getJSONObject("Promotions");
                }
                JSONArray jsonArray = jsonObject.optJSONArray("more_apps");
                // If neither key exists, jsonArray stays null and the loop's length call throws
                // into the catch block.
                if (jsonArray == null) {
                    jsonArray = jsonObject.optJSONArray("More_Apps");
                }
                CrossPromotion promotion = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonSubObject = jsonArray.getJSONObject(i);
                    String title = jsonSubObject.optString("app_name")
                            .toString();
                    String content = jsonSubObject.optString("image_url")
                            .toString();
                    String package_name = jsonSubObject.optString("android_id")
                            .toString();
                    String description = jsonSubObject.optString("description")
                            .toString();
                    // optString never returns null. The text "null" and a literal backslash
                    // followed by n are both treated as an empty description.
                    if (description == null
                            || description.equalsIgnoreCase("null")
                            || description.equalsIgnoreCase("\\n")) {
                        description = "";
                    }
                    String product_line = jsonSubObject.optString("product_line")
                            .toString();
                    String app_category = jsonSubObject.optString("app_category")
                            .toString();
                    // A missing or non-numeric kids_flag throws here and abandons the whole fetch.
                    int kids_flag = Integer.parseInt(jsonSubObject.optString("kids_flag")
                            .toString());
                    // The fifth argument marks the kind: 0 for more apps and 1 for featured. These
                    // are the same codes passed to getCrossPromotions(0/1) when reading stored
                    // rows back.
                    promotion = new CrossPromotion(title, content, package_name,
                            description, 0, "", "", product_line, app_category, kids_flag);
                    moreApps.add(promotion);
                }
                // get featured apps
                JSONArray jsonFeaturedArray = jsonObject.optJSONArray("featured_apps");
                if (jsonFeaturedArray == null) {
                    jsonFeaturedArray = jsonObject.optJSONArray("Featured_Apps");
                }
                if (jsonFeaturedArray != null && jsonFeaturedArray.length() > 0) {
                    for (int i = 0; i < jsonFeaturedArray.length(); i++) {
                        JSONObject jsonSubObject = jsonFeaturedArray.getJSONObject(i);
                        String title = jsonSubObject.optString("app_name")
                                .toString();
                        String content = jsonSubObject.optString("image_url")
                                .toString();
                        String package_name = jsonSubObject.optString("android_id")
                                .toString();
                        String description = jsonSubObject.optString("description")
                                .toString();
                        if (description == null
                                || description.equalsIgnoreCase("null")
                                || description.equalsIgnoreCase("\\n")) {
                            description = "";
                        }
                        String product_line = jsonSubObject.optString("product_line")
                                .toString();
                        String app_category = jsonSubObject.optString("app_category")
                                .toString();
                        int kids_flag = Integer.parseInt(jsonSubObject.optString("kids_flag")
                                .toString());
                        promotion = new CrossPromotion(title, content, package_name,
                                description, 1, "", "", product_line, app_category, kids_flag);
                        featuredApps.add(promotion);
                    }
                } else {
                    if (moreApps != null && moreApps.size() > 0) { // if featured data not from server randomly take up to 6 promotions
                        // shuffle reorders moreApps itself, so the more-apps rows are stored in
                        // the shuffled order. The copies get kind 1 and keep every other field.
                        Collections.shuffle(moreApps);
                        for (int i = 0; i < moreApps.size() && i < 6; i++) {
                            promotion = new CrossPromotion(moreApps.get(i).getTitle(), moreApps.get(i).imageUrl,
                                    moreApps.get(i).getPackageName(), moreApps.get(i).getDescription(),
                                    1, moreApps.get(i).getExtraText(), moreApps.get(i).getExtraNote(),
                                    moreApps.get(i).getProductLine(), moreApps.get(i).getAppCategory(), moreApps.get(i).getKidsFlag());
                            featuredApps.add(promotion);
                        }
                    }
                }
                // Stored promotions are cleared before both lists are inserted, so rows from an
                // earlier fetch are not kept alongside the new ones. The timestamp written next
                // starts the seven-day window.
                DataProvider deleteProvider = new DataProvider(true);
                deleteProvider.clearCrossPromotions();
                DataProvider insertProvider = new DataProvider(true);
                insertProvider.insertCrossPromotions(moreApps);
                new DataProvider(true).insertCrossPromotions(featuredApps);

                SharedPreferences.Editor ed = prefs.edit();
                ed.putLong("crossPromotionServiceTime", System.currentTimeMillis());
                ed.apply();
                System.out.println("More app Data inserted finished time:" + System.currentTimeMillis());
            } else {
                // Reached when status is 0 or the dialog was cancelled.
                CrousalActivityNew.this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SharedPreferences.Editor ed = prefs.edit();
            ed.putLong("crossPromotionServiceTime", -1);
            ed.apply();
        }
    }

    /*
     * method used to configure and initialise ViewPager
     */
    public void setupPager() {
        // Read from preferences and 0 when never stored, which gives no side padding. The padding
        // is screenWidth / 6.3 used as dp: 1080 / 6.3 = 171.4, so 171 dp, converted to pixels by
        // the display density.
        screenWidth = prefs.getInt("screenWidth", 0);
        sidePadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, (int) ((double) screenWidth / 6.3),
                getResources().getDisplayMetrics());
        pagerContainer = (PagerContainer) findViewById(R.id.pager_container);
        pagerView = pagerContainer.getViewPager();
        pagerAdapter = new FeaturedPagerAdapter(CrousalActivityNew.this, featuredApps);
        pagerView.setAdapter(pagerAdapter);
        // Keeps every featured page built, and forwards each page selection to the adapter's
        // selectPage.
        pagerView.setOffscreenPageLimit(pagerAdapter.getCount());
        pagerView.setPageMargin(1);
        pagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int pos) {
                pagerAdapter.selectPage(pos);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }
        });
        // With clipping off and padding on both sides, the pages next to the current one are drawn
        // inside the padding.
        pagerView.setClipChildren(false);
        pagerView.setClipToPadding(false);
        // Set Padding Programmatically on ViewPager
        pagerView.setPadding(sidePadding, 0, sidePadding, 0);
    }

    @Override
    public void onBackPressed() {
        // While the panel is open, back only closes it.
        if (slidingOpen) {
            hideSlidingPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (bannerText == null) {
            bannerText = "";
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        progressDialog = ProgressDialog.show(CrousalActivityNew.this, null,
                "Fetching Data", true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
                CrousalActivityNew.this.finish();
            }
        });
        moreApps = new ArrayList<CrossPromotion>();
        featuredApps = new ArrayList<CrossPromotion>();

// get the display's rotation
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        // Landscape adds one column to the resource value and any other rotation removes one, so a
        // resource value of 3 gives 2 in portrait. That resource value must stay at least 2, or
        // itemWidth divides by zero.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            spanCount = getResources().getInteger(R.integer.spanCount) + 1;
        } else {
            spanCount = getResources().getInteger(R.integer.spanCount) - 1;
        }
//              get size of screen
        Point size = new Point();
        WindowManager w = getWindowManager();
        displayHeight = 0;
        displayWidth = 0;
        // API 13 and later read the size with getSize. Older versions use the display's getHeight
        // and getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            w.getDefaultDisplay()
                    .getSize(size);
            displayHeight = size.y;
            displayWidth = size.x;
        } else {
            Display d = w.getDefaultDisplay();
            displayHeight = d.getHeight();
            displayWidth = d.getWidth();
        }
        // Keeps nine tenths of the height: 2000 − 200 = 1800, and slideStep = 1800 / 5 = 360.
        displayHeight = displayHeight - (displayHeight / 10);
        slideStep = displayHeight / 5; // 20 percent of available display height
        // applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so widthPx equals
        // displayWidth. For example, 1080 px with 2 columns gives an itemWidth of 540.
        widthPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, displayWidth,
                getResources().getDisplayMetrics());
        itemWidth = widthPx / spanCount;

        // Loading starts only when the network check passes; otherwise the screen closes straight
        // away.
        if (AppHelper.checkNetworkWithToast(this, true, null)) {
            new CrousalActivityNew.LoadPromotionsTask().execute();
        } else {
            CrousalActivityNew.this.finish();
        }
    }

    @Override
    protected void onStart() {
        // Analytics calls are wrapped so that a failure in them cannot stop the lifecycle call.
        try {
            AppHelper.getInstance(CrousalActivityNew.this)
                    .onAppStart(CrousalActivityNew.this);
            AppHelper.getInstance(CrousalActivityNew.this)
                    .logEvent("Cross Promotion Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            AppHelper.getInstance(CrousalActivityNew.this)
                    .trackScreen("Cross Promotion Page");
            AppHelper.getInstance(CrousalActivityNew.this)
                    .onAppStop(CrousalActivityNew.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // animHandler stays null when setupViews never reached startImageCycle. Otherwise,
        // removing the runnable stops the reposting frame loop.
        if (animHandler != null) {
            animHandler.removeCallbacks(animRunnable);
        }
        super.onDestroy();
    }
}
