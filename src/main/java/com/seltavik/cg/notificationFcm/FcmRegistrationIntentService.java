/*
 * Registers the device's push token with a remote registration service and subscribes the device
 * to the app's topics. onHandleWork fetches the token and resets the saved topic to "1.0".
 * storeRegistrationId then saves the token and version code in the "myPref" preferences and calls
 * subscribeToTopics, which sends the registration request. Only a "success" reply leads to the
 * topic subscriptions. An IOException or JSONException along the way, or any other reply, blanks
 * "REG_ID" and sets "appVersionForReg" to Integer.MIN_VALUE. The prefs fields are set in
 * onHandleWork, and the other methods rely on that.
 */
package com.seltavik.cg.notificationFcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.seltavik.cg.utils.HttpFetcher;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import app.data.AppConfig;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;

public class FcmRegistrationIntentService extends JobIntentService {

	/**
	 * Public because FcmUpdateDbIntentService builds its second topic name from it, giving names
	 * such as "and.840.1.0".
	 */
	public static String topicPrefix = "and";
	private int appVersion;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private String deviceType = "NA";

	private HttpFetcher httpRequest;

	/**
	 * Throws an unchecked exception if the app's own package is not found. onHandleWork calls it
	 * outside its try, so such a failure ends the job.
	 */
	private int getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	@Override
	protected void onHandleWork(Intent intent) {

		FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();

		prefs = getSharedPreferences("myPref", 0);
		prefsEditor = prefs.edit();

		appVersion = getAppVersionCode(this);

		String fcmToken;

		try {
			fcmToken = instanceID.getToken();
			Log.d("RegIntentService", "fcmtoken received");
			// A null or empty token skips storing and registering and leaves the preferences
			// untouched.
			if (fcmToken != null && !fcmToken.equalsIgnoreCase("")) {
				// Each new token resets the topic to "1.0", so registration and subscription below
				// use "840.1.0" whatever FcmUpdateDbIntentService saved earlier.
				prefsEditor.putBoolean("fcm_token_generated_new", true)
						.putString("subscribed_topic", "1.0").apply();
				storeRegistrationId(fcmToken);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Persist registration to third-party servers.
	 */
	private void subscribeToTopics(String token) throws IOException {

		String result;
		try {
			// The token was already saved before this call. Any reply other than "success"
			// (matched case-insensitively after trimming) undoes that by blanking it.
			result = requestRegistration(token).trim();

			if (result == null) {
				prefsEditor.putString("REG_ID", "");
				prefsEditor.putInt("appVersionForReg", Integer.MIN_VALUE);
				prefsEditor.apply();
				return;
			} else if (!result.equalsIgnoreCase("success")) {
				prefsEditor.putString("REG_ID", "").putInt("appVersionForReg",
						Integer.MIN_VALUE).apply();
				return;
			}

			try {

				// With the default topic this subscribes to "840.1.0" and "and.840.1.0", the same
				// pair FcmUpdateDbIntentService unsubscribes from when it moves to a new topic.
				String topic = "840."
						+ prefs.getString("subscribed_topic", "1.0");
				FirebaseMessaging.getInstance().subscribeToTopic(topic);
				FirebaseMessaging.getInstance().subscribeToTopic(topicPrefix + "." + topic);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			prefsEditor.putString("REG_ID", "");
			prefsEditor.putInt("appVersionForReg", Integer.MIN_VALUE);
			prefsEditor.apply();
			e.printStackTrace();
		}
	}

	/**
	 * Stores the registration id and app versionCode in the application's
	 * shared preferences.
	 */
	private void storeRegistrationId(String regId) {
		Log.i("RegIntentService", "Saving regId on app version " + appVersion);
		prefsEditor.putString("REG_ID", regId).putInt("appVersionForReg",
				appVersion).apply();
		try {
			subscribeToTopics(regId);
		} catch (IOException e) {

			prefsEditor.putString("REG_ID", "")
					.putInt("appVersionForReg", Integer.MIN_VALUE).apply();
			e.printStackTrace();
		}
	}

	public String requestRegistration(String registration_id)
			throws org.json.JSONException {

		httpRequest = new HttpFetcher();

		TimeZone mTimeZone = Calendar.getInstance().getTimeZone();
		// Short display name of the default time zone, ignoring daylight time, for example "PST".
		String deviceZone = mTimeZone.getDisplayName(false, TimeZone.SHORT);

		String result = "";

		// Query values are joined as they are; only the app name has spaces replaced with %20. The
		// topic sent is the same one subscribeToTopics then subscribes to.
		String url = AppConfig.service("http://registration.example/deviceRegistration?")
				+ "appid=840"
				+ "&appname="
				+ "Carcassonne".replaceAll(" ", "%20")
				+ "&platform=android"
				+ "&devicetoken="
				+ registration_id
				+ "&devicetype="
				+ deviceType
				+ "&server=prod"
				+ "&certiname=YOUR_FCM_SERVER_KEY"
				+ "&devicezone=" + deviceZone + "&topic=840."
				+ prefs.getString("subscribed_topic", "1.0");

		// The reply text is returned for subscribeToTopics to compare with "success".
		result = httpRequest.fetch(url).toString();

		return result;

	}

}
