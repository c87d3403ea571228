/*
 * Produces the same daily term notification as the job service, but as an AsyncTask split across
 * threads. doInBackground queries DataProvider with the same single request followed by eight
 * retries. onPostExecute, on the main thread, resolves the large icon and hands the entity and
 * bitmap to showNotification. The context given at construction is used by both halves, and the
 * creator must execute the task because nothing here starts it. downloadBitmapAsync fetches on a
 * separate thread that it joins, so onPostExecute waits for the download before posting.
 */
package com.seltavik.cg.notificationWod;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;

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

public class WodNotificationTask extends AsyncTask<Void, Entity, Entity> {
    /**
     * Used by doInBackground for the DataProvider query and by onPostExecute to build the intent
     * and notification.
     */
    private Context context;

    public WodNotificationTask(Context context) {
        this.context = context;
    }


    /**
     * Only logs when the entity is null or has id 0. Otherwise it builds the intent, channel and
     * notification, using the bitmap the caller already resolved, or the logo when that bitmap is
     * null.
     */
    private void showNotification(Context context, Entity wordEntity, Bitmap bitmap) {

        if (wordEntity != null && wordEntity.getId() != 0) {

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
            // FLAG_IMMUTABLE exists only from API 23 (M), so older releases get
            // FLAG_UPDATE_CURRENT alone. Request code 0 makes each post update the same pending
            // intent's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0,
                    resultIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                            : PendingIntent.FLAG_UPDATE_CURRENT
            );
            String channelId = "Travel local notification";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id matches the channel of WodGenerateNotificationService, and Android ignores
            // sound, vibration and light settings for a channel that already exists, so these
            // apply only if this code creates it first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "Carcassonne Daily Notification", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("Make your travel worth remembering by discovering something exotic!");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.title_bg));
                // Values are milliseconds starting with an off delay: wait 0, vibrate 1000, pause
                // 500, vibrate 1000.
                long[] pattern = {0, 1000, 500, 1000};
                notificationChannel.setVibrationPattern(pattern);
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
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
            if (bitmap != null)
                notificationBuilder.setLargeIcon(bitmap);
            else
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
            // Id 100 differs from the id 1 used by the job service, so one notification from each
            // source can show at once, while repeated posts from this task replace each other.
            notificationManager.notify(100, notificationBuilder.build());

        } else {
            System.out.println("WOD word:- word empty ");
        }
    }

    // Creates Bitmap from InputStream and returns it
    private Bitmap downloadBitmapAsync(final String url) {
        // Single-element arrays let the anonymous Runnable write results back, because captured
        // locals must be effectively final.
        final Bitmap[] bitmap = {null};
        final HttpURLConnection[] conn = {null};
        final InputStream[] is = new InputStream[1];

        // Each step's exception is printed and execution moves on. A failed connect still reaches
        // getInputStream, whose IOException leaves is[0] null, and decodeStream then yields null.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    conn[0] = (HttpURLConnection) new URL(url).openConnection();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                conn[0].setDoInput(true);

                try {
                    conn[0].connect();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    is[0] = conn[0].getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmap[0] = BitmapFactory.decodeStream(is[0]);

            }
        });
        // The method waits for the thread to finish, so the value returned is the downloaded
        // bitmap, or null if the download failed.
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the method then returns whatever the thread had stored
            // by that point, possibly null.
            Thread.currentThread().interrupt();
        }
        return bitmap[0];
    }

    @Override
    protected Entity doInBackground(Void... params) {
        Entity wordEntity = null, wordEntityWithoutImageObj = null;

        System.out.println("notification WodGenerateNotification");
        try {
            wordEntityWithoutImageObj = DataProvider.getInstance()
                    .getNotificationEntity(context, null); //show term of the day
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wordEntityWithoutImageObj == null) {
            // Eight attempts: i = 0 to 5 pass a null category, and i = 6 and 7 give 7 - i below 2.
            // The first non-null entity is returned at once, so falling out of the loop leaves
            // wordEntity null.
            for (int i = 0; i <= 7; i++) {
                // the last two attempts are restricted to the "places" category
                String categoryClassName = null;
                if ((7 - i) < 2) {
                    categoryClassName = "places";
                }
                try {
                    wordEntity = DataProvider.getInstance()
                            .getNotificationEntity(context, categoryClassName); //show term of the day
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (wordEntity != null) {
                    System.out.println("No. of attempt for WOD data: " + (i + 1));
                    return wordEntity;
                }
            }
        } else {
            wordEntity = wordEntityWithoutImageObj;
        }
        return wordEntity;
    }

    @Override
    protected void onPostExecute(Entity wordEntity) {
        super.onPostExecute(wordEntity);
        Bitmap photoBitmap = null;
        File file = null;
        try {
            file = new File(AppConfig.basePath + "category/" + wordEntity.getImageName());
            if (file.exists()) {
                photoBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }

            if (photoBitmap == null) {
                // Reached when the cached file is missing or cannot be decoded. The URL is
                // AppConfig.service applied to the storage base, followed by the image name.
                photoBitmap = downloadBitmapAsync(AppConfig.service("https://storage.googleapis.com/media_assets/") + wordEntity.getImageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showNotification(context, wordEntity, photoBitmap);
    }
}
