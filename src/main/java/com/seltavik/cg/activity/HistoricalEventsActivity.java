/*
 * Shows the event categories of one month in a swipeable pager, with arrows that step to the
 * previous or next month and wrap between December and January. onCreate reads the starting month
 * from the launching intent, then loadEventsForMonth fetches that month's categories from
 * DataProvider. When a month has none, it keeps stepping in the last arrow's direction until it
 * finds a month with data or has tried all twelve. The month, movingBack and emptyMonthsSkipped
 * fields carry that search from one call to the next. onStart and onStop report the screen to
 * AppHelper.
 */
package com.seltavik.cg.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.carcassonne.R;

import app.ui.adapter.CategoryPagerAdapter;
import app.data.AppHelper;
import app.data.DataProvider;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

public class HistoricalEventsActivity extends BaseActivity {

	/**
	 * Current month, 1 for January to 12 for December; the month-name lookup reads index month-1.
	 */
	private int month;
	private ActionBar actionBar2;
	private CategoryPagerAdapter eventsAdapter;
	private ViewPager viewPager;
	private TextView emptyDataText;
	private Toolbar toolbar10;
	private ImageView arrowRight;
	private ImageView arrowLeft;
	private ArrayList<String> events;
	private TextView selectDateText;
	/**
	 * Set by the arrow handlers before each load so that skipping over empty months follows the
	 * clicked direction.
	 */
	private boolean movingBack=false;
	/**
	 * Counts consecutive empty months in one search and caps the recursion in loadEventsForMonth
	 * at twelve steps.
	 */
	private int emptyMonthsSkipped = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events_of_history);
		
		drawerToggleEnabled = false;
		toolbar10 = findViewById(R.id.custom_toolbar);
		setupToolbar(true,toolbar10);
		toolbar10.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		loadBannerAd();
		setToolbarTitle(getIntent().getStringExtra("catName"));
		flyerEnabled = false;
		getIntent().getIntExtra("day", 0);
		month = getIntent().getIntExtra("month", 0);
		getIntent().getIntExtra("year", 0);
		viewPager = (ViewPager)findViewById(R.id.pager);
		emptyDataText= (TextView) findViewById(R.id.txtEmptyData);
		selectDateText = (TextView) findViewById(R.id.selectDate);
		arrowLeft = (ImageView) findViewById(R.id.arrow_left);
		arrowRight = (ImageView) findViewById(R.id.arrow_right);
		loadEventsForMonth();
		pulseView(arrowRight);
		pulseView(arrowLeft);
		arrowLeft.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				movingBack=true;
				if (month > 1){
					month--;
					loadEventsForMonth();}
				else if(month == 1){
					month = 12;
					loadEventsForMonth();
				}

			}
		});

		arrowRight.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				movingBack=false;
				if (month < 12){
					month++;
					loadEventsForMonth();
				}
				else if(month == 12){
					month = 1;
					loadEventsForMonth();
				}

			}
		});

	}
	/**
	 * Recursive: each empty month moves month one step and calls this method again, so the pager
	 * only receives a non-empty list. For example, moving forward from March with no March events,
	 * month becomes 4 and April is loaded. If all twelve months are empty, the counter reaches 12
	 * and the empty-data text is shown instead of the pager.
	 */
	private void loadEventsForMonth(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		actionBar2 = getSupportActionBar();
			events = DataProvider.getInstance().getEventTypes(month);
			if(events!=null&&events.size()>0){
				selectDateText.setText(new DateFormatSymbols().getMonths()[month-1]);
			emptyDataText.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
		eventsAdapter = new CategoryPagerAdapter(events,month);
		viewPager.setAdapter(eventsAdapter);
		// Reset so that the next search starts a fresh twelve-month count.
		emptyMonthsSkipped = 0;
			} else if (++emptyMonthsSkipped >= 12) {
				emptyMonthsSkipped = 0;
				emptyDataText.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.GONE);
			} else {
				// No events for this month: move on to a neighbouring month in the current direction
				if(movingBack && month >1){
					month--;
					loadEventsForMonth();
				}
				else if (month < 12 && month >1){
					month++;
					loadEventsForMonth();
				}
				else if(month == 12){
					month =1;
					loadEventsForMonth();
				}
				else if(movingBack && month ==1){
					month =12;
					loadEventsForMonth();
				}
				else if(month == 1 && !movingBack){
					month++;
					loadEventsForMonth();
				}
			}
			// Runs at every level of the recursion, after any nested load has returned.
			actionBar2.setDisplayShowTitleEnabled(false);
	}

	/**
	 * Plays a shrink-and-restore cue: width dips to 80% and height to 90%, then both return to
	 * full size over 1900 ms. No repeat is set, so it runs once.
	 */
	private void pulseView(View v) {
		final PropertyValuesHolder pulseX = PropertyValuesHolder.ofFloat(
				View.SCALE_X, 1, 0.8f, 1);

		final PropertyValuesHolder pulseY = PropertyValuesHolder.ofFloat(
				View.SCALE_Y, 1, 0.9f, 1);

		final ObjectAnimator objAnimator = ObjectAnimator.ofPropertyValuesHolder(
				v, pulseX, pulseY);
		final AnimatorSet set = new AnimatorSet();
		set.playTogether(objAnimator);
		set.setDuration(1900);
		set.start();
	}

	@Override
	protected void onStart() {
		// Exceptions from AppHelper are printed and swallowed so that super.onStart still runs.
		try{
			AppHelper.getInstance(HistoricalEventsActivity.this).onAppStart(HistoricalEventsActivity.this);
			AppHelper.getInstance(HistoricalEventsActivity.this).logEvent("Historical Events Detail Page");
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try{
			AppHelper.getInstance(HistoricalEventsActivity.this).trackScreen("Historical Events Detail Page");
			AppHelper.getInstance(HistoricalEventsActivity.this).onAppStop(HistoricalEventsActivity.this);
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onStop();
	}

}
