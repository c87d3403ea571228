/*
 * Shows a grid of subcategories, cities or places for the category given in the launch extras, and
 * opens EntityGridViewActivity for a tapped card. onCreate reads the extras, sets up the toolbar,
 * drawer and banner, may offer the in-app package dialog, and picks a column count from the screen
 * rotation. setupGridLayout derives the column width and calls loadSubcategories, which chooses
 * the query from the extras flags and builds the adapter. A tap plays a short fade and then starts
 * the entity screen for result 620. For the plain table listing, a returned count of new entities
 * is passed to the adapter for the tapped card.
 */
package com.seltavik.cg.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;

import app.ui.adapter.EntityCardAdapter;
import app.ui.adapter.CategoryCardAdapter;
import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DataProvider;
import app.contribute.ImagePackDownloadFragment;
import app.listener.DismissListener;
import app.model.Entity;
import app.model.InAppPackage;

import java.util.ArrayList;

public class SubCatGridViewActivity extends BaseActivity{

	private SharedPreferences prefs;
	private Toolbar toolbar;
	private String tableName;
	private ArrayList<Entity> subcatList;
	private int screenWidth;
	private int screenWidthPx;
	private int columnWidth;
	private Bundle extras;
	private boolean isFromTable = false;

	//region animation
	private boolean isAnimating = false;
	//endregion animation

	private boolean isItemClicking = false;
	private int clickedPosition;

	//region recycler view
	private RecyclerView recyclerView;
	private CategoryCardAdapter adapter;
	private RecyclerView.LayoutManager layoutManager;
	private int spanCount;
	//endregion recycler view

	private EntityCardAdapter.OnItemClickListener itemClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subcat_view);
		if(prefs == null) {
			prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
			// prefsEditor is not declared in this class, so it is the BaseActivity field.
			prefsEditor = prefs.edit();
		}
		extras = getIntent().getExtras();
		// Extras are read without a null check here and in onStart, so this screen must be
		// launched with extras.
		tableName=extras.getString("table_name");

		drawerToggleEnabled = true;
		toolbar = (Toolbar)findViewById(R.id.custom_toolbar);
		super.setupToolbar(true, toolbar);
		super.setupDrawer();

		loadBannerAd();
		if (extras.getBoolean("intent_from_clickability", false)) {
			setToolbarTitle(extras.getString("intent_click_data"));
		} else {
			setToolbarTitle(extras.getString("catName"));
		}

		ArrayList<InAppPackage> inAppPackageList = DataProvider.getInstance().getInAppPackages();
		// Counts unpurchased packages; the dialog needs more than one and a pending update from
		// the splash, so with exactly 1 it is not shown.
		int newCount = 0;
		for (int i = 0; i < inAppPackageList.size(); i++) {
			if (!inAppPackageList.get(i).isPurchased()){
				newCount++;
			}
			System.out.println("subcat : inapppackagelist : "+newCount);
		}
		if (AppConfig.isUpdatePending && newCount > 1){
			showInAppDialog();
		}
		
		recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		
		recyclerView.setHasFixedSize(true);
				
		// Landscape rotations use the spanCount resource as is and portrait uses one fewer; a
		// value of 3 gives 3 columns rotated and 2 upright.
		int orientation = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270){
			spanCount = getResources().getInteger(R.integer.spanCount);
		}else {
			spanCount = getResources().getInteger(R.integer.spanCount) - 1;
		}
		
		setupGridLayout();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Same rule as onCreate but taken from the new configuration; the grid and adapter are
		// rebuilt so column widths match.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			spanCount = getResources().getInteger(R.integer.spanCount) - 1;
		}else {
			spanCount = getResources().getInteger(R.integer.spanCount);
		}
		
		setupGridLayout();
	}
	@Override
	protected void onStart() {
		super.onStart();
		String eventValue = extras.getBoolean("intent_from_clickability", false) ?
				extras.getString("intent_click_data") :
				extras.getString("catName");
		String screenName = "Sub-Category Page";

		try {
			AppHelper.getInstance(this).onAppStart(getApplicationContext());
			AppHelper.getInstance(this).logSelectItem(screenName, eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		String screenName = "Sub-Category Page";
		try {
			AppHelper.getInstance(this).trackAction(screenName);
			AppHelper.getInstance(this).onAppStop(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
	
	private void setupGridLayout(){

		Point size = new Point();
		WindowManager w = getWindowManager();

		if (android.os.Build.VERSION.SDK_INT >= 13){
			w.getDefaultDisplay().getSize(size);

			screenWidth = size.x;
		}else{
			Display d = w.getDefaultDisplay(); 
			screenWidth = d.getWidth(); 
			d.getHeight();
		}
		
		// Converting with COMPLEX_UNIT_PX returns the value unchanged, so screenWidthPx equals
		// screenWidth.
		screenWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 
				screenWidth, 
				getResources().getDisplayMetrics());
		// Integer division: 1080 px over 3 columns gives 360 px per column; a spanCount of 0 would
		// throw here.
		columnWidth = screenWidthPx / spanCount;

		layoutManager = new GridLayoutManager(this, spanCount);
		recyclerView.setLayoutManager(layoutManager);
		loadSubcategories();

	}
	
	/**
	 * isFromTable is true only for the plain table listing, the one case whose results
	 * onActivityResult applies.
	 */
	private void loadSubcategories(){
		isFromTable = false;
		if(extras.getBoolean("intent_from_clickability", false)) {
			if(extras.getBoolean("fromCities",false)){
				subcatList= DataProvider.getInstance().getCitiesForCategory(extras.getString("table_name"), extras.getString("intent_click_data"));	
			}else{
				subcatList= DataProvider.getInstance().getCategoriesWithImages(extras.getString("table_name"), extras.getString("intent_click_data"));
			}
			}else {
				if (extras.getBoolean("fromCities", false)) {
					subcatList = DataProvider.getInstance().getPlacesEntities(extras.getString("catName"), extras.getString("intentCountryName"));
				} else {
					isFromTable = true;
					subcatList = DataProvider.getInstance().getCategoriesWithImages(extras.getString("table_name"), "");
				}
			}

		itemClickListener = new EntityCardAdapter.OnItemClickListener(){
			@Override
			public void onItemClick(View itemView, int position) {
				// isItemClicking blocks every later tap until onResume clears it; isAnimating
				// holds off a new launch while a fade is still running.
				if (! isItemClicking ) {
					isItemClicking = true;
				if (!isAnimating) {
					clickedPosition = position;

					Intent dataIntent = new Intent(SubCatGridViewActivity.this, EntityGridViewActivity.class);
					// The shared extras bundle is edited in place: table_name may be overwritten
					// for cities, copied into the intent, then reset to tableName so later taps
					// and the dialog see the original.
					extras.putString("selected_subcat", subcatList.get(position).getSubCategory());
					extras.putString("table_name", tableName);
					if (extras.getBoolean("fromCities", false)) {
						extras.putString("table_name", subcatList.get(position).getTableName());
					}
					if (extras.getBoolean("intent_from_clickability", false)) {
						extras.putString("detail_view_type", "map_view");
					}
					dataIntent.putExtras(extras);
					extras.putString("table_name", tableName);
					dataIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					View selectedImageView = itemView.findViewById(R.id.entity_image);

					// Fades the card image from 0.3 to full opacity over 300 ms; the entity screen
					// starts only when the animation ends.
					ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(selectedImageView, "alpha", 0.3f, 1f);

					AnimatorSet catAnimatorSet = new AnimatorSet();

					catAnimatorSet.play(alphaAnim);

					catAnimatorSet.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationRepeat(Animator animator) {

						}

						@Override
						public void onAnimationStart(Animator animator) {
							isAnimating = true;

						}

						@Override
						public void onAnimationEnd(Animator animator) {
							// Request code 620 is the one matched in onActivityResult.
							startActivityForResult(dataIntent, 620);
							isAnimating = false;
						}

						@Override
						public void onAnimationCancel(Animator animator) {

						}
					});

					catAnimatorSet.setDuration(300);
					catAnimatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
					catAnimatorSet.start();

					/******************** End Animation **************************/
				}

				}
			}

		};

		adapter = new CategoryCardAdapter(subcatList, this, itemClickListener, columnWidth,this.isFromTable);		

		recyclerView.setAdapter(adapter);
	}

	/**
	 * Turns backgroundFlyerEnabled back on, which showInAppDialog switches off while the dialog is
	 * open.
	 */
	DismissListener dialogListener = new DismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {

			SubCatGridViewActivity.this.backgroundFlyerEnabled = true;
		}
	};

	/**
	 * Shown only in a non-premium build with extras; clearing isUpdatePending afterwards keeps the
	 * dialog from appearing again for the same update.
	 */
	private void showInAppDialog(){
		if(!AppConfig.isPremiumVersion){
			if(extras != null){
				backgroundFlyerEnabled = false;
				extras.putBoolean("isCallFromSetting", false);
				ImagePackDownloadFragment dialog = new ImagePackDownloadFragment();
				dialog.setArguments(extras);
				dialog.show(getFragmentManager(), "showInappDialog");
				dialog.setDismissListener(dialogListener);
				AppConfig.isUpdatePending = false;
			}

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the plain table listing tracks counts, so results for any other source are ignored.
		if (!isFromTable)
			return;
		if (requestCode == 620) {
			if(resultCode == RESULT_OK) {
				if(data != null) {
					int newEntityCount = data.getIntExtra("new_entity_count",0);
					if(newEntityCount > 0) {
						// clickedPosition holds the last tapped card, so the count is lowered on
						// the card that opened the entity screen.
						adapter.decrementCount(clickedPosition, newEntityCount);
					}
				}
			}
		}
    }
	@Override
	protected void onResume() {
    	// Re-enables taps when the screen becomes visible again, for example after returning from
    	// the entity screen.
    	isItemClicking = false;
    	super.onResume();
		// The drawer is set up again on every resume.
		setupDrawer();
    }
}
