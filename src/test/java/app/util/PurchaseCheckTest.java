/*
 * Tests PurchaseCheck.verifyPurchase against the entitlements that PurchaseAgent holds in several
 * cases. These are: no entitlement at all, expired and unexpired entitlements pushed straight into
 * the entitlement LiveData, billing started without a ready Play Store client, receipts sent to
 * the shared StubServer followed by an account binding, and a revoked one-time product bought on
 * VipActivityTest's billing service. PurchaseAgent's repositories are singletons that outlive one
 * test, so the tests that put entitlements in reset the LiveData to an empty list in finally.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synerix.android.purchase.PurchaseAgent;
import com.synerix.android.purchase.data.EntitlementsBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import api.EntitlementApi;
import app.api.ApiClientTest;
import api.ReceiptApi;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.Robolectric;

import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.VipActivityTest;
import livedata.EntitlementLiveData;
import playstore.PlayBillingService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseCheckTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; the receipt tests below reach its purchase service again
        // through StubServer.shared().
        StubServer.shared();
    }

    @Test
    public void newUserIsUnpaid() {
        // Relies on no earlier test leaving an entitlement behind; the others clear theirs in
        // finally.
        assertFalse(PurchaseCheck.INSTANCE.verifyPurchase());
    }

    @Test
    public void onlyAnUnexpiredEntitlementMakesTheUserPaid() {
        EntitlementLiveData entitlements = PurchaseAgent.INSTANCE.getEntitlementRepository().getEntitlementLiveData();
        EntitlementsBean bean = new EntitlementsBean();
        // Expired one second ago, so the check has to compare expires_date_ms with the current
        // time rather than just see an entitlement.
        bean.setExpires_date_ms(System.currentTimeMillis() - 1000L);
        ArrayList<EntitlementsBean> list = new ArrayList<>();
        list.add(bean);
        try {
            // Robolectric runs the test on the main thread, so setValue delivers the list at once.
            entitlements.setValue(list);
            assertFalse(PurchaseCheck.INSTANCE.verifyPurchase());

            // The same bean is changed and the same list is set again, which makes the LiveData
            // notify once more. With an expiry a day ahead, the user now counts as paid.
            bean.setExpires_date_ms(System.currentTimeMillis() + 86_400_000L);
            entitlements.setValue(list);
            assertTrue(PurchaseCheck.INSTANCE.verifyPurchase());
        } finally {
            entitlements.setValue(new ArrayList<>());
            // Idling runs anything posted in reaction to the reset before the next test starts.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void billingWithoutPlayStoreLeavesTheUserUnpaid() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Robolectric has no Play Store, so the client is expected to stay not ready even after
        // the main looper runs the connection callbacks.
        PurchaseAgent.INSTANCE.initBilling(activity);
        ShadowLooper.idleMainLooper();
        assertFalse(PurchaseAgent.INSTANCE.getBillingRepository().getPlayStoreBillingClient().isReady());
        assertFalse(PurchaseCheck.INSTANCE.verifyPurchase());
    }

    @Test
    public void onlyAReceiptTheTestRecordedMakesTheBoundAccountPaid() throws Exception {
        String token = "token-" + System.nanoTime();
        // A fresh token and account id on each run keep receipts recorded on the shared server by
        // earlier runs from matching.
        Purchase purchase = new Purchase("{\"productId\":\"vip_year\",\"purchaseToken\":\"" + token + "\"}", "");
        SkuDetails details = new SkuDetails("{\"productId\":\"vip_year\",\"type\":\"subs\"}");
        EntitlementApi api = PurchaseAgent.INSTANCE.getPurchaseApi();
        try {
            // This first request is sent before the server knows the token, so binding must end
            // unpaid. The second, sent after recordReceipt with an expiry a day ahead, must end
            // paid.
            ReceiptApi.INSTANCE.requestReceipt(api, purchase, details, false).execute();
            assertFalse(purchaseCheckAfterBinding("account-" + System.nanoTime(), false));

            StubServer.shared().getPurchaseService().recordReceipt(token, "vip_year", System.currentTimeMillis() + 86_400_000L);
            ReceiptApi.INSTANCE.requestReceipt(api, purchase, details, false).execute();
            assertTrue(purchaseCheckAfterBinding("account-" + System.nanoTime(), true));
        } finally {
            PurchaseAgent.INSTANCE.getEntitlementRepository().getEntitlementLiveData().setValue(new ArrayList<>());
        }
    }

    /** Binds the purchase user to an account (alias, then entitlement refresh) and waits up to 5 s for the answer. */
    private static boolean purchaseCheckAfterBinding(String accountId, boolean expected) throws InterruptedException {
        PurchaseAgent.INSTANCE.getUserIdManager().bindUserAccount(accountId);
        // Polls up to 50 times at 100 ms intervals, idling the main looper so that posted LiveData
        // updates arrive. On timeout the last read is still returned, so a wrong outcome fails the
        // caller's assertion.
        for (int i = 0; i < 50 && PurchaseCheck.INSTANCE.verifyPurchase() != expected; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The extra wait lets a late entitlement refresh land, so an early answer that a later
        // update would overturn is caught.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        return PurchaseCheck.INSTANCE.verifyPurchase();
    }

    /**
     * A one-time product whose entitlement the server holds expired (revoked) is consumed on Play,
     * so that it can be bought again; the user stays unpaid.
     */
    @Test
    public void revokedOneTimePurchaseIsConsumed() throws Exception {
        // Offers the products on the billing service. Starting MainActivity then loads them, and
        // the wait ends once the SKU details LiveData holds a value.
        PlayBillingService play = VipActivityTest.offerProducts();
        Robolectric.buildActivity(MainActivity.class).setup();
        ApiClientTest.waitFor(() -> PurchaseAgent.INSTANCE.getProductRepository().getSkuDetailsLiveData().getValue() != null);
        String token = "token-" + System.nanoTime();
        // Recorded with an expiry one second in the past, so the server answers this token with an
        // expired entitlement.
        StubServer.shared().getPurchaseService().recordReceipt(token, "vip_lifetime", System.currentTimeMillis() - 1000L);

        play.buy("vip_lifetime", token);
        // The wait ends only once Play no longer owns the token, which means the purchase was
        // consumed.
        ApiClientTest.waitFor(() -> !play.owns(token));
        assertFalse(PurchaseCheck.INSTANCE.verifyPurchase());
    }
}
