/*
 * Launches the program through Host.start with its launch intent and checks the home screen it
 * ends on. The first start passes isAppFirstLaunchOrUpdate as true, shows 11 category cards
 * including Castles, and writes user.db into the user data folder. A later start with the stored
 * version unchanged passes the flag as false and keeps the extracted content as it is. Resetting
 * MyAppVersion to 0 makes the next start flag an update, extract the content again and store
 * version 1.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.AppConfig;

/** The program's start: SplashScreen prepares the shipped data and opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchExtractsTheDataAndShowsTheHomeCategories() throws Exception {
        Activity home = Host.start(Host.launchIntent(), 3);

        assertTrue(home instanceof ActivityHomeNew);
        assertTrue(home.getIntent().getBooleanExtra("isAppFirstLaunchOrUpdate", false));
        RecyclerView cards = home.findViewById(R.id.my_recycler_view);
        assertEquals(11, cards.getAdapter().getItemCount());
        assertTrue(Host.visibleTexts(cards).contains("Castles"));
        assertTrue(new java.io.File(AppConfig.userDataDir + "user.db").exists());
    }

    @Test
    public void aSecondStartKeepsTheDataAndAVersionChangeExtractsItAgain() throws Exception {
        Host.start(Host.launchIntent(), 3);
        String contentDb = AppConfig.contentDir + "country_guide/country_guide.db";
        // Deleting the Castles category marks the extracted copy, so whether Castles comes back on
        // a later start shows whether the data was kept or extracted again.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(contentDb, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("delete from category where name_to_show = 'Castles'");
        db.close();

        Activity second = Host.start(Host.launchIntent(), 3);
        assertFalse(second.getIntent().getBooleanExtra("isAppFirstLaunchOrUpdate", true));
        assertFalse(Host.visibleTexts(second.findViewById(R.id.my_recycler_view)).contains("Castles"));

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // Version 0 differs from the stored version, which the last assertion shows is 1, so the
        // next start treats itself as an update and sets the flag.
        prefs.edit().putInt("MyAppVersion", 0).apply();
        Activity updated = Host.start(Host.launchIntent(), 3);
        assertTrue(updated.getIntent().getBooleanExtra("isAppFirstLaunchOrUpdate", false));
        assertTrue(Host.visibleTexts(updated.findViewById(R.id.my_recycler_view)).contains("Castles"));
        assertEquals(1, prefs.getInt("MyAppVersion", 0));
    }
}
