/*
 * Shows a ViewPager with one page per country name from DataProvider, and its tab strip only when
 * there is more than one page. For non-premium users, a counter in the "myPref" preferences counts
 * visits until it reaches factInterval. At that point a fact is loaded in the background and the
 * counter resets. recordFactUsage stores a shown fact through DataProvider. onStart and onStop
 * report the screen to AppHelper.
 */
package com.seltavik.cg.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.carcassonne.R;

import app.data.AppHelper;
import app.data.DataProvider;
import app.model.FactGif;
import app.model.FactRecord;
import app.ui.adapter.OutlookPagerAdapter;

import java.util.ArrayList;

public class OutlookActivity extends BaseActivity {

	private ViewPager pager;
	private OutlookPagerAdapter pagerAdapter;
	private ArrayList<String> pageTitles;
	private Toolbar toolbar;
	/**
	 * Hidden in onCreate; its visibility is changed only outside this class.
	 */
	RelativeLayout factLayout;
	ImageView factImage;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Read from the "is_premium_ad" preference, defaulting to false, and decides whether the fact
	 * counter runs at all.
	 */
	private boolean isPremium = false;
	/**
	 * Loads a fact in the background through FactLoaderTask.
	 */
	private void startFactLoad() {
		// Each call creates a new FactLoaderTask holding this activity, because an AsyncTask
		// instance can be executed only once.
		new FactLoaderTask(this).execute();
	}

	/**
	 * Copies id, name and image into a FactRecord. It then calls disableCrossApp with the id and
	 * insertCrossAppUsed with the record, each on a new DataProvider(true). A null argument does
	 * nothing, and exceptions are printed rather than rethrown.
	 */
	final void recordFactUsage(FactGif factGif) {
		if (factGif != null) {
			try {
				FactRecord factRecord = new FactRecord();
				factRecord.setId(factGif.getId());
				factRecord.setName(factGif.getName());
				factRecord.setImage(factGif.getImage());
				new DataProvider(true).disableCrossApp(factRecord.getId());
				new DataProvider(true).insertCrossAppUsed(factRecord);
				System.out.println("Fact gif used & updated db for:"
						+ factRecord.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outlook_view);
		drawerToggleEnabled = false;
		toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		flyerEnabled = false;
		loadBannerAd();
		
		prefs = getSharedPreferences("myPref",
				MODE_PRIVATE);
		prefsEditor = prefs.edit();
		isPremium = prefs.getBoolean("is_premium_ad", false);

		setToolbarTitle(getIntent().getStringExtra("catName"));
		pageTitles = DataProvider.getInstance().getCountryNames();
		this.pager = null;
		// The adapter is built from the titles before the pager is looked up, and it is then
		// attached.
		this.pagerAdapter = new OutlookPagerAdapter(pageTitles);
		this.pager = (ViewPager) this.findViewById(R.id.pager);
		this.pager.setAdapter(this.pagerAdapter);
		PagerTabStrip pagerTabStrip = (PagerTabStrip) this
				.findViewById(R.id.title);
		factLayout = (RelativeLayout) findViewById(R.id.fact_layout);
		factLayout.setVisibility(View.GONE);
		factImage = (ImageView) findViewById(R.id.fact_image);
		// Show a fact only every few visits for non-premium users
		if (!isPremium) {
			// The counter rises by one per visit below factInterval. With factInterval at 3, three
			// visits take it from 0 to 3, and the fourth visit loads a fact and resets it to 0.
			if (prefs.getInt("sp_app_fact_counter", 0) < factInterval) {
				System.out.println("Fact interval below");
				prefsEditor.putInt("sp_app_fact_counter",prefs.getInt("sp_app_fact_counter", 0) + 1).apply();
			} else {
				// fact will load here
					if (factLayout != null) {
					startFactLoad();
					prefsEditor.putInt("sp_app_fact_counter", 0).apply();
				}
			}
		} 
		// The tab strip is shown only for two or more titles; a null or single-entry list hides
		// it.
		if (pageTitles != null && pageTitles.size() > 1)
			pagerTabStrip.setVisibility(View.VISIBLE);
		else
			pagerTabStrip.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Runs after super.onStart, and any exception from AppHelper is printed rather than
			// propagated.
			AppHelper.getInstance(this).onAppStart(getApplicationContext());
			AppHelper.getInstance(this).logEvent("Outlook Page");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		try {
			AppHelper.getInstance(this).trackScreen("Outlook Page");
			AppHelper.getInstance(this).onAppStop(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
}
