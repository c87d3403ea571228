/*
 * Runs a short-lived overlay without a title bar that shows either a news card or a fact card at a
 * random height on the screen. News is chosen only when the network is up, the static
 * ActivityHomeNew.searchableCategories list holds more than 10 items and a coin flip gives 0;
 * every other case shows a random fact. contentWidth and contentHeight start as the screen size in
 * pixels, and showFact or showNews shrinks them in place to get the range for the random position.
 * The screen closes when the background is tapped, when a card opens its target, or from a
 * callback posted 15 seconds after creation; onStart and onPause log through FlyerLogger unless
 * the "stop_flyer" preference is set.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.utils.FlyerLogger;
import com.seltavik.cg.utils.NewsLoader;

import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DataProvider;
import app.model.EventItem;
import app.model.Fact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class FlyerActivity extends Activity {

    private Handler handler;
    private Runnable finishRunnable;
    private RelativeLayout mainLayout;
    private TextView flyerText,countryText;
    private TextView newsTitle,newsDetail;
    private View newsLayout,factLayout;
    /**
     * Screen size in dp, after pxToDp and rounding.
     */
    private int screenWidth, screenHeight;
    /**
     * Screen size converted back from dp to pixels; showFact and showNews subtract from these in
     * place, so a second call would start from the already reduced size.
     */
    private int contentWidth, contentHeight;
    private SharedPreferences prefs;
    private ImageView factImage,newsImage;

    /**
     * Fills the fact card, makes it clickable to open FactsActivity on the fact's country tab, and
     * places it at a random position derived from contentWidth and contentHeight.
     */
    private void showFact() {

        final Fact fact = DataProvider.getInstance().getRandomFact(false);

        // A null fact leaves the texts unchanged, and a click then opens the facts screen on its
        // first tab.
        if (fact != null) {
            flyerText.setText(fact.getText());
            countryText.setText(fact.getCountry());
        }

        if (AppConfig.showCountry) {
            countryText.setVisibility(View.VISIBLE);
        }

        factLayout.setVisibility(View.VISIBLE);
        factLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FlyerActivity.this,
                        FactsActivity.class);
                intent.putExtra("catName", "Facts");
                intent.putExtra("term_name", fact != null ? fact.getCountry() : null);
                startActivity(intent);
                finish();
            }
        });

        // place the fact card at a random position inside the screen
        int cellHeight = contentHeight/4;
        int cellWidth = contentWidth/2;

        // The card's own size plus a margin is removed from the random range. Example:
        // contentHeight 2000 gives cellHeight 500 and a range of 2000 - 583 = 1417; contentWidth
        // 1080 gives cellWidth 540 and a range of 1080 - 600 = 480.
        contentHeight = contentHeight-(cellHeight+cellHeight/6);
        contentWidth = contentWidth-(cellWidth+cellWidth/9);

        Random xRand = new Random();
        Random yRand = new Random();
        int shiftToLeft = cellWidth/8;

        int x = xRand.nextInt(contentWidth);
        int y = yRand.nextInt(contentHeight);
        // Positions too close to the edge are pushed inward. With the numbers above, x below 54
        // gains 67, and y below 71 gains a whole cellHeight of 500.
        if (x < cellWidth/10)
            x = x+shiftToLeft;
        if (y < cellHeight/7)
            y = y+cellHeight;
        System.out.println("X shown =  "+x);
        System.out.println("Y shown =  "+y);

        // Width and X are set only when the stored "screenWidth" preference is at least 600, and a
        // missing preference reads as 0; otherwise only the vertical position changes.
        if(prefs.getInt("screenWidth",0)>= 600) {
            factLayout.getLayoutParams().width = cellWidth;
            factLayout.setX(x);
        }
        factLayout.setY(y);

    }

    /**
     * Shows the news card across the full content width, one quarter of the content height tall,
     * at a random vertical offset.
     */
    private void showNews() {

        newsLayout.setVisibility(View.VISIBLE);

        int newsHeight = contentHeight/4;
        int newsWidth = contentWidth/1;

        newsLayout.getLayoutParams().height = newsHeight;
        newsLayout.getLayoutParams().width = newsWidth;

        // Example: contentHeight 2000 gives newsHeight 500 and a range of 2000 - 550 = 1450.
        // Offsets below 500/7 = 71 are moved down by 500.
        contentHeight = contentHeight-(newsHeight+newsHeight/10);

        System.out.println("Device height =  "+contentHeight);
        System.out.println("Device width =  "+contentWidth);

        Random xRand = new Random();

        // x holds the vertical offset here; the card is always placed at X 0.
        int x = xRand.nextInt(contentHeight);
        System.out.println("Y original =  "+x);
        if (x < newsHeight/7)
            x = x+newsHeight;
        System.out.println("Y shown =  "+x);
        newsLayout.setX(0);
        newsLayout.setY(x);


    }

    /**
     * Divides by densityDpi / 160. Example: 1080 px at 420 dpi is 1080 / 2.625 = 411.43 dp.
     */
    public float pxToDp(float px, Context context){
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Reads the stored theme under the key "SYSTEMDEFAULT": "DARKMODE" gives grey cards with white
     * text, "LIGHTMODE" gives light cards with black text, and any other value follows the system
     * night mode. It uses the card views, so it must run after they are looked up.
     */
    public void applyTheme(SharedPreferences prefs){
        String theme_string = prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT");

        if(theme_string.equalsIgnoreCase("DARKMODE")){
            System.out.println("Theme : dark theme");
            newsLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));
            factLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));
            newsTitle.setTextColor(getResources().getColor(R.color.white));
            newsDetail.setTextColor(getResources().getColor(R.color.white));
            flyerText.setTextColor(getResources().getColor(R.color.white));
            countryText.setTextColor(getResources().getColor(R.color.white));
        }else if (theme_string.equalsIgnoreCase("LIGHTMODE")){
            System.out.println("Theme : light theme");
            newsLayout.setBackgroundColor(getResources().getColor(R.color.white));
            factLayout.setBackgroundColor(getResources().getColor(R.color.factfilecolor));
            newsTitle.setTextColor(getResources().getColor(R.color.black));
            newsDetail.setTextColor(getResources().getColor(R.color.black));
            flyerText.setTextColor(getResources().getColor(R.color.black));
            countryText.setTextColor(getResources().getColor(R.color.black));
        }else {
            System.out.println("Theme : system default");
            // If the system reports neither night nor day mode, neither branch runs and the
            // layout's own colors stay.
            if ((getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                System.out.println("Theme : system default : dark theme");
                newsLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));
                factLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));
                newsTitle.setTextColor(getResources().getColor(R.color.white));
                newsDetail.setTextColor(getResources().getColor(R.color.white));
                flyerText.setTextColor(getResources().getColor(R.color.white));
                countryText.setTextColor(getResources().getColor(R.color.white));
            } else if ((getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
                System.out.println("Theme : system default : light theme");
                newsLayout.setBackgroundColor(getResources().getColor(R.color.white));
                factLayout.setBackgroundColor(getResources().getColor(R.color.factfilecolor));
                newsTitle.setTextColor(getResources().getColor(R.color.black));
                newsDetail.setTextColor(getResources().getColor(R.color.black));
                flyerText.setTextColor(getResources().getColor(R.color.black));
                countryText.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_flyer);

        // load news when none are cached or too few
        if (AppHelper.isNetworkAvailable(this)) {
            if (ActivityHomeNew.searchableCategories == null)
                new NewsLoader().loadNews();
            else
                if (ActivityHomeNew.searchableCategories.size() < 10)
                    new NewsLoader().loadNews();
        }

        mainLayout = (RelativeLayout) findViewById(R.id.flyerMainLayout);
        flyerText = (TextView) findViewById(R.id.flyerText);
        countryText = (TextView) findViewById(R.id.flyerCountry);
        countryText.setVisibility(View.GONE);

        newsLayout = findViewById(R.id.newsLayout);
        newsLayout.setVisibility(View.GONE);

        factLayout = findViewById(R.id.factLayout);
        factLayout.setVisibility(View.GONE);

        newsTitle = (TextView) findViewById(R.id.newstitle);
        newsDetail = (TextView) findViewById(R.id.newsdetail);

        factImage = (ImageView) findViewById(R.id.fact_imageView);
        newsImage = (ImageView) findViewById(R.id.news_imageview);

        factImage.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(this,R.drawable.ic_factfile));
        newsImage.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(this,R.drawable.ic_news_icon));

        prefs = getSharedPreferences("myPref",0);
        applyTheme(prefs);

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Point windowSize = new Point();
        WindowManager windowManager = getWindowManager();
        // API 13 and later read the size through getSize; older versions use the getWidth and
        // getHeight calls.
        if (Build.VERSION.SDK_INT >= 13) {
            windowManager.getDefaultDisplay().getSize(windowSize);
            screenWidth = windowSize.x;
            screenHeight = windowSize.y;
        } else {
            Display display = windowManager.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        // Converting to dp and back can lose a pixel to rounding. Example: 1080 px at 420 dpi
        // becomes 411 dp, then 411 × 2.625 = 1078 px.
        screenHeight = Math.round(pxToDp(screenHeight, this));
        screenWidth = Math.round(pxToDp(screenWidth, this));
        contentWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenWidth, getResources().getDisplayMetrics());
        contentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenHeight, getResources().getDisplayMetrics());

        Random screenRand = new Random();

        // Returns 0 or 1, so news wins about half of the draws that qualify for it.
        int screenRandom = screenRand.nextInt(2);
        if (AppHelper.isNetworkAvailable(FlyerActivity.this)){
            if(ActivityHomeNew.searchableCategories!=null){
                // A list of exactly 10 items neither triggers the reload above nor qualifies for
                // news, so a fact is shown.
                if(ActivityHomeNew.searchableCategories.size()>10){
                    if(screenRandom==0){

                        final ArrayList<EventItem> items = ActivityHomeNew.searchableCategories;

                        // Shuffles the shared static list in place, so every holder of it sees the
                        // new order. Item 0 is the random pick used both for the card text and for
                        // the click.
                        Collections.shuffle(items);

                        newsTitle.setText(items.get(0).getTitle());
                        newsDetail.setText(items.get(0).getDetail());

                        newsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                androidx.browser.customtabs.CustomTabsIntent.Builder tabIntentBuilder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                                tabIntentBuilder.setToolbarColor(
                                        ContextCompat.getColor(
                                                FlyerActivity.this,
                                                R.color.title_bg
                                        )
                                );
                                tabIntentBuilder.setSecondaryToolbarColor(
                                        ContextCompat.getColor(
                                                FlyerActivity.this,
                                                R.color.title_bg
                                        )
                                );
                                tabIntentBuilder.setShowTitle(true);
                                // Opens the news URL in a Custom Tab that uses the title_bg
                                // toolbar color and shows the page title, then closes the overlay.
                                tabIntentBuilder.build().launchUrl(FlyerActivity.this,Uri.parse(items.get(0).getUrl()));
                                finish();
                            }
                        });
                        showNews();
                    }else {
                        showFact();
                    }
                }else {
                    showFact();
                }
            }else {
                showFact();
            }
        }else{
            showFact();
        }

        try{

            handler = new Handler();
            finishRunnable = new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            };

        }catch (Exception ex){
            ex.printStackTrace();
        }

        // The overlay closes itself 15 × 1000 = 15000 ms after creation.
        handler.postDelayed(finishRunnable, 15 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The pause entry is logged with false, matching the true entry in onStart; the
        // "stop_flyer" preference turns both off.
        if(!prefs.getBoolean("stop_flyer",false)) {
            FlyerLogger flyerLogger = new FlyerLogger(this,false);
            flyerLogger.log();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            AppHelper.getInstance(this).onAppStart(this.getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }

        // prefs was set in onCreate, which always runs before onStart.
        if(!prefs.getBoolean("stop_flyer",false)) {
            FlyerLogger flyerLogger = new FlyerLogger(this, true);
            flyerLogger.log();
        }
    }

    @Override
    protected void onStop() {

        // A failure in the stop report is printed and ignored so super.onStop still runs.
        try {
            AppHelper.getInstance(this).onAppStop(this.getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onStop();
    }
}
