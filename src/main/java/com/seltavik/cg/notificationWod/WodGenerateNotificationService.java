/*
 * Builds and posts the daily term notification from a background job. onHandleWork passes the
 * service itself as the Context to showWodNotification. That method asks DataProvider for an
 * entity, falls back to up to eight retries, and turns the result into a notification that opens
 * CheckSDCard when tapped. The large icon comes from a cached file, then from a download through
 * downloadBitmap, then from the app logo. All of it runs synchronously on the JobIntentService
 * worker thread, so the blocking network call needs no thread of its own, and no state is kept
 * between runs.
 */
package com.seltavik.cg.notificationWod;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.carcassonne.R;

import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DataProvider;
import app.model.Entity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WodGenerateNotificationService extends JobIntentService {


    /**
     * Gets its entity in two stages: one unrestricted request, then a retry loop only if that
     * request returns null or throws. An entity with id 0 is treated like null and is only logged.
     */
    private void showWodNotification(Context context) {
        Entity wordEntity = null, wordEntityWithoutImageObj;
        try {
            wordEntityWithoutImageObj = DataProvider.getInstance().getNotificationEntity(context, null);//show term of the day

        } catch (Exception e) {
            e.printStackTrace();
            wordEntityWithoutImageObj = null;
        }
        if (wordEntityWithoutImageObj == null) {
            // Eight attempts in total: i = 0 to 5 pass a null category, while i = 6 and 7 give 7 -
            // i of 1 and 0, below 2, so they ask for "places". The loop breaks at the first
            // non-null result, so wordEntity stays null only if all eight fail.
            for (int i = 0; i <= 7; i++) {
                // the last two attempts are restricted to the "places" category
                String categoryClassName = null;
                if ((7 - i) < 2) {
                    categoryClassName = "places";
                }
                try {
                    wordEntity = DataProvider.getInstance().getNotificationEntity(context, categoryClassName); //show term of the day
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (wordEntity != null) {
                    System.out.println("No. of attempt for WOD data: " + (i + 1));
                    break;
                }

            }
        } else {
            wordEntity = wordEntityWithoutImageObj;
        }
        if (wordEntity != null && wordEntity.getId() != 0) {
            // NEW_TASK is required because the context is a service, not an activity; CLEAR_TOP
            // brings an existing CheckSDCard in that task to the front instead of stacking
            // another.
            Intent resultIntent = new Intent().setClass(context, CheckSDCard.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            System.out.println("WOD word:- " + wordEntity.getTerm() + " & msg:- "
                    + wordEntity.getMeaning());
            resultIntent.putExtra("term_name", wordEntity.getTerm());
            resultIntent.putExtra("term_id", wordEntity.getId());
            resultIntent.putExtra("table_name", wordEntity.getTableName());
            resultIntent.putExtra("catName", wordEntity.getCategoryName());
            resultIntent.putExtra("selected_subcat", wordEntity.getCategoryName());
            resultIntent.putExtra("detail_view_type", wordEntity.getDetailViewType());

            resultIntent.putExtra("intent_from_termofday", true);

            // Request code 0 with FLAG_UPDATE_CURRENT means each new post overwrites the extras of
            // the existing pending intent for CheckSDCard rather than creating a second one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String channelId = "Travel local notification";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only from Android O. Calling createNotificationChannel with an
            // existing id keeps the lights and vibration the channel was first created with, and
            // WodNotificationTask uses the same id, so whichever creates it first fixes those
            // settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "Carcassonne Daily Notification", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("Make your travel worth remembering by discovering something exotic!");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.title_bg));
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setSmallIcon(AppHelper.getNotificationIcon());
            notificationBuilder.setTicker("Carcassonne");
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.title_bg));
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(wordEntity.getMeaning());
            notificationBuilder.setStyle(bigTextStyle);
            notificationBuilder.setContentTitle(wordEntity.getSubtitle());
            notificationBuilder.setContentText(wordEntity.getMeaning());
            Bitmap photoBitmap = null;
            // Image lookup order: a decoded file under AppConfig.basePath/category, then a
            // download when the file is missing or fails to decode, then the bundled logo.
            File file = new File(AppConfig.basePath + "category/" + wordEntity.getImageName());

            if (file.exists()) {
                photoBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
            if (photoBitmap == null) {
                photoBitmap = downloadBitmap(new StringBuilder(AppConfig.service("https://storage.googleapis.com/media_assets/")).append(wordEntity.getImageName()).toString());
            }
            if (photoBitmap != null) {
                notificationBuilder.setLargeIcon(photoBitmap);
            } else {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
            }
            // Fixed id 1 means each daily post replaces the previous one if it is still showing,
            // instead of adding another.
            notificationManager.notify(1, notificationBuilder.build());
        } else {
            System.out.println("WOD word:- word empty ");
        }
    }
    // Creates Bitmap from InputStream and returns it

    private Bitmap downloadBitmap(String url) {
        // Blocks the calling thread until the response is decoded. A MalformedURLException or
        // IOException is printed and null is returned, which the caller handles the same way as a
        // missing file.
        HttpURLConnection conn = null;
        try {

            conn = (HttpURLConnection) new URL(url).openConnection();

            conn.setDoInput(true);

            conn.connect();
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            return bitmap;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The work counts as done when showWodNotification returns, so the download and the
        // notification post both finish inside this call.
        showWodNotification(WodGenerateNotificationService.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("WodGenerateNotificationService stopped");
    }
}
