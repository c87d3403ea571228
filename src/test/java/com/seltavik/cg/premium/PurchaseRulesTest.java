/*
 * Runs the app's premium screen against a series of Play billing answers and checks the five
 * premium flags after each one. It starts the host online, writes every flag as false to the
 * "myPref" preferences, opens the premium screen from the drawer and taps the first row of its
 * list. Then it feeds `PremiumActivity.onPurchasesUpdated` a cancel, a pending purchase, an
 * already-owned answer that is declined and one that is restored, in that order. Because the flags
 * persist in the shared preferences, the restore must come last, or the earlier no-flag checks
 * would see it.
 */
package com.seltavik.cg.premium;

import static com.seltavik.cg.premium.PremiumTest.purchase;
import static com.seltavik.cg.premium.PremiumTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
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
 * What Play's answers to a purchase do to the premium flags: a cancel or a pending payment sets
 * none, an item already owned asks first and sets them only when the user restores it.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {
    /**
     * The keys written before the run, checked false after each refused answer and true after the
     * restore.
     */
    private static final String[] FLAGS = {"is_premium_ad", "is_premium_all", "is_premium_place",
            "is_premium_recipe", "is_premium_language"};

    @Test
    public void onlyAPaidOrRestoredPurchaseSetsTheFlags() throws Exception {
        Host.online();
        Activity home = Host.start(Host.launchIntent(), 3);
        SharedPreferences prefs = home.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // Writes each flag explicitly as false, so flags left true by an earlier run cannot pass
        // for a purchase. `commit()` writes synchronously, so the values are stored before the
        // premium screen opens.
        SharedPreferences.Editor none = prefs.edit();
        for (String flag : FLAGS) {
            none.putBoolean(flag, false);
        }
        none.commit();
        Screens.drawer(home, home.getString(R.string.nav_item_go_premium));
        PremiumActivity premium = (PremiumActivity) Screens.open(home).get();
        Host.idle(Duration.ofSeconds(3));
        Screens.tap(premium, R.id.my_recycler_view, 0);

        // Counts the toasts shown so far, so only a toast caused by the cancel would change the
        // count.
        int toasts = ShadowToast.shownToastCount();
        premium.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        Host.idle(Duration.ofMillis(300));
        assertEquals("a cancel says nothing", toasts, ShadowToast.shownToastCount());
        assertNoFlags(prefs);

        // purchaseState 4: the payment is still pending.
        premium.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase(4)));
        Host.idle(Duration.ofMillis(300));
        assertEquals(PremiumTest.NO_PURCHASE, ShadowToast.getTextOfLatestToast());
        assertNoFlags(prefs);

        // An already-owned answer asks before it changes anything. Declining with the negative
        // button must leave every flag false and start no activity.
        premium.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        AlertDialog owned = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.already_purchased_msg), shadowOf(owned).getMessage().toString());
        owned.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(Duration.ofMillis(300));
        assertNoFlags(prefs);
        // `getNextStartedActivity` returns null here only if the premium screen started nothing
        // after the declined restore.
        assertNull(shadowOf(premium).getNextStartedActivity());

        premium.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(Duration.ofMillis(300));
        for (String flag : FLAGS) {
            assertTrue(flag, prefs.getBoolean(flag, false));
        }
        // Restoring with the positive button sets all five flags and then starts `CheckSDCard`
        // from the premium screen.
        assertEquals(CheckSDCard.class.getName(), shadowOf(premium).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A missing key reads as false through the default, so a flag that was never written also
     * passes.
     */
    private static void assertNoFlags(SharedPreferences prefs) {
        for (String flag : FLAGS) {
            assertFalse(flag, prefs.getBoolean(flag, false));
        }
    }
}
