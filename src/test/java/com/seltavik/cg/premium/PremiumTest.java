package com.seltavik.cg.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.seltavik.cg.account.Screens;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.PremiumActivity;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/**
 * A locked place leads to the premium screen, which lists the ad-free package. Without a Play
 * Store the purchase ends unpaid with the screen's message; a purchase that Play reports to the
 * screen's listener sets the premium flags and restarts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * This is compared with the toast text as it stands, so it must match the premium screen's
     * message word for word.
     */
    static final String NO_PURCHASE = "Problem in purchase. Please try again later!";

    /** What Play reports for a bought in-app product (the purchase JSON of billing 4). */
    static Purchase purchase(int jsonState) throws Exception {
        // Purchase parses this JSON, so a malformed string throws here. jsonState is the JSON
        // purchaseState: these tests pass 0 for a paid purchase and 4 for a pending one. The
        // signature is not checked.
        return new Purchase("{\"orderId\":\"GPA.3301-2210-7781-55012\",\"packageName\":\"com.seltavik.cg.carcassonne\","
                + "\"productId\":\"com.seltavik.cg.premium.adfree\",\"purchaseTime\":1765700000000,\"purchaseState\":"
                + jsonState + ",\"purchaseToken\":\"token-adfree\",\"acknowledged\":false,\"quantity\":1}", "signature");
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void lockedPlaceOpensPremiumAndOnlyAPurchaseUnlocks() throws Exception {
        Host.online();
        Activity home = Host.start(Host.launchIntent(), 3);
        // This is the same preference file the app keeps its premium flags in.
        SharedPreferences prefs = home.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // SplashScreen grants these on a version change; this user has bought nothing.
        prefs.edit().putBoolean("is_premium_place", false).putBoolean("is_premium_recipe", false)
                .putBoolean("is_premium_language", false).commit();

        // Castles > Cathar Castle > Château de Peyrepertuse, which is not free.
        Activity detail = Screens.toEntity(home, 0, 1, 0)[2].get();
        // Opening a locked entity shows the premium prompt, so the latest dialog is that prompt.
        AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.premiumTermMessage), shadowOf(locked).getMessage().toString());
        locked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button starts PremiumActivity from the detail screen, not from home.
        PremiumActivity premium = (PremiumActivity) Screens.open(detail).get();

        // The package list follows the billing set-up (2.5 s); Play is unavailable here.
        Host.idle(Duration.ofSeconds(3));
        assertTrue(Host.visibleTexts(premium).contains(home.getString(R.string.inapp_ad_title)));
        assertTrue(Host.visibleTexts(premium).contains(home.getString(R.string.inapp_ad_price)));

        // With no Play Store, tapping the package ends in the screen's failure toast. It sets no
        // flag and leaves the screen open.
        Screens.tap(premium, R.id.my_recycler_view, 0);
        assertEquals(NO_PURCHASE, ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("is_premium_ad", false));
        assertFalse(prefs.getBoolean("is_premium_place", false));
        assertFalse(premium.isFinishing());

        // Play reports the purchase of the package tapped.
        premium.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase(0)));
        // Half a second lets the flag writes and the restart run before they are checked.
        Host.idle(Duration.ofMillis(500));
        // A paid purchase sets every premium flag, plus the flag for the rating prompt after an
        // in-app purchase.
        for (String flag : new String[] {"is_premium_ad", "is_premium_all", "is_premium_place", "is_premium_recipe",
                "is_premium_language", "appirater_show_after_inapp"}) {
            assertTrue(flag, prefs.getBoolean(flag, false));
        }
        // The app restarts through CheckSDCard, marked as a launch after an in-app purchase.
        Intent restart = shadowOf(premium).getNextStartedActivity();
        assertEquals(CheckSDCard.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("isAppLaunchAfterInapp", false));
        assertTrue(premium.isFinishing());
    }
}
