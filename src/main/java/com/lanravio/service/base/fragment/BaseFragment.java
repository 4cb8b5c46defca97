/*
 * Base fragment that keeps its Context, starts screens, hides the keyboard and runs Google Play
 * purchases through GooglePayActivity. launchPurchase stores the product, offer type and price.
 * onActivityResult then passes those values, with the returned data, to handlePaymentResult, which
 * subclasses override.
 */
package com.lanravio.service.base.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.lanravio.service.base.activity.GooglePayActivity;

/** Base of the app's pages: screen starts and Google Play purchases. */
public class BaseFragment extends Fragment {
    protected Context mContext;
    private String purchaseSku;
    private String purchaseType;
    private String purchasePrice;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(requireContext(), cls));
    }

    /** Buys a Google Play product on the billing screen (request 1013); the result comes to handlePaymentResult. */
    protected void launchPurchase(String sku, String offerType, String price) {
        purchaseSku = sku;
        purchaseType = offerType;
        purchasePrice = price;
        // Because the fragment starts the activity, the result comes back to this fragment's
        // onActivityResult with request 1013.
        startActivityForResult(GooglePayActivity.intent(requireContext(), sku, offerType), 1013);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike BaseActivity, the data is not checked here: a screen closed without a purchase
        // also returns code 0, so handlePaymentResult can receive null data and must check for it.
        if (requestCode == 1013 && resultCode == 0) {
            handlePaymentResult(requestCode, data, purchasePrice, purchaseType, purchaseSku);
        }
    }

    /**
     * The billing screen closed: data holds "originalJson" and "signature" when it was paid. am is
     * the price, tag the offer type, dataString the product id.
     */
    protected void handlePaymentResult(int requestCode, Intent data, String am, String tag, String dataString) {
    }

    protected void hideSoftInput() {
        // Without a view there is no window token to hide the keyboard from, so the call does
        // nothing.
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    protected void endBillingConnection() {
        GooglePayActivity.endConnection();
    }
}
