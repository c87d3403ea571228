/*
 * Runs an in-app purchase screen that offers an ad-free upgrade through the Play Billing library.
 * onCreate opens a billing connection, loads a fallback package list, and 2500 ms later queries
 * product details so the grid can be rebuilt with live prices. Tapping an item stores the chosen
 * SKU, product id and SkuDetails in shared fields, and the purchase path later reads them back.
 * onPurchasesUpdated grants entitlements as booleans in the "myPref" SharedPreferences and
 * relaunches CheckSDCard. A visit counter in the same preferences decides when finish shows an
 * interstitial ad.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.seltavik.cg.carcassonne.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import app.ui.adapter.PremiumAdapter;
import app.binding.ActivityPremiumBinding;
import app.model.InAppPackage;
import app.data.AppConfig;
import app.data.AppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PremiumActivity extends BaseActivity implements PurchasesUpdatedListener {
    /**
     * Maps a billing type to the product ids sent to querySkuDetails; only the "inapp" key is
     * filled, so getSkusFor returns null for any other type.
     */
    private static final HashMap<String, List<String>> inAppSkus = new HashMap<>();
    private static final HashMap<String, List<String>> testInAppSkus;

    static {
        inAppSkus.put("inapp", Collections.singletonList("com.seltavik.cg.premium.adfree"));

        testInAppSkus = new HashMap<>();
        testInAppSkus.put("inapp", Collections.singletonList("android.test.purchased"));
    }

    private ArrayList<InAppPackage> inAppPackages;
    /**
     * The three selected* fields are written together by the item click listener.
     * applyPurchaseAndRestart relies on selectedSku being non-null by the time it runs.
     */
    private String selectedSku = null;
    private String selectedProductId = "";
    /**
     * A null value here, as on fallback packages, makes onPurchaseClicked show the error toast
     * instead of buying.
     */
    private SkuDetails selectedProductDetails;

    private PremiumAdapter adapter;
    private PremiumAdapter.OnItemClickListener itemClickListener;
    /**
     * spanCount is the grid column count. premiumInterstitialCount mirrors the
     * "premiumInterstitial" preference and is read by finish.
     */
    private int spanCount, premiumInterstitialCount;
    private int itemWidth;
    private SharedPreferences prefs12;
    private SharedPreferences.Editor prefsEditor6;
    private InterstitialAd interstitialAd5;
    /**
     * skipInterstitial lets finish run without showing an ad, so closing an ad does not open
     * another one. backPressed silences purchase error toasts once the user has left.
     */
    private boolean skipInterstitial = false, backPressed = false;
    /**
     * Target that the query callback built in querySkuDetails forwards to; queryInAppSkus must set
     * it before any query is sent.
     */
    private SkuDetailsResponseListener skuDetailsListener;
    private AcknowledgePurchaseResponseListener purchaseSuccessListener;
    private BillingClient billingClient;
    private ActivityPremiumBinding binding;

    /**
     * Builds the list shown before, or instead of, live billing data. It holds one ad-free entry
     * with the price from a string resource and null SkuDetails, or nothing if "is_premium_ad" is
     * already set. The list is replaced on every call, not appended.
     */
    private void addAdFreePackage() {
        inAppPackages = new ArrayList<>();
        if (!prefs12.getBoolean("is_premium_ad", false))
            inAppPackages.add(new InAppPackage("com.seltavik.cg.premium.adfree", "com.seltavik.cg.premium.adfree",
                    "AdFree Purchase", getString(R.string.inapp_ad_title), getString(R.string.inapp_ad_description),
                    getString(R.string.inapp_ad_price), null));
    }

    /**
     * For each PURCHASED item, an unacknowledged purchase is acknowledged first, with
     * purchaseSuccessListener showing the success toast. The entitlement is then applied and the
     * screen restarts. Any other state, such as pending, shows the error toast.
     */
    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                    builder.setPurchaseToken(purchase.getPurchaseToken());
                    AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseSuccessListener);
                }

                // applyPurchaseAndRestart ends by calling finish, so the first purchased item in
                // the list already closes this activity.
                applyPurchaseAndRestart();

            } else {
                showPurchaseError();
            }
        }
    }

    /**
     * Turns the selected product into preference flags, shows a toast, then relaunches
     * CheckSDCard. For the static test SKU the real product is taken from selectedProductId.
     * Otherwise selectedSku is matched directly. For example, selectedSku
     * "com.seltavik.cg.premium.adfree" sets all five is_premium_* flags and shows "Enjoy Ad Free
     * Version".
     */
    private void applyPurchaseAndRestart() {
        String purchase = "";

        if (selectedSku.equalsIgnoreCase("android.test.purchased")) {
            if (selectedProductId.equalsIgnoreCase("com.ma.cg.premium")) {
                prefsEditor6.putBoolean("is_premium_all", true);
                prefsEditor6.putBoolean("is_premium_ad", true);
                prefsEditor6.putBoolean("is_premium_place", true);
                prefsEditor6.putBoolean("is_premium_recipe", true);
                prefsEditor6.putBoolean("is_premium_language", true);
                purchase = "Enjoy Premium Version";
            } else if (selectedProductId.equalsIgnoreCase("com.seltavik.cg.premium.place")) {
                prefsEditor6.putBoolean("is_premium_place", true);
                purchase = "Enjoy Premium Places";
            } else if (selectedProductId.equalsIgnoreCase("com.seltavik.cg.premium.language")) {
                prefsEditor6.putBoolean("is_premium_language", true);
                purchase = "Enjoy Premium Language words";
            } else if (selectedProductId.equalsIgnoreCase("com.seltavik.cg.premium.recipe")) {
                prefsEditor6.putBoolean("is_premium_recipe", true);
                purchase = "Enjoy Premium Recipe";
            } else if (selectedProductId.equalsIgnoreCase("com.seltavik.cg.premium.adfree")) {
                prefsEditor6.putBoolean("is_premium_ad", true);
                prefsEditor6.putBoolean("is_premium_all", true);
                prefsEditor6.putBoolean("is_premium_place", true);
                prefsEditor6.putBoolean("is_premium_recipe", true);
                prefsEditor6.putBoolean("is_premium_language", true);
                purchase = "Enjoy Ad Free Version";
            }
            prefsEditor6.apply();
        } else {
            if (selectedSku.equalsIgnoreCase("com.ma.cg.premium")) {
                prefsEditor6.putBoolean("is_premium_all", true);
                prefsEditor6.putBoolean("is_premium_ad", true);
                prefsEditor6.putBoolean("is_premium_place", true);
                prefsEditor6.putBoolean("is_premium_recipe", true);
                prefsEditor6.putBoolean("is_premium_language", true);
                purchase = "Enjoy Premium Version";
            } else if (selectedSku.equalsIgnoreCase("com.seltavik.cg.premium.place")) {
                prefsEditor6.putBoolean("is_premium_place", true);
                purchase = "Enjoy Premium Places";
            } else if (selectedSku.equalsIgnoreCase("com.seltavik.cg.premium.language")) {
                prefsEditor6.putBoolean("is_premium_language", true);
                purchase = "Enjoy Premium Language words";
            } else if (selectedSku.equalsIgnoreCase("com.seltavik.cg.premium.recipe")) {
                prefsEditor6.putBoolean("is_premium_recipe", true);
                purchase = "Enjoy Premium Recipe";
            } else if (selectedSku.equalsIgnoreCase("com.seltavik.cg.premium.adfree")) {
                prefsEditor6.putBoolean("is_premium_ad", true);
                prefsEditor6.putBoolean("is_premium_all", true);
                prefsEditor6.putBoolean("is_premium_place", true);
                prefsEditor6.putBoolean("is_premium_recipe", true);
                prefsEditor6.putBoolean("is_premium_language", true);
                purchase = "Enjoy Ad Free Version";
            }
            prefsEditor6.apply();
        }
        // Runs after the flags have been applied, so the preferences already hold the new
        // entitlement when the toast appears.
        AppHelper.showStyledToast(this, purchase, Toast.LENGTH_SHORT);
        prefsEditor6.putBoolean("appirater_show_after_inapp", true);
        prefsEditor6.apply();
        // NEW_TASK with CLEAR_TOP clears activities above CheckSDCard. The bundle extra and
        // AppConfig.launchAfterInapp both tell the relaunched flow that it follows a purchase.
        Intent checkSDCard = new Intent(
                getApplicationContext(), CheckSDCard.class);
        checkSDCard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAppLaunchAfterInapp", true);
        AppConfig.launchAfterInapp = true;

        checkSDCard.putExtras(bundle);
        startActivity(checkSDCard);
        // The overridden finish may still show an interstitial, because skipInterstitial is not
        // set here. It does not show one once "is_premium_ad" has been written.
        finish();
    }

    /**
     * Needs both network and SkuDetails from a live query. The test SKU is swapped for the product
     * id before the hand-off, although the flow itself is launched from selectedProductDetails and
     * not from this string.
     */
    private void onPurchaseClicked(String sku) {
        if (AppHelper.isNetworkAvailable(this) && selectedProductDetails != null) {
            if (billingClient.isReady())
                System.out.println("PremiumActivity : buyClick : Service Connected " + billingClient.isReady());
            if (sku.equals("android.test.purchased")) {
                checkAndPurchase(selectedProductId);
            } else {
                checkAndPurchase(sku);
            }
        } else {
            AppHelper.showStyledToast(this, "Problem in purchase. Please try again later!", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Network is checked again here with a toast, and exceptions from the billing call become a
     * long error toast instead of a crash.
     */
    private void launchInAppPurchase(String p) {
        try {

            if (billingClient.isReady())
                System.out.println("PremiumActivity : callInApp : If : Service Connected " + billingClient.isReady());
            else
                System.out.println("PremiumActivity : callInApp : Else : Service Connected " + billingClient.isReady());

            if (selectedProductDetails != null) {
                if (AppHelper.checkNetworkWithToast(this, true,
                        "Problem in purchase. Please try again later!")) {
                    startPurchaseFlow(selectedProductDetails);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("PremiumActivity : Exception : " + e);
            AppHelper.showStyledToast(this, "Problem in purchase. Please try again later", Toast.LENGTH_LONG);
        }
    }

    /**
     * Keeps only details whose SKU is the ad-free product or the static test product, ignoring
     * case. Each kept entry is stored under the ad-free ids, with the live price and its
     * SkuDetails attached. If neither product is returned, the list is empty and the grid shows
     * nothing.
     */
    private void buildInAppPackages(List<SkuDetails> skuDetails) {

        inAppPackages = new ArrayList<InAppPackage>();
        for (SkuDetails sd : skuDetails) {
            Log.i("InApp", "Found sku : " + sd);
            String sku = sd.getSku();
            System.out.println("Sku : " + sku);
            // Only the ad-free product (or the test product) is offered here
            if (!"com.seltavik.cg.premium.adfree".equalsIgnoreCase(sku)
                    && !"android.test.purchased".equalsIgnoreCase(sku)) {
                continue;
            }
            inAppPackages.add(new InAppPackage("com.seltavik.cg.premium.adfree", "com.seltavik.cg.premium.adfree",
                    "AdFree Purchase", getString(R.string.inapp_ad_title), getString(R.string.inapp_ad_description),
                    sd.getPrice(), sd));
        }
        System.out.println("Premium Activity : Size of InApp detail list : " + inAppPackages.size());
    }

    private List<String> getSkusFor(String billingType) {
        return inAppSkus.get(billingType);
    }

    private void queryInAppSkus() {
        try {
            // Routes the query result into onSkuDetailsLoaded on this activity.
            SkuDetailsResponseListener listener = (billingResult, skuDetailsList) -> PremiumActivity.this.onSkuDetailsLoaded(billingResult, skuDetailsList);

            skuDetailsListener = listener;

            List<String> sku = getSkusFor("inapp");
            System.out.println("PremiumActivity : handleManagerAndUIReady : sku : " + sku);
            // Always queries the "inapp" list, which contains just the ad-free id.
            querySkuDetails("inapp", sku);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new client each time it is called and replaces the field. enablePendingPurchases
     * must be called before build for this library's builder, and the activity itself receives
     * purchase updates.
     */
    private void initBillingClient() {
        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(this);
        billingClientBuilder.enablePendingPurchases();
        billingClientBuilder.setListener(this);
        billingClient = billingClientBuilder.build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                System.out.println("Premium Activity : InApp Billing V2 : User not initialized with google billing");
                // After a disconnect, a fresh client is built and connected instead of
                // reconnecting the old one, so later calls use the new instance.
                initBillingClient();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Setup only logs its result. Nothing is queued to run once the connection is
                // ready, and the SKU query relies on the fixed delay in setupView.
                if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    System.out.println("Premium Activity : InApp Billing V2 : User initialized with google billing without error");
                    Log.i("InApp", "onBillingSetupFinished() response : " + billingResult.getResponseCode());
                } else {
                    System.out.println("Premium Activity : InApp Billing V2 : User initialized with google billing with error");
                    Log.i("InApp", "onBillingSetupFinished() error code : " + billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Shows an interstitial on the way out only when the network is up, ads are not removed, at
     * least two visits have been counted and skipInterstitial is false. If no ad is loaded yet, a
     * new one is requested instead and none is shown. The counter is then reset to 0 so the cycle
     * starts over.
     */
    @Override
    public void finish() {
        System.out.println(premiumInterstitialCount);
        if (AppHelper.isNetworkAvailable(this) && !prefs12.getBoolean("is_premium_ad", false) &&
                premiumInterstitialCount >= 2 && !skipInterstitial) {
            System.out.println(premiumInterstitialCount);
            // Show the ad if it's loaded, otherwise request a new one.
            try {
                if (interstitialAd5 != null && interstitialAd5.isLoaded()) {
                    interstitialAd5.show();
                } else {
                    interstitialAd5 = getInterstitialAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            prefsEditor6.putInt("premiumInterstitial", 0);
            prefsEditor6.apply();
            // The activity finishes straight away even while an ad is showing. When the ad closes,
            // onAdClosed finishes again through skipInterstitialAndFinish.
            super.finish();
        } else {
            super.finish();
        }
    }

    /**
     * Shown for ITEM_ALREADY_OWNED. Restore re-applies the entitlement for the currently selected
     * item without a new purchase, and Cancel only closes the dialog. setCancelable(false) forces
     * the user to pick one.
     */
    public void showAlreadyPurchasedDialog() {
        TextView title = new TextView(this);
        title.setText(getString(R.string.favItemEmptyTitle));
        title.setBackgroundColor(getResources().getColor(R.color.title_bg));
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);

        final AlertDialog dialog =
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setCustomTitle(title)
                        .setMessage(getString(R.string.already_purchased_msg))
                        .setPositiveButton(R.string.restore,
                                (dialog1, which) -> {
                                    dialog1.dismiss();
                                    applyPurchaseAndRestart();
                                })
                        .setNegativeButton(R.string.cancel_title_case,
                                (dialog12, which) -> {
                                    dialog12.dismiss();
                                }).show();

        // The dialog's button and message views exist only after show(), so they are looked up
        // here. Clearing the transformation method keeps the button labels in their own case
        // instead of the theme's capitals.
        Button positiveButton = dialog.findViewById(android.R.id.button1);
        Button negativeButton = dialog.findViewById(android.R.id.button2);
        positiveButton.setTransformationMethod(null);
        negativeButton.setTransformationMethod(null);

        TextView textView = dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);

        dialog.show();
    }

    /**
     * Setting the flag first makes the following finish skip the interstitial branch entirely.
     */
    private void skipInterstitialAndFinish() {
        skipInterstitial = true;
        finish();
    }

    /**
     * Sizes grid items from the display width and resets the package list and click handlers. It
     * runs again on every configuration change. COMPLEX_UNIT_PX leaves the pixel width unchanged.
     * For example, 1080 px with a spanCountEntity of 2 gives 540, scaled to 702 on a stored
     * screenWidth under 600 or to 432 otherwise.
     */
    private void setupGridLayout() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        itemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size.x,
                getResources().getDisplayMetrics()) / getResources().getInteger(R.integer.spanCountEntity);

        if (prefs12.getInt("screenWidth", 0) < 600) {
            itemWidth = (int) (itemWidth * 1.3);
        } else {
            itemWidth = (int) (itemWidth * 0.8);

        }

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this,
                spanCount);
        binding.recyclerView.setLayoutManager(gridLayoutManager);
        // Fills inAppPackages with the fallback entry, so a tap before the query returns finds
        // null SkuDetails.
        addAdFreePackage();
        System.out.println("PremiumActivity : InApp Billing : inAppPackageList : "
                + inAppPackages.size());

        // The position indexes inAppPackages, which must still be the same list the adapter was
        // built from.
        itemClickListener = (view, position) -> {
            selectedSku = inAppPackages.get(position).getSku();
            selectedProductId = inAppPackages.get(position).getProductId();
            selectedProductDetails = inAppPackages.get(position).getSkuDetails();
            onPurchaseClicked(selectedSku);
        };

        // The acknowledgement result is not examined, so the success toast shows for any response
        // code. The toast is attached to BaseActivity.currentActivity, not necessarily this
        // activity.
        purchaseSuccessListener = billingResult -> {
            int textColor = 0;
            int bgColor = 0;

            Toast toast = Toast.makeText(BaseActivity.currentActivity,
                    "Purchase Successful!", Toast.LENGTH_LONG);

            textColor = getResources().getColor(
                    R.color.text_color_black_white);
            bgColor = getResources().getColor(
                    R.color.bg_color_white_darkGrey);

            View toastView = toast.getView();
            // The toast view or its message view can be null, for example on platforms that do not
            // give text toasts a custom view. The catch then skips the styling and the plain toast
            // still shows.
            try {
                toastView.getBackground().setColorFilter(
                        bgColor,
                        PorterDuff.Mode.SRC_IN);

                TextView text = toastView
                        .findViewById(android.R.id.message);
                text.setTextColor(textColor);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            } catch (NullPointerException e1) {
                e1.printStackTrace();
            }

            toast.show();
        };
    }

    /**
     * Runs 2500 ms after setupView. It gives the grid a layout manager only when no adapter is set
     * yet, then starts the SKU query.
     */
    private void onBillingManagerReady() {
        System.out.println("PremiumActivity : onManagerReady");

        if (binding.recyclerView != null) {
            if (binding.recyclerView.getAdapter() == null) {
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(
                        BaseActivity.currentActivity, spanCount);
                binding.recyclerView.setLayoutManager(gridLayoutManager);
            }

            queryInAppSkus();
        }
    }

    /**
     * Wraps the result so it is logged and then forwarded to skuDetailsListener, which is read
     * when the response arrives and not when this method runs.
     */
    private void querySkuDetails(final String skuType, final List<String> skuList) {

        try {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // specify a list of product IDs, and their type (subscription or in-app item)
            params.setSkusList(skuList).setType(skuType);

            SkuDetailsResponseListener res = (billingResult, skuDetailsList) -> {
                System.out.println("PremiumActivity : onSkuDetailsResponse : Billing Result " + billingResult);
                skuDetailsListener.onSkuDetailsResponse(billingResult, skuDetailsList);
            };

            System.out.println("PremiumActivity : querySkuDetailsAsync : ResponseListener : " + skuDetailsListener);
            System.out.println("PremiumActivity : InApp Billing : send request for inApp detail from google play store ");
            // The query is asynchronous, and the result is handled later in onSkuDetailsLoaded.
            billingClient.querySkuDetailsAsync(params.build(), res);
        } catch (Exception e) {
            System.out.println("PremiumActivity :InApp Billing : Error in listener for getting inApp data ");
            e.printStackTrace();
        }
    }

    /**
     * The argument is passed on but not used for the flow; the purchase is always driven by
     * selectedProductDetails.
     */
    private void checkAndPurchase(String purchaseSku) {
        if (AppHelper.isNetworkAvailable(getApplicationContext())) {
            launchInAppPurchase(purchaseSku);
        }
    }

    /**
     * launchBillingFlow opens the Play purchase UI, and the outcome arrives in onPurchasesUpdated.
     * Null details show the error toast instead.
     */
    private void startPurchaseFlow(SkuDetails skuDetails) {
        System.out.println("PremiumActivity : Call for purchase.");
        if (skuDetails != null) {
            if (billingClient.isReady())
                System.out.println("PremiumActivity : startPurchaseFlow : If : Service Connected " + billingClient.isReady());
            else
                System.out.println("PremiumActivity : startPurchaseFlow : Else : Service Connected " + billingClient.isReady());


            BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
            BillingFlowParams flowParams = params.build();

            if (flowParams != null) {
                System.out.println("PremiumActivity : startPurchaseFlow : Flow Params : " + skuDetails.getSku());
            }
            billingClient.launchBillingFlow(PremiumActivity.this, flowParams);
        } else {
            showPurchaseError();
        }
    }

    /**
     * On an OK result with a list, the grid is built from live details with store prices.
     * Otherwise it falls back to addAdFreePackage, whose entry has null details and therefore
     * cannot be bought. Either way the loading views are hidden and a new adapter replaces any
     * earlier one.
     */
    public void onSkuDetailsLoaded(BillingResult queryBillingResult, List<SkuDetails> skuDetailsList) {
        System.out.println("PremiumActivity : SkuDetailListener : BillingResult ResponseCode : " + queryBillingResult.getResponseCode());
        System.out.println("PremiumActivity : SkuDetailListener : BillingResult DebugMessage : " + queryBillingResult.getDebugMessage());

        try {
            if (queryBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                buildInAppPackages(skuDetailsList);
                binding.progressBar.setVisibility(View.GONE);
                binding.loadingText.setVisibility(View.GONE);
                // creating adapter
                adapter = new PremiumAdapter(this, inAppPackages,
                        itemClickListener, itemWidth);

                binding.recyclerView.setAdapter(adapter);

                adapter.notifyDataSetChanged();
            } else {
                binding.progressBar.setVisibility(View.GONE);
                binding.loadingText.setVisibility(View.GONE);
                System.out.println("PremiumActivity : InApp Billing : didn't get inApp response");
                addAdFreePackage();
                System.out.println("PremiumActivity : InApp Billing : inAppPackageList : "
                        + inAppPackages.size());
                adapter = new PremiumAdapter(this, inAppPackages,
                        itemClickListener, itemWidth);
                binding.recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            System.out.println("PremiumActivity : SkuDetailListener : Exception : " + e);
            e.printStackTrace();
        }
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        System.out.println("PremiumActivity : onPurchasesUpdated");
        System.out.println("PremiumActivity : onPurchasesUpdated : Response Code : " + billingResult.getResponseCode());
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                showPurchaseError();
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                showPurchaseError();
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                System.out.println("Service Disconnected.");
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                initBillingClient();
                showPurchaseError();
                break;
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    handlePurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                showPurchaseError();
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                showPurchaseError();
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                showPurchaseError();
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                showPurchaseError();
                break;
            case BillingClient.BillingResponseCode.ERROR:
                showPurchaseError();
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                showAlreadyPurchasedDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Suppressed after back was pressed, so a late billing callback does not toast over whatever
     * screen follows.
     */
    void showPurchaseError() {
        if (!backPressed) {
            AppHelper.showStyledToast(this, "Problem in purchase. Please try again later!", Toast.LENGTH_LONG);
        }
    }

    /**
     * Inflates the data-bound layout and shows the loading views until onSkuDetailsLoaded hides
     * them. It must run before setupView, which uses binding.
     */
    public void initBinding() {
        binding = (ActivityPremiumBinding) DataBindingUtil.setContentView(this, R.layout.activity_premium_new);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.loadingText.setVisibility(View.VISIBLE);
    }

    /**
     * The delayed query is posted before the grid is set up. It still runs after setupView
     * returns, because the handler posts to the main thread that is running this code.
     */
    public void setupView() {
        new Handler().postDelayed(() -> {
            Log.d("Handler", "Running Handler");
            onBillingManagerReady();
        }, 2500);

        setupToolbar(true, binding.toolbar);
        binding.toolbar.setNavigationOnClickListener(view -> onBackPressed());
        drawerToggleEnabled = false;
        flyerEnabled = false;
        showNavMenu = false;
        setToolbarTitle("BePro");

        // Display rotation is relative to the device's natural orientation. 90 or 270 degrees uses
        // the full spanCountPremium, and other rotations use one column fewer.
        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = d.getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            spanCount = getResources().getInteger(R.integer.spanCountPremium);
        } else {
            spanCount = getResources().getInteger(R.integer.spanCountPremium);
            spanCount = spanCount - 1;
        }

        setupGridLayout();
    }

    /**
     * Must run first in onCreate, because every later step reads prefs12 or prefsEditor6. It also
     * starts the billing connection and, for users without ad removal, preloads the interstitial
     * used by finish and handleInterstitialAd.
     */
    public void initPreferences() {
        prefs12 = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor6 = prefs12.edit();
        prefsEditor6.apply();
        initBillingClient();

        // Stored widths under 600, including a missing value read as 0, are treated as phones:
        // they get the phone animation and are locked to portrait.
        if (prefs12.getInt("screenWidth", 0) < 600) {
            overridePendingTransition(R.anim.phone_activity_push_left_in,
                    R.anim.disappear);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            overridePendingTransition(R.anim.tab_activity_push_left_in,
                    R.anim.disappear);
        }

        if (!prefs12.getBoolean("is_premium_ad", false)) {
            interstitialAd5 = getInterstitialAd();
        }
    }

    @Override
    public void onBackPressed() {
        // Marks the exit as user-driven so pending billing errors stay silent. An interstitial can
        // still be shown by finish.
        backPressed = true;
        finish();
    }

    /**
     * Updating grid column span size on orientation change
     *
     * @param newConfig Screen configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the configuration's orientation here, not display rotation: portrait gets
        // spanCountPremium minus one. For example, a resource value of 3 gives 2 columns in
        // portrait and 3 in landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = getResources().getInteger(R.integer.spanCountPremium);
            spanCount = spanCount - 1;
        } else {
            spanCount = getResources().getInteger(R.integer.spanCountPremium);
        }
        // Resets inAppPackages to the fallback list.
        setupGridLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: preferences and billing, then the layout binding, then the views that use
        // it, and finally the ad counter, which reads prefs12.
        initPreferences();
        initBinding();
        setupView();

        handleInterstitialAd();

    }

    @Override
    protected void onStart() {
        try {
            // Analytics calls are wrapped, so a failure there cannot block the lifecycle;
            // super.onStart still runs after the catch.
            AppHelper.getInstance(this).onAppStart(this);
            AppHelper.getInstance(this).logEvent("InApp Purchase Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            AppHelper.getInstance(this).trackScreen("InApp Purchase Page");
            AppHelper.getInstance(this).onAppStop(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Counts visits toward the next interstitial. Ad-free users, launches carrying
     * "intentPremiumCallOnInterstitial", and counts under 2 only increment the stored counter. For
     * example, a stored 1 becomes 2, so finish on that visit shows an ad and resets the counter to
     * 0.
     */
    public void handleInterstitialAd() {
        boolean isPremiumUser = prefs12.getBoolean("is_premium_ad", false);
        System.out.println(isPremiumUser);
        premiumInterstitialCount = prefs12.getInt("premiumInterstitial", 0);
        if (prefs12.getBoolean("is_premium_ad", false) || getIntent().getBooleanExtra("intentPremiumCallOnInterstitial", false) || premiumInterstitialCount < 2) {
            prefsEditor6.putInt("premiumInterstitial", ++premiumInterstitialCount);
            prefsEditor6.apply();
        } else {
            // Reached only when "is_premium_ad" is false, the same case in which initPreferences
            // already created interstitialAd5, so the field is set here.
            interstitialAd5.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    // Code to be executed when the ad is displayed.
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    super.onAdFailedToLoad(errorCode);
                    // A failed load requests a fresh ad, so a later finish may find one loaded.
                    interstitialAd5 = getInterstitialAd();
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the interstitial ad is closed.
                    super.onAdClosed();
                    // A new ad is requested before finishing, and finishing goes through
                    // skipInterstitialAndFinish so the closed ad does not trigger another one.
                    interstitialAd5 = getInterstitialAd();
                    skipInterstitialAndFinish();

                }
            });
        }
    }

}
