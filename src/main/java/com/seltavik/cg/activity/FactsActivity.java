/*
 * Shows the fact categories returned by DataProvider.getFactCountries() as pages of a ViewPager
 * and, when the launching intent names a term, opens the page whose title matches it. For users
 * without the premium flag, it keeps a visit counter in the "myPref" shared preferences and starts
 * a background fact-image load once the counter reaches factInterval, then resets the counter.
 * Analytics start, stop and screen tracking run through AppHelper in onStart and onStop.
 */
package com.seltavik.cg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.carcassonne.R;

import app.ui.adapter.FactsPagerAdapter;
import app.data.AppHelper;
import app.data.DataProvider;
import app.model.FactGif;
import app.model.FactRecord;

import java.util.ArrayList;

public class FactsActivity extends BaseActivity {
    private ViewPager viewPager;
    private android.content.SharedPreferences prefs4;
    private android.content.SharedPreferences.Editor prefsEditor2;
    /**
     * Read from the "is_premium_ad" preference in onCreate; when true, the visit counter is
     * neither read nor changed.
     */
    private boolean isPremium = false;
    private Toolbar toolbar7;
    RelativeLayout factLayout;
    ImageView factImage;

    // loads a fact image in the background
    private void fetchFactImage(){
        FactLoaderTask fetchFactTask = new FactLoaderTask(this);
        fetchFactTask.execute();
    }

    /**
     * @param factGif fact gif to store in the database
     * */
    final void updateFactGif(FactGif factGif){
        // Copies id, name and url into a new FactRecord and writes it through two fresh
        // DataProvider instances; a null argument does nothing, and any exception is printed and
        // swallowed, so the caller never sees a failure.
        if(factGif!=null)
            try{
                FactRecord factRecord = new FactRecord();
                factRecord.setId(factGif.getId());
                factRecord.setName(factGif.getName());
                factRecord.setUrl(factGif.getUrl());
                // The id is disabled before the record is inserted as used.
                new DataProvider(true).disableCrossApp(factRecord.getId());
                new DataProvider(true).insertCrossAppUsed(factRecord);
                System.out.println("Fact gif used & updated db for:"+factRecord.getName());

            }catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facts_detail);
        drawerToggleEnabled = false;
        toolbar7 = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar7);
        toolbar7.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        prefs4 = getSharedPreferences("myPref", 0);
        prefsEditor2 = prefs4.edit();
        isPremium = prefs4.getBoolean("is_premium_ad", false);

        String categoryName = getIntent().getStringExtra("catName");
        setToolbarTitle(categoryName);

        termName = getIntent().getStringExtra("term_name");


        flyerEnabled = false;
        loadBannerAd();
        ArrayList<String> facts = DataProvider.getInstance().getFactCountries();
        this.facts = facts;

        pagerAdapter = new FactsPagerAdapter(facts);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        PagerTabStrip strip = (PagerTabStrip) findViewById(R.id.title);

        factLayout = (RelativeLayout)findViewById(R.id.fact_layout);
        factLayout.setVisibility(View.GONE);
        factImage = (ImageView) findViewById(R.id.fact_image);
        if(!isPremium){
            int count = prefs4.getInt("sp_app_fact_counter", 0);
            // The counter grows by one per visit until it reaches factInterval; that visit loads
            // the image and resets it to 0. For example, with factInterval 3, visits 1 to 3 count
            // up to 3 and visit 4 loads the image, so loads happen on every fourth visit.
            if(count < factInterval){
                System.out.println("Fact interval below");
                prefsEditor2.putInt("sp_app_fact_counter", count+1).apply();
            }else{
                if(factLayout!=null){
                    fetchFactImage();
                    prefsEditor2.putInt("sp_app_fact_counter", 0).apply();
                }
            }
        }

        // Only a list with more than one page gets a tab strip and a search for the term; the
        // match ignores case and the first match wins. With no match, the pager stays on page 0.
        if (facts != null && facts.size() > 1) {
            if(termName!=null && !termName.equalsIgnoreCase("")) {
                for (int i = 0; i < facts.size(); i++) {
                    if (termName.equalsIgnoreCase(facts.get(i))) {
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
            }
            strip.setVisibility(View.VISIBLE);
        } else {
            strip.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            AppHelper.getInstance(this).onAppStart(this.getApplicationContext());
            AppHelper.getInstance(this).trackScreen("Facts Detail Page");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        try {
            // The screen is tracked again before the stop is reported, and super.onStop runs last;
            // a failure in either call is printed and ignored.
            AppHelper.getInstance(this).trackScreen("Facts Detail Page");
            AppHelper.getInstance(this).onAppStop(this.getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onStop();
    }

    private FactsPagerAdapter pagerAdapter;
    private String termName;
    /**
     * The same list object is handed to the pager adapter. It may be null, in which case the tab
     * strip is hidden.
     */
    private ArrayList<String> facts;

}
