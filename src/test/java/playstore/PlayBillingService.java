package playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.internal.play_billing.zzd;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Play Store's billing service, which Robolectric does not have, so that the
 * real billing client (com.android.billingclient 4.0.0) can connect in a test. It answers the
 * client's calls of the service interface (IInAppBillingService, under the client's minified
 * name): billing is supported, product details come from the catalogue a test fills (addSku), the
 * user owns only what a test bought (buy), a buy request opens Play's purchase screen and buys
 * nothing, acknowledgements are kept. Nothing is ever owned unless a test's own call says so.
 */
public class PlayBillingService extends Binder implements zzd {
    private static final String PACKAGE = "com.android.vending";
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

    private final Application application;
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private final List<String> buyRequests = new ArrayList<>();
    private final List<String> acknowledgements = new ArrayList<>();

    private PlayBillingService(Application application) {
        this.application = application;
        // With the descriptor attached, queryLocalInterface gives the client this object itself,
        // so its calls arrive here directly rather than through a parcel.
        attachInterface(this, "com.android.vending.billing.IInAppBillingService");
    }

    /** Puts the Play Store on the device: billing clients built from now on bind to it. */
    public static PlayBillingService install(Application application) {
        PlayBillingService service = new PlayBillingService(application);
        ComponentName component = new ComponentName(PACKAGE, "com.android.vending.billing.InAppBillingService");
        // The package manager must know the service and its BIND filter before a bind can resolve
        // to it.
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(application.getPackageManager()).addIntentFilterForService(component, new IntentFilter(BIND));
        Intent bind = new Intent(BIND).setPackage(PACKAGE).setComponent(component);
        // Binding an intent equal to this one hands back this binder.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, component, service);
        return service;
    }

    public synchronized void addSku(String productId, String type, long priceMicros, String period) throws JSONException {
        // Prices are kept in micros and shown in dollars: 4990000 gives $4.99, and 1000000 gives
        // $1.0.
        catalogue.put(productId, new JSONObject().put("productId", productId).put("type", type)
                .put("price", "$" + priceMicros / 1000000.0).put("price_amount_micros", priceMicros)
                .put("price_currency_code", "USD").put("subscriptionPeriod", period)
                .put("title", productId).put("description", productId));
    }

    /**
     * The user completes Play's purchase screen: she owns the product under this token, and Play
     * tells the app as it does at the end of a purchase, by the PURCHASES_UPDATED broadcast.
     */
    public void buy(String productId, String purchaseToken) throws JSONException {
        JSONObject purchase = new JSONObject().put("productId", productId).put("purchaseToken", purchaseToken)
                .put("packageName", application.getPackageName()).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("acknowledged", false);
        // The lock covers only the map update; the broadcast goes out without it, so receivers
        // that call back into this service are not held up.
        synchronized (this) {
            owned.put(purchaseToken, purchase);
        }
        Intent updated = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        updated.putExtra("RESPONSE_CODE", 0);
        updated.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", list(purchase.toString()));
        // One empty signature per purchase keeps this list the same length as the data list;
        // purchases here are never signed.
        updated.putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", list(""));
        application.sendBroadcast(updated);
    }

    public synchronized List<String> buyRequests() {
        // A copy, so the caller can read it without the lock and sees no later changes.
        return new ArrayList<>(buyRequests);
    }

    public synchronized boolean owns(String purchaseToken) {
        return owned.containsKey(purchaseToken);
    }

    /** The purchase tokens of the acknowledgements asked for, in order. */
    public synchronized List<String> acknowledgements() {
        return new ArrayList<>(acknowledgements);
    }

    private static ArrayList<String> list(String item) {
        ArrayList<String> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private static Bundle ok() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        return bundle;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** isBillingSupported */
    @Override
    public int zzb(int apiVersion, String packageName, String type) {
        // 0 is the billing OK response for every API version, package and type.
        return 0;
    }

    /** isBillingSupportedExtraParams */
    @Override
    public int zzc(int apiVersion, String packageName, String type, Bundle extraParams) {
        return 0;
    }

    /** getSkuDetails: the catalogue's details of the asked ids of this type */
    @Override
    public synchronized Bundle zzk(int apiVersion, String packageName, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        // Ids missing from the catalogue or of another type are left out of the answer, which is
        // still OK.
        for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject sku = catalogue.get(id);
            if (sku != null && type.equals(sku.optString("type"))) {
                details.add(sku.toString());
            }
        }
        Bundle answer = ok();
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle zzl(int apiVersion, String packageName, String type, Bundle skus, Bundle extraParams) {
        return zzk(apiVersion, packageName, type, skus);
    }

    /** getPurchases: what the user owns of this type */
    @Override
    public synchronized Bundle zzi(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // Owned purchases come back in buying order; one whose product is no longer in the
        // catalogue is skipped.
        for (JSONObject purchase : owned.values()) {
            JSONObject sku = catalogue.get(purchase.optString("productId"));
            if (sku != null && type.equals(sku.optString("type"))) {
                ids.add(purchase.optString("productId"));
                data.add(purchase.toString());
                signatures.add("");
            }
        }
        Bundle answer = ok();
        // No continuation token is given, so everything owned comes back on a single page.
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ids);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public Bundle zzj(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return zzi(apiVersion, packageName, type, continuationToken);
    }

    /** getBuyIntentExtraParams: Play's purchase screen for the sku; nothing is bought by asking */
    @Override
    public synchronized Bundle zzg(int apiVersion, String packageName, String sku, String type, String payload, Bundle extraParams) {
        // The request is only recorded; the product stays unowned until a test calls buy.
        buyRequests.add(sku);
        Bundle answer = ok();
        // Request code 0 gives the same PendingIntent on every request; FLAG_IMMUTABLE is required
        // for PendingIntents from Android 12 on.
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(application, 0,
                new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle zzf(int apiVersion, String packageName, String sku, String type, String payload) {
        return zzg(apiVersion, packageName, sku, type, payload, null);
    }

    /** acknowledgePurchase */
    @Override
    public synchronized Bundle zzd(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        // Every token is recorded, even one that is not owned, which is answered with 8, item not
        // owned.
        acknowledgements.add(purchaseToken);
        JSONObject purchase = owned.get(purchaseToken);
        Bundle answer = ok();
        if (purchase == null) {
            answer.putInt("RESPONSE_CODE", 8);
        } else {
            try {
                // put with a boolean cannot fail for a non-null key, so the checked exception is
                // rethrown unchecked.
                purchase.put("acknowledged", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return answer;
    }

    /** consumePurchaseExtraParams: the product is no longer owned */
    @Override
    public synchronized Bundle zze(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        // Consuming a token that is not owned still answers OK.
        owned.remove(purchaseToken);
        return ok();
    }

    /** consumePurchase */
    @Override
    public int zza(int apiVersion, String packageName, String purchaseToken) {
        zze(apiVersion, packageName, purchaseToken, null);
        // Always 0, whether or not the token was owned.
        return 0;
    }

    /** getPurchaseHistory: what the user owns */
    @Override
    public Bundle zzh(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        // History is the same as current ownership, so a consumed purchase drops out of it too.
        return zzi(apiVersion, packageName, type, continuationToken);
    }

    /** the price-change and subscription-management flows, which the app does not use */
    @Override
    public Bundle zzm(int apiVersion, String packageName, String sku, String type, Bundle extraParams) {
        Bundle answer = new Bundle();
        // 3 is billing unavailable.
        answer.putInt("RESPONSE_CODE", 3);
        return answer;
    }
}
