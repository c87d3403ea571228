/*
 * Applies database changes pushed in a message, then shows the message and moves the push topic
 * subscriptions. FcmIntentService queues this job with the message, update body, image URL and
 * next topic as extras. onHandleWork copies these into fields, and applyUpdates parses the body
 * and applies field updates, deletions and image-file removals, setting hasUpdates when any record
 * was found. Only when hasUpdates is true does it post a notification for a non-blank message. In
 * that case it also, for a non-blank next topic, moves both subscriptions to that topic and saves
 * it as "subscribed_topic".
 */
package com.seltavik.cg.notificationFcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.carcassonne.R;
import com.google.firebase.messaging.FirebaseMessaging;

import app.data.DataProvider;
import app.data.AppHelper;
import app.data.AppConfig;
import app.core.common.model.UpdateRecord;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class FcmUpdateDbIntentService extends JobIntentService {

	/**
	 * Filled by applyUpdates; each parsed record lands in at most one of the three lists, chosen
	 * by its action.
	 */
	private ArrayList<UpdateRecord> updateList;
	private ArrayList<UpdateRecord> deleteList;
	private ArrayList<UpdateRecord> imageChangeList;
	private int notificationId;

	private String message;
	private String updateDataBody;

	private String imageName;
	private String nextReadyTopic;

	/**
	 * Set true by applyUpdates when a list is non-empty and back to false when that list's outer
	 * loop throws. It gates both the notification and the topic switch.
	 */
	private boolean hasUpdates = false;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Builds the notification the same way as FcmIntentService.showNotification, on the same
	 * channel, but the tap always opens CheckSDCard and carries no entity extras.
	 */
	private void showNotification() {

		NotificationCompat.BigPictureStyle mBigPictureStyle = new NotificationCompat.BigPictureStyle();
		mBigPictureStyle.setSummaryText(message);

		try {
			if ((imageName != null) && (!imageName.equalsIgnoreCase(""))
					&& (!imageName.equalsIgnoreCase("null"))) {
				mBigPictureStyle.bigPicture(BitmapFactory
						.decodeStream((InputStream) new URL(imageName).getContent()));
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		NotificationManager notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent();
		// With CLEAR_TOP and FLAG_UPDATE_CURRENT under request code 0, a tap reuses a CheckSDCard
		// already on the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.setClass(getApplicationContext(), CheckSDCard.class);

		intent.putExtra("intentFromGcm", true);

		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;

			NotificationChannel notificationChannel = new NotificationChannel(
					"Travel app notification", "Carcassonne App Notification",
					importance);
			notificationChannel.setDescription("General app Notification");
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(ContextCompat.getColor(getApplicationContext(),
					R.color.title_bg));
			notificationChannel.enableVibration(true);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				getApplicationContext(), "Travel app notification");
		Notification objNotification = null;

		if ((imageName != null) && (!imageName.equalsIgnoreCase(""))
				&& (!imageName.equalsIgnoreCase("null"))) {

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
			mBuilder.setColor(getApplicationContext().getResources()
					.getColor(R.color.title_bg));

			// Set pending intent
			mBuilder.setContentIntent(pendingIntent);

			// Set notification sound
			mBuilder.setSound(RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mBuilder.setContentText(message);

			// Set image style
			mBuilder.setStyle(mBigPictureStyle);

			objNotification = mBuilder.build();

		} else {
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
			mBuilder.setColor(getApplicationContext().getResources()
					.getColor(R.color.title_bg));

			// Set pending intent
			mBuilder.setContentIntent(pendingIntent);

			// Set notification sound
			mBuilder.setSound(RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mBuilder.setContentText(message);

			objNotification = mBuilder.build();

		}

		// Add cancel notification flag
		objNotification.flags = Notification.FLAG_AUTO_CANCEL;

		// notificationId comes from "840" in onHandleWork, the same id FcmIntentService uses for
		// "gcmdata" messages, so this replaces such a notification.
		notificationManager.notify(notificationId, objNotification);
	}

	/**
	 * Parses the update body and applies its updates, deletions and image
	 * changes to the local db
	 * 
	 * @param context
	 */
	private void applyUpdates(Context context) {
		// Runs first, ahead of the image deletions that read AppConfig.storagePath.
		AppHelper.initStoragePaths(context);
		if ((updateDataBody != null) && (!updateDataBody.equalsIgnoreCase(""))) {

			
			updateList = new ArrayList<UpdateRecord>();
			deleteList = new ArrayList<UpdateRecord>();
			imageChangeList = new ArrayList<UpdateRecord>();

			// Records are split on "^^", fields on "#@#", and each key from its value on "#$#". ^
			// and $ are escaped because split takes a regex. For example
			// "entity_id#$#12#@#table_name#$#places#@#column_name#$#name#@#value#$#Rome#@#action#$#update"
			// yields one record for entity 12, placed in updateList.
			String updatesArray[] = updateDataBody.split("\\^\\^");

			for (int i = 0; i < updatesArray.length; i++) {

				String oneUpdateArray[] = updatesArray[i].split("#@#");

				UpdateRecord updateRecord = new UpdateRecord();
				boolean updateDB = false, deleteFromDB = false, imageUpDate = false;

				for (int n = 0; n < oneUpdateArray.length; n++) {
					String keyValue[] = oneUpdateArray[n].split("#\\$#");
					String key = keyValue[0];
					// A field with no "#$#" or an empty value has no index 1; its value is taken
					// as empty so the rest of the batch is still applied.
					String value = keyValue.length > 1 ? keyValue[1] : "";
					
					// Keys match case-insensitively. Unknown keys are ignored, and a repeated key
					// overwrites its earlier value.
					if ("entity_id".equalsIgnoreCase(key)) {
						updateRecord.setEntityId(value);
					} else if ("table_name".equalsIgnoreCase(key)) {
						updateRecord.setTableName(value);
					} else if ("column_name".equalsIgnoreCase(key)) {
						updateRecord.setColumnName(value);
					} else if ("value".equalsIgnoreCase(key)) {
						updateRecord.setValue(value);
					} else if ("action".equalsIgnoreCase(key)) {

						if ("update".equalsIgnoreCase(value)) {
							updateDB = true;
						} else if ("delete".equalsIgnoreCase(value)) {
							deleteFromDB = true;
						} else if ("imagechange".equalsIgnoreCase(value)) {
							imageUpDate = true;
						}
					}
				}

				// If a record names several actions, update wins over delete and delete over
				// imagechange. A record with no recognised action is dropped.
				if (updateDB) {

					updateList.add(updateRecord);

				} else if (deleteFromDB) {

					deleteList.add(updateRecord);

				} else if (imageUpDate) {

					imageChangeList.add(updateRecord);
				}

			}

		}

		if (updateList != null && updateList.size() > 0) {
			// Set as soon as the list is non-empty, even if every single update fails, because
			// those failures are caught per record inside the loop.
			hasUpdates = true;
			try {
				for (int i = 0; i < updateList.size(); i++) {
					String entity_id = updateList.get(i).getEntityId();
					String table_name = updateList.get(i).getTableName();
					String column_name = updateList.get(i).getColumnName();
					String value = updateList.get(i).getValue();

					// A record missing any of the four fields is skipped. Values are trimmed, so
					// surrounding spaces in the payload never reach the database.
					if (entity_id != null && table_name != null && column_name != null
							&& value != null) {

						try {
							DataProvider.getInstance().updateEntityField(table_name.trim(),
									entity_id.trim(), column_name.trim(), value.trim());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				hasUpdates = false;
			}
		}

		if (deleteList != null && deleteList.size() > 0) {
			hasUpdates = true;
			try {

				for (int i = 0; i < deleteList.size(); i++) {
					String entity_id = deleteList.get(i).getEntityId();

					String tableName = deleteList.get(i).getTableName();

					// The entity is removed through the shared DataProvider and its favourites
					// through a separate DataProvider(true). Each call has its own try, so a
					// failure in one still lets the other run and the loop continue.
					if (entity_id != null && tableName != null) {
						try {
							DataProvider.getInstance().deleteEntities(tableName.trim(),
									entity_id.trim());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					try {
						if (entity_id != null && tableName != null)
							new DataProvider(true).deleteFavorites(tableName.trim(),
									entity_id.trim());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				hasUpdates = false;
			}
		}

		if (imageChangeList != null && imageChangeList.size() > 0) {
			hasUpdates = true;

			try {

				// Image names from all records are collected first and the files deleted
				// afterwards. A record whose lookup fails contributes an empty list.
				ArrayList<String> imageToDelete = new ArrayList<String>();
				for (int i = 0; i < imageChangeList.size(); i++) {
					ArrayList<String> imagesList = new ArrayList<String>();
					String entity_id = imageChangeList.get(i).getEntityId();
					String tableName = imageChangeList.get(i).getTableName();

					if (entity_id != null && tableName != null) {
						try {
							imagesList = DataProvider.getInstance().getImages(tableName.trim(),
									entity_id.trim());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					imageToDelete.addAll(imagesList);
				}

				if (imageToDelete != null && imageToDelete.size() > 0) {
					for (int k = 0; k < imageToDelete.size(); k++) {
						File myFile = null;
	
							// The path is the storage root, the imageSaveLocationPart string and
							// the stored image name joined with no separator added. This block
							// deletes files only and changes no database rows.
							myFile = new File(AppConfig.storagePath
									+ context.getResources().getString(R.string.imageSaveLocationPart)
									+ imageToDelete.get(k));
	
						try {
							if (myFile.exists()) {
								myFile.delete();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				hasUpdates = false;
			}
		}

	}

	@Override
	protected void onHandleWork(Intent intent) {
		if (intent != null) {

			// Opened per job because the topic switch below reads and writes "subscribed_topic" in
			// the same "myPref" file that FcmRegistrationIntentService uses.
			prefs = getSharedPreferences("myPref", 0);
			prefsEditor = prefs.edit();
			try {
				notificationId = Integer.parseInt("840");
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}

			// A missing extra reads as null, which applyUpdates and the checks below treat as
			// empty.
			message = intent.getStringExtra("intent_fcm_message_str");
			updateDataBody = intent.getStringExtra("intent_fcm_update_data_body_str");
			imageName = intent.getStringExtra("imageName");
			nextReadyTopic = intent.getStringExtra("intent_fcm_next_ready_topic");
			applyUpdates(this);

			if (hasUpdates) {

				if (message != null && !message.trim().equalsIgnoreCase("")) {
					showNotification();
				}

				try {
					if (nextReadyTopic != null && !nextReadyTopic.equalsIgnoreCase("")) {

						// Example: with "1.1" saved and a next topic of "1.2", this leaves
						// "840.1.1" and "and.840.1.1", joins "840.1.2" and "and.840.1.2", then
						// saves "1.2" so the next switch starts from there.
						String oldTopic = "840."
								+ prefs.getString("subscribed_topic", "1.0");

						FirebaseMessaging.getInstance()
								.unsubscribeFromTopic(oldTopic);
						FirebaseMessaging
								.getInstance()
								.unsubscribeFromTopic(FcmRegistrationIntentService.topicPrefix
										+ "." + oldTopic);

						String nextOldTopic = "840."
								+ nextReadyTopic;

						FirebaseMessaging.getInstance().subscribeToTopic(
								nextOldTopic);
						FirebaseMessaging
								.getInstance()
								.subscribeToTopic(FcmRegistrationIntentService.topicPrefix
										+ ".840." + nextReadyTopic);

						prefsEditor.putString("subscribed_topic", nextReadyTopic)
								.apply();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
}
