/*
 * Base activity that starts screens and runs Google Play purchases through GooglePayActivity;
 * after layout, onCreate also stores the content area's height. startGooglePay keeps the product,
 * offer type and price in fields. When the billing screen returns a purchase, onActivityResult
 * hands those values to onPurchased, which subclasses override.
 */
package com.lanravio.service.base.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanravio.common.utils.SpUtils;

/** Base of the app's activities: screen starts, Google Play purchases and the popups' height. */
public class BaseActivity extends AppCompatActivity {
    private String purchaseSku;
    private String purchaseType;
    private String purchasePrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The popups (SP_CONTENT_H) take the height of the content area, once it is laid out.
        findViewById(android.R.id.content).post(() -> SpUtils.put(this, "SP_CONTENT_H", findViewById(android.R.id.content).getHeight()));
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void openActivityWithBundle(Class<?> cls, Bundle bundle) {
        startActivity(new Intent(this, cls).putExtras(bundle));
    }

    public boolean isAppInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Buys a Google Play product on the billing screen (request 1014); a purchase comes to onPurchased. */
    public void startGooglePay(String sku, String offerType, String price) {
        // Stored in fields because the result intent carries only the purchase's JSON and
        // signature.
        purchaseSku = sku;
        purchaseType = offerType;
        purchasePrice = price;
        startActivityForResult(GooglePayActivity.intent(this, sku, offerType), 1014);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is also what an activity returns when it finishes without setting a
        // result, so the originalJson extra, not the code, is what identifies a purchase.
        if (requestCode == 1014 && resultCode == 0 && data != null && data.hasExtra("originalJson")) {
            onPurchased(requestCode, data, purchasePrice, purchaseType, purchaseSku);
        }
    }

    /** A Google Play purchase came back: am is its price, tag the offer type, dataString the product id. */
    protected void onPurchased(int requestCode, Intent data, String am, String tag, String dataString) {
    }
}
