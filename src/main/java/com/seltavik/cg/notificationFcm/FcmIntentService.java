/*
 * Receives push messages and turns each one into either a notification or a queued database
 * update. A message with a "newentity" data key goes straight to showNewEntityNotification. Any
 * other message has its "gcmdata" JSON parsed into the fields below. A non-blank "dataquery" is
 * then handed to FcmUpdateDbIntentService as intent extras; without one, a non-blank "message" is
 * shown through showNotification. The fields carry the parsed values from onMessageReceived into
 * showNotification, so they must be filled before it runs. A new token queues
 * FcmRegistrationIntentService to register it.
 */
package com.seltavik.cg.notificationFcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.carcassonne.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.data.AppHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmIntentService extends FirebaseMessagingService {

	/**
	 * message, imageUrl and dataQuery are reset at the start of each parsed "gcmdata" message. The
	 * other fields are not reset, so when a key is missing they keep whatever an earlier message
	 * on this instance set.
	 */
	private String message = "";
	private String imageUrl = "";
	private String tableName = "";
	private String dataQuery = "";
	/**
	 * Package to open from the notification. While it is null or blank, a tap opens this app's
	 * CheckSDCard screen instead.
	 */
	private String deepLinkPackage;
	private String topicReady = "";
	/**
	 * Starts at 0 and changes only when an "entity" value is non-blank and parses as an int; a
	 * non-numeric value is caught and leaves the previous number.
	 */
	private int entityId = 0;
	/**
	 * Stays 0 until a "gcmdata" message sets it. A "newentity" notification posted before that is
	 * shown under id 0; later, every notification from this class uses the same id, so each
	 * replaces the one before.
	 */
	private int notificationId = 0;

	/**
	 * Assigned on every incoming message and read by both show methods, so they only work after
	 * onMessageReceived has set it.
	 */
	private Context context;

	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);
		// An empty Intent is enough here because FcmRegistrationIntentService fetches the token
		// itself. Job id 1001 keeps this work apart from the update job, which uses 1002.
		JobIntentService.enqueueWork(this, FcmRegistrationIntentService.class, 1001, new Intent());
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		context = this;

		Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());

		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}

		// A "newentity" payload bypasses the "gcmdata" JSON entirely. It also reads the
		// notification body, which is null for a data-only message carrying this key.
		if (remoteMessage.getData().containsKey("newentity")) {

			// The key's value is passed on unparsed as the "term_id" extra, so it arrives as a
			// String, unlike the int that showNotification sends.
			String term_id = (String) remoteMessage.getData().get("newentity");
			RemoteMessage.Notification newEntityNotification = remoteMessage.getNotification();
			showNewEntityNotification(
					newEntityNotification != null ? newEntityNotification.getBody() : null, term_id);

		} else {

			// A missing "gcmdata" key gives null. The catch covers that as well as malformed JSON,
			// leaving dataJson null so the message is ignored.
			String data = (String) remoteMessage.getData().get("gcmdata");

			JSONObject dataJson = null;
			try {
				dataJson = new JSONObject(data);
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

			if (dataJson != null) {
				message = "";
				imageUrl = "";

				dataQuery = "";
				try {
					// The constant "840" always parses, so this path always posts under id 840.
					notificationId = Integer.parseInt("840");
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}

				try {
					// Each key is read in its own try, so a missing key only skips that one field
					// and keeps its reset or earlier value.
					message = dataJson.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					imageUrl = dataJson.getString("image");
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					deepLinkPackage = dataJson.getString("package");
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// The blank test uses trim but parseInt gets the untrimmed text. For example
					// "17" sets 17, "" keeps the previous id, and " 17" or "x7" throws and is
					// caught, also keeping it.
					if (dataJson.getString("entity") != null
							&& !dataJson.getString("entity").trim().equalsIgnoreCase("")) {
						entityId = Integer.parseInt(dataJson.getString("entity"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (dataJson.getString("table") != null
							&& !dataJson.getString("table").trim().equalsIgnoreCase("")) {
						tableName = dataJson.getString("table");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					dataQuery = dataJson.getString("dataquery");
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					topicReady = dataJson.getString("topic_ready");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A non-blank "dataquery" takes priority: the message is not shown here but
				// forwarded, and FcmUpdateDbIntentService shows it only after applying the update.
				// Without a dataquery, a blank message produces nothing at all.
				if (dataQuery != null && !dataQuery.trim().equalsIgnoreCase("")) {
					try {

						// These extra names must match the getStringExtra keys read in
						// FcmUpdateDbIntentService.onHandleWork.
						Intent fcmUpdateIntent = new Intent();
						fcmUpdateIntent.putExtra("intent_fcm_message_str", message);
						fcmUpdateIntent.putExtra("intent_fcm_update_data_body_str", dataQuery);
						fcmUpdateIntent.putExtra("intent_fcm_next_ready_topic", topicReady);
						fcmUpdateIntent.putExtra("imageName", imageUrl);
						JobIntentService.enqueueWork(context, FcmUpdateDbIntentService.class, 1002,
								fcmUpdateIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (message != null && !message.trim().equalsIgnoreCase("")) {
						try {

							showNotification();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		}

	}

	/**
	 * Shows a general notification that opens the given package if it is
	 * installed, its Play Store page otherwise, or the app's start screen when
	 * no package is given
	 */
	private void showNotification() {

		// The picture style is built first but only used when an image URL is present. Its summary
		// text takes the message's place in the expanded picture view.
		NotificationCompat.BigPictureStyle mBigPictureStyle = new NotificationCompat.BigPictureStyle();
		mBigPictureStyle.setSummaryText(message);

		try {
			// Empty and the literal text "null" both count as no image. The download runs inline;
			// on IOException the notification is still posted, only without the picture.
			if ((imageUrl != null) && (!imageUrl.equalsIgnoreCase(""))
					&& (!imageUrl.equalsIgnoreCase("null"))) {
				mBigPictureStyle.bigPicture(BitmapFactory
						.decodeStream((InputStream) new URL(imageUrl).getContent()));
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent();

		// Tap target: a package with a launch intent opens that app with the entity extras. A
		// package that is not installed or has no launcher opens its Play Store page. A blank
		// package, or an exception while resolving, opens CheckSDCard in this app.
		if ((deepLinkPackage != null) && (!deepLinkPackage.trim().equalsIgnoreCase(""))) {
			PackageManager packageManager = context.getPackageManager();
			try {

				if (packageManager.getLaunchIntentForPackage(deepLinkPackage) != null) {
					intent = packageManager.getLaunchIntentForPackage(deepLinkPackage);
					intent.putExtra("term_id", entityId);
					intent.putExtra("table_name", tableName);

				} else {
					intent = new Intent("android.intent.action.VIEW");
					intent.setData(
							Uri.parse(("http://play.google.com/store/apps/details?id=")
									+ deepLinkPackage));

				}

			} catch (Exception e) {

				intent.setClass(context, CheckSDCard.class);
				intent.putExtra("term_id", entityId);
				intent.putExtra("table_name", tableName);
			}
		} else {

			intent.setClass(context, CheckSDCard.class);
			intent.putExtra("term_id", entityId);
			intent.putExtra("table_name", tableName);
		}

		// Put again after the branches so every target, the Play Store view intent included,
		// carries the same extras and the "intentFromGcm" marker.
		intent.putExtra("term_id", entityId);
		intent.putExtra("table_name", tableName);
		intent.putExtra("intentFromGcm", true);

		// With request code 0 and FLAG_UPDATE_CURRENT, a later notification overwrites the extras
		// of an existing matching pending intent rather than creating another. FLAG_IMMUTABLE
		// satisfies the mutability flag that newer Android versions require.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Channels exist only from API 26. Creating an existing id again updates its name and
		// description instead of adding a channel, and the id must match the one given to the
		// builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;

			NotificationChannel notificationChannel = new NotificationChannel(
					"Travel app notification", "Carcassonne App Notification",
					importance);
			notificationChannel.setDescription("General app Notification");
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(ContextCompat.getColor(context,
					R.color.title_bg));
			notificationChannel.enableVibration(true);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,
				"Travel app notification");
		Notification objNotification = null;

		// Both branches configure the builder identically. The image branch differs only in
		// swapping the big-text style for the picture style, so its expanded view shows the
		// picture and summary instead of the full message.
		if ((imageUrl != null) && (!imageUrl.equalsIgnoreCase(""))
				&& (!imageUrl.equalsIgnoreCase("null"))) {

			// Set notification recIcon
			mBuilder.setSmallIcon(
					AppHelper.getNotificationIcon());

			// Set notification contentTitle
			mBuilder.setTicker("Carcassonne");

			mBuilder.setWhen(0L);

			mBuilder.setAutoCancel(true);
			// Set ticker text
			mBuilder.setContentTitle("Carcassonne");

			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.bigText(message);
			mBuilder.setStyle(bigTextStyle);

			// Set notification color
			mBuilder.setColor(context.getResources().getColor(R.color.title_bg));

			// Set pending intent
			mBuilder.setContentIntent(pendingIntent);

			// Set notification sound
			mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mBuilder.setContentText(message);

			// Set image style
			mBuilder.setStyle(mBigPictureStyle);

			objNotification = mBuilder.build();

		} else {
			mBuilder.setSmallIcon(
					AppHelper.getNotificationIcon());

			// Set notification contentTitle
			mBuilder.setTicker("Carcassonne");

			mBuilder.setWhen(0L);

			mBuilder.setAutoCancel(true);
			// Set ticker text
			mBuilder.setContentTitle("Carcassonne");

			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.bigText(message);
			mBuilder.setStyle(bigTextStyle);

			// Set notification color
			mBuilder.setColor(context.getResources().getColor(R.color.title_bg));

			// Set pending intent
			mBuilder.setContentIntent(pendingIntent);

			// Set notification sound
			mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mBuilder.setContentText(message);

			objNotification = mBuilder.build();

		}

		// Add cancel notification flag
		objNotification.flags = Notification.FLAG_AUTO_CANCEL;

		// The flags assignment just above replaces every flag the builder set with auto-cancel
		// alone.
		notificationManager.notify(notificationId,
				objNotification);

	}

	/**
	 * Shows a notification about newly added entries
	 * 
	 * @param message
	 *            : Message that is shown on notification
	 * @param term_id
	 *            : Entity id passed on to the opened screen
	 */
	private void showNewEntityNotification(String message, String term_id) {
		// Always opens CheckSDCard. FLAG_ACTIVITY_CLEAR_TOP reuses an instance already on the back
		// stack and drops the activities above it.
		Intent new_intent = new Intent(context, CheckSDCard.class);

		new_intent.putExtra("intentFromGcm", true);
		new_intent.putExtra("term_id", term_id);
		new_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_ONE_SHOT lets this pending intent be sent only once.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new_intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,
				"Travel app notification");
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;

			NotificationChannel notificationChannel = new NotificationChannel(
					"Travel app notification", "Carcassonne App Notification",
					importance);
			notificationChannel.setDescription("General app Notification");
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(ContextCompat.getColor(context,
					R.color.title_bg));
			notificationChannel.enableVibration(true);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		// Set notification recIcon
		mBuilder.setSmallIcon(AppHelper.getNotificationIcon());

		// Set notification contentTitle
		mBuilder.setTicker("Carcassonne");

		mBuilder.setWhen(0L);

		mBuilder.setAutoCancel(true);
		// Set ticker text
		mBuilder.setContentTitle("Carcassonne");

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(message);
		mBuilder.setStyle(bigTextStyle);

		// Set notification color
		mBuilder.setColor(context.getResources().getColor(R.color.title_bg));

		// Set pending intent
		mBuilder.setContentIntent(contentIntent);

		// Set notification sound
		mBuilder.setSound(sound);

		mBuilder.setContentText(message);

		Notification objNotification = mBuilder.build();
		// As in showNotification, this replaces the builder's flags with auto-cancel alone.
		objNotification.flags = Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(notificationId,
				objNotification);

	}
}
