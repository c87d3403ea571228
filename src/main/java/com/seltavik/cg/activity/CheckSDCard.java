package com.seltavik.cg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.seltavik.cg.carcassonne.R;

import app.data.AppConfig;
import app.data.AppHelper;

import java.io.File;

/**
 * The entry gate of the app: it checks that the storage folder holding the app's data (the
 * downloaded media, the user database, the content database) can be used. If it can, it records
 * that in AppConfig.sdCardState and restarts the normal start-up (SplashScreen) with the extras it
 * was started with (from a notification or after a purchase). If it cannot, it explains why and
 * lets the user try again, for example after mounting the SD card.
 */
public class CheckSDCard extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isStorageAvailable()) {
            openSplashScreen();
            // Return so the retry layout is never shown once storage is usable.
            return;
        }
        setContentView(R.layout.check_sd_card);
        Button retryButton = (Button) findViewById(R.id.btnRetryStorage);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStorageAvailable()) {
                    openSplashScreen();
                } else {
                    AppHelper.showToastResId(CheckSDCard.this, R.string.storage_unavailable_msg);
                }
            }
        });
    }

    /** The storage folder (AppConfig.basePath) exists, or can be made, and can be written to. */
    private boolean isStorageAvailable() {
        if (AppConfig.basePath == null) {
            // With no path, sdCardState keeps whatever value it had before.
            return false;
        }
        File folder = new File(AppConfig.basePath);
        // isDirectory() comes first because mkdirs() returns false for a folder that already
        // exists. canWrite() is then checked on the existing or newly made folder.
        boolean available = (folder.isDirectory() || folder.mkdirs()) && folder.canWrite();
        AppConfig.sdCardState = available ? 1 : 0;
        return available;
    }

    private void openSplashScreen() {
        Intent intent = new Intent(this, SplashScreen.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Pass the extras on so SplashScreen gets the notification or purchase data.
            intent.putExtras(extras);
        }
        startActivity(intent);
        // Finish so that Back does not return to this gate.
        finish();
    }
}
