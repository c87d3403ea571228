/*
 * Shows a full-screen pager of flyer fragments with a close button, and marks the flyer as seen
 * when it closes. onCreate reads the display rotation once, and each page fragment receives that
 * landscape flag in its arguments. Both the close button and back reach finish, which stores
 * firstTimeText as false in the myPref preferences.
 */
package com.seltavik.cg.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.carcassonne.R;

import app.data.DataProvider;
import app.contribute.FlyerFragment;

public class HomeScreenFlyerActivity extends FragmentActivity {

	private ViewPager viewPager;
	/**
	 * Fixed at one, so the pager holds a single flyer page.
	 */
	private int pageCount = 1;
	private ImageView cancelButton;
	private boolean landscape;
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;

	private void setupViewPager() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		FlyerPagerAdapter pagerAdapter = new FlyerPagerAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		viewPager.getCurrentItem();
	}
	
	/**
	 * Relies on preferences having been set in onCreate; apply writes the flag asynchronously
	 * while the activity closes.
	 */
	@Override
	public void finish() {
		prefsEditor = preferences.edit();
		prefsEditor.putBoolean("firstTimeText", false);
		prefsEditor.apply();
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home_screen_flyer);
		preferences = getSharedPreferences("myPref", MODE_PRIVATE);
		cancelButton = (ImageView) findViewById(R.id.cancelFlyer);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		int orientation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
		// A rotation of 90 or 270 degrees means the screen is sideways, which is treated as
		// landscape.
		if (orientation == Surface.ROTATION_90
				|| orientation == Surface.ROTATION_270) {
			this.landscape = true;
		} else {
			this.landscape = false;
		}


		DataProvider.getInstance().getNewEntityCounts();

		setupViewPager();
	}

	private class FlyerPagerAdapter extends FragmentStatePagerAdapter {

		public FlyerPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is built for each request and position is not used, so every page
			// shows the same flyer with the landscape flag from onCreate.
			Bundle data = new Bundle();

			FlyerFragment cb = new FlyerFragment();
			data.putBoolean("bundle_is_landscape", landscape);
			cb.setArguments(data);
			return cb;
		}
	}
}
