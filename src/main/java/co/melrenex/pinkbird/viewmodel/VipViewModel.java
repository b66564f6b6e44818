/*
 * Drives a subscription screen for the single SKU "no_ads_1month": it queries SKU details through
 * an attached BillingManager, exposes price, currency, availability and failure flags as binding
 * observables, and reports progress as integer codes in the state LiveData. attachBilling must run
 * before querySubscriptions, connectBilling, isBillingReady or startPurchase, because those use
 * billingManager without a null check. A successful SKU query also starts the billing connection,
 * and a completed purchase runs the query again.
 */
package co.melrenex.pinkbird.viewmodel;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Intent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.text.TextUtils;
import android.view.View;

import co.melrenex.billing.api.listener.BillingListener;
import co.melrenex.billing.api.listener.PurchaseFlowCallback;
import co.melrenex.pinkbird.analytics.AnalyticsLogger;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.billing.manager.BillingManager;
import co.melrenex.pinkbird.billing.manager.PurchaseListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

public class VipViewModel extends ViewModel implements BillingListener, PurchaseListener, SkuDetailsResponseListener {
    private BillingManager billingManager;
    private PurchaseFlowCallback purchaseFlowCallback;
    private ObservableField<String> price = new ObservableField<>();
    private ObservableField<String> currencyCode = new ObservableField<>();
    private MutableLiveData<Boolean> purchased = new MutableLiveData<>();
    private MutableLiveData<Integer> state = new MutableLiveData<>();
    private ObservableBoolean priceAvailable = new ObservableBoolean(false);
    private ObservableBoolean loadFailed = new ObservableBoolean(false);

    public void setPurchaseFlowCallback(PurchaseFlowCallback purchaseFlowCallback) {
        this.purchaseFlowCallback = purchaseFlowCallback;
    }

    public void attachBilling(BillingManager billingManager) {
        this.billingManager = billingManager;
        // Registers this view model with the manager as its listener.
        billingManager.setListener(this);
    }

    public void querySubscriptions() {
        // State is reset to 0 before the asynchronous query, and onSkuDetailsResponse later sets
        // it to 2.
        state.setValue(0);
        billingManager.querySkuDetails(BillingClient.SkuType.SUBS, Collections.singletonList("no_ads_1month"), this);
    }

    /**
     * Makes sure the success event is logged at most once per view model, even if a true result is
     * reported several times.
     */
    boolean purchaseLogged = false;

    @Override
    public void onPurchaseResult(boolean result) {
        // Every result, true or false, goes to the LiveData, but only the first true result is
        // logged.
        purchased.setValue(result);
        if(result && !purchaseLogged){
            purchaseLogged = true;
            AnalyticsLogger.logEvent(App.instance, "Page_RemoveAds_Purchase_Succ");
        }
    }


    @Override
    public void onBillingResponse(int responseCode) {
        state.setValue(2);
        // A code other than OK hides the price and marks the load as failed. On OK, loadFailed is
        // cleared but priceAvailable keeps its earlier value.
        boolean result = responseCode == BillingClient.BillingResponse.OK;
        if (!result) {
            priceAvailable.set(false);
        }

        loadFailed.set(!result);
    }

    public ObservableField<String> getPrice() {
        return price;
    }

    @Override
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
        state.setValue(2);
        // A failed query returns before connecting billing, and price and currency keep their
        // earlier values.
        if (responseCode != BillingClient.BillingResponse.OK) {
            priceAvailable.set(false);
            return;
        }

        // The connection starts after any successful query, even when the list is empty.
        connectBilling();
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            for (SkuDetails details : skuDetailsList) {
                // The first non-null entry with the SKU wins. For example, [other, null,
                // no_ads_1month] takes its price from the third item. If nothing matches,
                // priceAvailable is left unchanged.
                if (details != null && TextUtils.equals(details.getSku(), "no_ads_1month")) {
                    priceAvailable.set(true);
                    price.set(details.getPrice());
                    currencyCode.set(details.getPriceCurrencyCode());
                    break;
                }
            }

        }
    }

    public void connectBilling() {
        billingManager.connect();
    }

    public boolean isBillingReady() {
        return billingManager.isReady();
    }

    public void disconnectBilling() {
        // This is the only method here that checks for a missing manager, so it can run before
        // attachBilling.
        if (billingManager != null)
            billingManager.disconnect();
    }

    public void startPurchase(View view) {
        AnalyticsLogger.logEvent(view.getContext(), "Page_RemoveAds_Click_Purchase");
        billingManager.launchPurchase("no_ads_1month", BillingClient.SkuType.SUBS);
    }

    public void onRetryClick(View view) {
        // Without a callback, the retry click is ignored and the state stays as it was.
        if (purchaseFlowCallback == null) {
            return;
        }

        state.setValue(0);
        purchaseFlowCallback.retry(this);
    }

    public ObservableBoolean getPriceAvailable() {
        return priceAvailable;
    }

    public ObservableBoolean getLoadFailed() {
        return loadFailed;
    }

    @Override
    public void onPurchaseError(String errorMsg) {
        state.setValue(1);
    }

    @Override
    public void onPurchaseCompleted(String sku, String signature, String signData, String base64PublicKey) {
        state.setValue(2);
        // The state is set to 2 and then at once back to 0 by querySubscriptions, which fetches
        // the price data again.
        querySubscriptions();
    }

    @Override
    public void onConnectionChanged(boolean result) {
        state.setValue(3);
    }

    public MutableLiveData<Integer> getState() {
        return state;
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result sets the state to 4 and is not forwarded. Any other code goes to the
        // callback when one is set.
        if (resultCode == Activity.RESULT_CANCELED) {
            state.setValue(4);
        } else {
            if (purchaseFlowCallback != null) {
                purchaseFlowCallback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
