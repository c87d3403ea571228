/*
 * Runs app startup: onCreate checks storage, records a Firebase sign-in, locks narrow screens to
 * portrait, may queue FCM token registration and then starts StartupTask. The task compares the
 * stored version code with the installed one. On a mismatch it creates tables, copies the user
 * database, extracts bundled databases and audio packs from assets, adjusts language preferences
 * and finally saves the new version code. It may then restart a package extraction. On completion
 * it may schedule the term-of-the-day notification and hands off to ActivityHomeNew. State is
 * shared through the "myPref" preferences and fields set in onCreate and read by the task.
 */
package com.seltavik.cg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.app.JobIntentService;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.downloadProcess.PackageUnzipTask;
import com.seltavik.cg.notificationFcm.FcmRegistrationIntentService;
import com.seltavik.cg.notificationWod.WodNotificationScheduler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.auth.FirebaseAuth;

import app.data.AppConfig;
import app.data.AppHelper;
import app.core.shared.data.CountryGuideDatabase;
import app.data.DataProvider;
import app.core.shared.io.FileExtractor;
import app.model.Category;
import app.model.Entity;
import app.model.Word;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SplashScreen extends Activity {
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private String dataDirectory;
	private Bundle intentExtras;
	private boolean isVolumeLoaded;
	private int storedAppVersion;
	private int currentAppVersion;
	private Context appContext;
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppHelper.installCrashLogger();
		//check if storage is available
		if (AppConfig.sdCardState == 0) {
			// With no usable storage the activity opens the check and finishes at once, so prefs,
			// appContext and the task are never set up.
			AppHelper.openSdCardCheck(this);
			finish();
			return;
		}

		// Every preference in this class lives in the "myPref" file; the single prefsEditor is
		// reused for all writes, and each write is followed by apply to persist it.
		prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		appContext = getApplicationContext();

		FirebaseAuth mAuth;
		mAuth = FirebaseAuth.getInstance();
		// Records a signed-in Firebase user only; a null from getCurrentUser() leaves any earlier flag as it
		// was rather than clearing it.
		if( mAuth != null && mAuth.getCurrentUser() != null) {
			prefsEditor.putBoolean("is_firebase_login", true);
			prefsEditor.apply();
		}

		// screenWidth is only read here; while it is missing, the default 0 is below 600, so the
		// splash is locked to portrait.
		if(prefs.getInt("screenWidth", 0) < 600){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		setContentView(R.layout.splash_screen);
		intentExtras = getIntent().getExtras();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Read once here and checked in doInBackground: once 3 or more failures are recorded, the
		// splash no longer retries extraction.
		extractionFailCount = prefs.getInt("extraction_fail_counter", 0);
		try {
			// Registration is queued only when a network is available and fcm_token_generated_new
			// is still false; any exception is printed and startup continues.
			if (AppHelper.isNetworkAvailable(this) && !prefs.getBoolean("fcm_token_generated_new",false)) {
				if (checkPlayServices()) {
					Intent tokenIntent = new Intent();
					// Job id 1001 identifies this work to JobIntentService.
					JobIntentService.enqueueWork(appContext, FcmRegistrationIntentService.class,
							1001, tokenIntent);
				} else {
					Log.i("GCM", "No valid Google Play Services APK found.");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		new StartupTask().execute();
	}

	/**
	 * Does the startup work on a background thread and opens the home screen when done; it reads
	 * and writes the outer activity's fields and preferences directly.
	 */
	private class StartupTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... args) {

			//read whether the volume is loaded and which app version was stored last
			isVolumeLoaded = prefs.getBoolean("volumeLoaded", false);
			// With Integer.MIN_VALUE as the default, a fresh install never matches the installed
			// version code, so it takes the update branch below.
			storedAppVersion = prefs.getInt("MyAppVersion", Integer.MIN_VALUE);
			currentAppVersion = getAppVersionCode(getApplicationContext());
			// The animated setProgress overload needs API 24, which is why every progress update
			// checks for a level above M.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				progressBar.setProgress(5, true);
			}
			// Each step in this branch has its own try/catch so one failure does not stop the
			// later steps; the version code is saved only after all of them, so the next launch
			// skips the branch.
			if(storedAppVersion != currentAppVersion) {
				// isUpdatePending is read by SubCatGridViewActivity to decide whether to offer the
				// in-app package dialog.
				AppConfig.isUpdatePending = true;
				prefsEditor.putBoolean("permission_dialog_on_update", true).apply();
				prefsEditor.putBoolean("is_premium_place", true).apply();
				prefsEditor.putBoolean("is_premium_language", true).apply();
				prefsEditor.putBoolean("is_premium_recipe", true).apply();
				AppConfig.isDatabaseResetNeeded = true;
				try {
					new DataProvider(true).createCrossAppTables();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					new DataProvider(true).createInstalledAudioTable();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					new DataProvider(true).createFirebaseContributionTable();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					new DataProvider(true).createCountryGuideFavoritesTable();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					new DataProvider(true).createEntityCommentsTable();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					new DataProvider(true).createFavoritesTable();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Set before loadData2 so it stays true even if loading throws;
					// openHomeActivity passes it on as isAppFirstLaunchOrUpdate.
					isFirstLaunchOrUpdate = true;
					loadData2();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					prepareDatabase();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					loadCategoryData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Both calls share one try, so an exception in syncDownloadedItems also skips
					// downloadPendingItems.
					syncDownloadedItems();
					downloadPendingItems();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					saveLanguageList();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// "none" means no base language was chosen and is left alone; a chosen
					// language without data is replaced by the first name the provider returns,
					// and an empty list throws into the catch, leaving the old value.
					String baseEnabledLanguage = prefs.getString("base_lang_selected", "none");
					if (baseEnabledLanguage != null && !baseEnabledLanguage.equalsIgnoreCase("none")) {
						if (!DataProvider.getInstance().hasLanguageData(baseEnabledLanguage)) {
							ArrayList<String> languageList = DataProvider.getInstance().getLanguageNames();
							prefsEditor.putString("base_lang_selected", languageList.get(0)).apply();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Read again after the fallback above so the table is built for the possibly
					// replaced language; here the default is null, not "none".
					String baseEnabledLanguage = prefs.getString("base_lang_selected", null);
					new DataProvider(true).createTranslatedValuesTable(baseEnabledLanguage);
				} catch (Exception e) {
					e.printStackTrace();
				}
				saveAppVersion(getApplicationContext());
				prefsEditor.putBoolean("versionChange", true);
				prefsEditor.apply();
			} else {
				// With no version change nothing is loaded, so progress jumps straight to 90.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
					progressBar.setProgress(90, true);
				}
			}
			// A pending retry re-runs the unzip of downloadedFilePath only while fewer than 3
			// failures are recorded.
			boolean isRetryExtractOnSplash = prefs.getBoolean("retry_extraction_on_splash", false);
			if( isRetryExtractOnSplash && extractionFailCount < 3 ) {
				PackageUnzipTask
						unzipTask = new PackageUnzipTask(appContext, prefs.getString("downloadedFilePath", ""));
				unzipTask.execute();
			}

			// restart an extraction that was left unfinished while no download is running
			if (!AppHelper.isDownloadRunning(SplashScreen.this.getApplication()) && AppHelper.isExtractionRunning(SplashScreen.this.getApplication())) {
				// The stored is_extracting flag is cleared before a fresh PackageUnzipTask is
				// started on the same path.
				prefsEditor.putBoolean("is_extracting", false);
				prefsEditor.apply();
				PackageUnzipTask unzipTask = new PackageUnzipTask(appContext, prefs.getString("downloadedFilePath", ""));
				unzipTask.execute();
			}

			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				progressBar.setProgress(100, true);
			}

			// Same comparison as in doInBackground, so after an update refreshContentList runs
			// once more, here on the main thread.
			if(storedAppVersion != currentAppVersion) {
				refreshContentList();
			}
			// wod_call_for_first_time is not written in this file, so while it stays true the
			// notification is scheduled on each startup that has the term-of-the-day setting on.
			if(prefs.getBoolean("wod_call_for_first_time", true)) {
				if(prefs.getBoolean("show_term_of_the_day_notification", true)) {
					new WodNotificationScheduler(SplashScreen.this).schedule();
				}
			}
			if (intentExtras != null && (intentExtras.getBoolean("intentFromGcm") ||intentExtras.getBoolean("intent_from_termofday"))) {
				openHomeActivity();
			} else {
				openHomeActivity();
			}
			progressBar.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request 713 turns a pending Facebook-login flag into a success marker and
		// then moves on to the home screen, whatever the result code.
		if(requestCode == 713){
			if(prefs.getBoolean("is_facebook_login", false)) {
				prefsEditor = prefs.edit();
				prefsEditor.putBoolean("is_facebook_login_success_on_splash", true).apply();
			}
			openHomeActivity();
		}
	}
	@Override
	protected void onStart() {
		try {
			// Exceptions from the AppHelper start hook are printed so the call to super still
			// runs.
			AppHelper.getInstance(appContext).onAppStart(SplashScreen.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			// Same handling as onStart for the stop hook.
			AppHelper.getInstance(appContext).onAppStop(SplashScreen.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
	private void loadData2() {
		dataDirectory = AppConfig.storageRoot;
		AssetManager assetManager = getAssets();
		System.out.println("Tag loadData()"+dataDirectory);
        // If the volume was loaded before, only extra tables are added; otherwise user.db is
        // copied from assets. Either way volumeLoaded becomes true.
        if (isVolumeLoaded) {
			//volume already loaded: only create the additional tables
			new DataProvider(true).createCrossPromotionAndContributionTables();
			prefsEditor.putBoolean("volumeLoaded",true).apply();
		} else {
			/*********** for user database ************/
			//copy user database from assets to application sdCard folder.
			copyAssetFile("user.db");
			prefsEditor.putBoolean("volumeLoaded",true).apply();
        }
		/*** copy the user database again if it is missing ****/
		File userDatabaseFile = new File(AppConfig.storageRoot + "user.db");
		if (!userDatabaseFile.exists()) {
			copyAssetFile("user.db");
			prefsEditor.putBoolean("volumeLoaded",true).apply();
		}

        /*******************************************/
		if(!prefs.getBoolean("show_term_of_the_day_notification", true)){
			prefsEditor.putBoolean("show_term_of_the_day_notification", false).apply();
		}else{
			prefsEditor.putBoolean("show_term_of_the_day_notification", true).apply();
		}

		// for creating user feedback table;
		new DataProvider(true).createUserFeedbackTable();
		/*******************************************/
	
		/************** for production db ****************/
		int productionDatabaseCount = AppConfig.productionDbNames.length;
		// extract all production dbs from assets into the app data folder
		for(int i = 0 ; i < productionDatabaseCount ; i++){
			InputStream inputStream = null;
			System.out.println("Production db name : "+AppConfig.productionDbNames[i]);
			try {
				inputStream = assetManager.open(AppConfig.productionDbNames[i]);
				System.out.println("InputStream : "+inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
			File productionDatabaseFile = new File(AppConfig.appDataRoot+"/country_guide/country_guide.db");
			//on API 27 and above open the country guide db once before extracting
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
				CountryGuideDatabase db1 = new CountryGuideDatabase(this.getApplication(),AppConfig.appDataRoot+ "/country_guide/country_guide.db");
				SQLiteDatabase sqLiteDatabase = db1.getReadableDatabase();
				sqLiteDatabase.getPath();
				sqLiteDatabase.close();
			}

			// An existing database file is deleted first; both branches then extract the same
			// asset into appDataRoot.
			if (productionDatabaseFile.exists()){
				System.out.println("production db already existed");
				System.out.println("Production file exists");
				productionDatabaseFile.delete();
				new FileExtractor(inputStream, AppConfig.appDataRoot +"/", AppConfig.productionDbNames[i]).extract();
			}else{
				System.out.println("production db not existed");
				new FileExtractor(inputStream, AppConfig.appDataRoot+"/", AppConfig.productionDbNames[i]).extract();
			}
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			progressBar.setProgress(35, true);
		}

		/*****************************************/


		/*************** for audio ****************/
	    boolean filePresent = new File(dataDirectory+"/"+"audios".split("\\.")[0]).exists();
		// mark the audio pack as downloaded if its folder exists
		if(filePresent){
			// save value in shared preference
			prefsEditor.putBoolean("audio_pack_downloaded", true).apply();
		}
		for (int i = 0; i < AppConfig.audioPackNames.length; i++) {
			InputStream inputStream;
			// open file from assets
			try {
				inputStream = assetManager.open(AppConfig.audioPackNames[i]);
			} catch (IOException e) {
				e.printStackTrace();
				inputStream = null;
			}
	        // The folder name is the pack name up to its first dot; for a pack named "x.zip" the
	        // checked path is dataDirectory/x.
	        File audioFile = new File(dataDirectory+"/"+AppConfig.audioPackNames[i].split("\\.")[0]);
			
	        if(!audioFile.exists()){

	         // if file not present extract it
	         new FileExtractor(inputStream, dataDirectory+"/", AppConfig.audioPackNames[i])
	         .extract();
	         }else{
	        	audioFile.delete();
	        	new FileExtractor(inputStream, dataDirectory+"/", AppConfig.audioPackNames[i])
	        	.extract();
	         }

		}
		

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			progressBar.setProgress(90, true);
		}
		/*********************************************/
		refreshContentList();
	}

	public void prepareDatabase(){
		new DataProvider(true).recreateCrossPromotionTable();
	}

	/**
	 * Copies the asset to AppConfig.storageRoot under the same name; an IOException is printed and
	 * leaves whatever was already written.
	 */
	private void copyAssetFile(String assetFileName) {
		try {
			copyStream(getResources().getAssets().open(assetFileName), new FileOutputStream(AppConfig.storageRoot+assetFileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1 or 0; the nested finally blocks flush and close
	 * the output, then close the input, even when a write or flush throws.
	 */
	private void copyStream(InputStream is, OutputStream os) throws IOException {
		try {
			byte[] buffer = new byte[1024];
			int length = -1;
			while( (length = is.read(buffer)) > 0) {
				os.write(buffer,0,length);
			}
			
		} finally {
			try {
				if ( os != null) {
					try {
						os.flush();
					} finally {
						os.close();
					}
				}
			} finally {
				if ( is != null) {
					is.close();
				}
			}
		}
		
	}
	
	/**
	 * Records installed audio packages from the word-language list and moves the progress bar to
	 * 80.
	 */
	public void refreshContentList() {
		List<Word> list = DataProvider.getInstance().getWordLanguages();
		new DataProvider(true).insertInstalledAudioPackages(list);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			progressBar.setProgress(80, true);
		}
	}
	/**
	 * Reuses the launch extras, or a new bundle when there were none, adds the first-launch flag,
	 * and finishes the splash so back navigation does not return here.
	 */
	private void openHomeActivity(){
		Intent intent = new Intent(this, ActivityHomeNew.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(intentExtras == null){
			intentExtras = new Bundle();
		}
		intentExtras.putBoolean("isAppFirstLaunchOrUpdate", isFirstLaunchOrUpdate);
		intent.putExtras(intentExtras);
		startActivity(intent);
		finish();
	}
	public void syncDownloadedItems() {
		//mark the entities of every group that has a table name as free
		ArrayList<Entity> groups_free =  new DataProvider(true).getFavoriteGroups();

		for(int i=0; i < groups_free.size(); i++) {
			// Groups without a table name are skipped.
			if(groups_free.get(i).getTableName()!=null) {
				DataProvider.getInstance().markEntitiesFree(groups_free.get(i).getName(), groups_free.get(i).getTableName());
			}
		}
	}

	/**
	 * Fetches all favorites once, then deletes each one whose content isLocked reports as still
	 * locked.
	 */
	public void downloadPendingItems(){
		ArrayList<Entity> favoriteEntities = new DataProvider(true).getAllFavorites();
		for( int i = 0 ; i < favoriteEntities.size() ; i++ ){
			boolean isLockedContent = DataProvider.getInstance().isLocked(this, favoriteEntities.get(i).getId(), favoriteEntities.get(i).getTableName(), favoriteEntities.get(i).getCategoryName());
			if(isLockedContent){
				// delete those entities from the favorites table which are not unlocked.
				new DataProvider(true).deleteFavorite(this, favoriteEntities.get(i).getId(), favoriteEntities.get(i).getTableName());

			}

		}
	}
	/**
	 * Adds nothing beyond the call to super, so a configuration change does not restart the
	 * startup work here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    }
	/**
	 * Back presses are ignored, so the splash cannot be left while startup runs.
	 */
	@Override
	public void onBackPressed(){
		
	}
	/**
	 * A missing own package becomes a RuntimeException, which aborts whichever caller is running,
	 * the task or saveAppVersion.
	 */
	private static int getAppVersionCode(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	private void saveAppVersion(Context context){
		int versionCode = getAppVersionCode(context);
		prefsEditor.putInt("MyAppVersion",versionCode).apply();
	}
	private void loadCategoryData(){
		new DataProvider(true).updateFavoriteTableName("World_Historical_Places","Art_Lovers");
	}

	public void saveLanguageList(){
		ArrayList<Category> list = DataProvider.getInstance().getAllHomeCategories();
		new DataProvider(true).saveRewardedVideos(list);
	}

	/**
	 * Returns true only on SUCCESS; a user-recoverable error shows the Play Services dialog with
	 * request code 9000, otherwise it logs. Either failure makes onCreate skip token registration.
	 */
	private boolean checkPlayServices() {
		int resultCode =  GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
			} else {
				Log.i("GCM", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Declared last but set in onCreate before StartupTask reads it.
	 */
	private int extractionFailCount;
	/**
	 * Set true only in the version-change branch and passed to the home screen.
	 */
	private boolean isFirstLaunchOrUpdate = false;

}
