/*
 * Screen that runs one Google Play Billing purchase and returns it to its caller. onCreate builds
 * a product query from the sku and offerType extras, connects the BillingClient, looks up the
 * product and launches the billing flow; any failure on that path just finishes the screen.
 * onPurchasesUpdated puts the first purchase's JSON and signature into the result. The static
 * current lets endConnection close an open purchase from elsewhere, and onDestroy ends the
 * client's connection.
 */
package com.lanravio.service.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * The billing screen: buys one Google Play product and finishes. A purchase is returned with
 * result code 0 and the extras "originalJson" and "signature"; anything else returns no data.
 */
public class GooglePayActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Holds only the latest screen; onDestroy clears it only while it still points to that screen,
     * so an older screen's teardown leaves a newer screen's reference in place.
     */
    private static GooglePayActivity current;
    private BillingClient billingClient;

    public static Intent intent(Context context, String sku, String offerType) {
        return new Intent(context, GooglePayActivity.class).putExtra("sku", sku).putExtra("offerType", offerType);
    }

    /** Ends the billing connection of a purchase still open, which then returns no data. */
    public static void endConnection() {
        if (current != null) {
            current.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        // Any offer type other than OFFER_TYPE_SUB, including a missing one, is bought as a
        // one-time in-app product.
        boolean subscription = "OFFER_TYPE_SUB".equals(getIntent().getStringExtra("offerType"));
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(getIntent().getStringExtra("sku"))
                        .setProductType(subscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        // This activity is the purchase listener, so the outcome of the billing flow arrives in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // Billing callbacks may arrive off the main thread, so finish is posted to the
                    // UI thread.
                    runOnUiThread(GooglePayActivity.this::finish);
                    return;
                }
                billingClient.queryProductDetailsAsync(params, (detailsResult, details) -> runOnUiThread(() -> {
                    if (detailsResult.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty()) {
                        finish();
                        return;
                    }
                    // The query asks for a single product, so the first entry is that product.
                    ProductDetails product = details.get(0);
                    BillingFlowParams.ProductDetailsParams.Builder productParams =
                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product);
                    if (subscription) {
                        // A subscription purchase needs an offer token; the product's first offer
                        // is used.
                        productParams.setOfferToken(product.getSubscriptionOfferDetails().get(0).getOfferToken());
                    }
                    billingClient.launchBillingFlow(GooglePayActivity.this, BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(productParams.build())).build());
                }));
            }

            @Override
            public void onBillingServiceDisconnected() {
                runOnUiThread(GooglePayActivity.this::finish);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            // Code 0 with these two extras is what BaseActivity and BaseFragment check for; a
            // cancelled or failed purchase sets no result, so the caller receives no data.
            setResult(0, new Intent()
                    .putExtra("originalJson", purchases.get(0).getOriginalJson())
                    .putExtra("signature", purchases.get(0).getSignature()));
        }
        // The screen finishes on every update, paid or not, so each purchase attempt returns to
        // the caller exactly once.
        finish();
    }

    @Override
    protected void onDestroy() {
        billingClient.endConnection();
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
