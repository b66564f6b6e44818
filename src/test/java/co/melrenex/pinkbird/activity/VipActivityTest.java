package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.ProxyBillingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.api.ApiClientTest;
import app.util.PurchaseCheck;
import co.melrenex.pinkbird.R;
import playstore.PlayBillingService;
import stubserver.PurchaseService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    /** Play's catalogue, and the products the purchase server offers this app (the weekly one is another app's). */
    public static PlayBillingService offerProducts() throws Exception {
        // Prices are in micros: 5000000 is 5.00. The periods are ISO 8601 durations. The lifetime
        // product is a one-time purchase with no period.
        PlayBillingService play = PlayBillingService.install(RuntimeEnvironment.getApplication());
        play.addSku("vip_month", "subs", 5000000L, "P1M");
        play.addSku("vip_year", "subs", 30000000L, "P1Y");
        play.addSku("vip_lifetime", "inapp", 60000000L, "");
        play.addSku("vip_week", "subs", 2000000L, "P1W");
        PurchaseService server = StubServer.shared().getPurchaseService();
        // Only these three belong to this package. vip_week is registered to another package and
        // must not be listed.
        for (String id : new String[] {"vip_year", "vip_lifetime", "vip_month"}) {
            server.addProduct(id, "co.melrenex.pinkbird");
        }
        server.addProduct("vip_week", "another.app");
        return play;
    }

    /** Opens the VIP screen from the Me tab, as a user does. */
    private static VipActivity openFromMe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabMeFrame).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.ll_vip).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VipActivity.class, intent).setup().get();
    }

    private static String skuName(VipActivity vip, int id) {
        return ((TextView) vip.findViewById(id).findViewById(R.id.tvSkuName)).getText().toString();
    }

    /**
     * J38: the products the purchase server offers are listed with Play's details, by price, the
     * yearly one picked; buying opens Play's purchase screen; a bought product whose receipt the
     * server does not know leaves the user unpaid, and a restore of it (or of nothing) ends with the
     * screen open; once the server knows it, a restore makes the user paid and the screen closes.
     */
    @Test
    public void serversProductsListedPurchaseUnpaidUntilItsReceiptIsKnown() throws Exception {
        PlayBillingService play = offerProducts();
        VipActivity vip = openFromMe();
        // Product details arrive asynchronously; the third item's name being filled marks the list
        // complete.
        ApiClientTest.waitFor(() -> !skuName(vip, R.id.skuItem3).isEmpty());
        // Items are ordered by price: month 5, year 30, lifetime 60.
        assertEquals(vip.getString(R.string.sku_month), skuName(vip, R.id.skuItem1));
        assertEquals(vip.getString(R.string.sku_year), skuName(vip, R.id.skuItem2));
        assertEquals(vip.getString(R.string.sku_lifetime), skuName(vip, R.id.skuItem3));
        // The top marker on the second item marks the yearly product as the picked one.
        assertEquals(View.VISIBLE, vip.findViewById(R.id.skuItem2).findViewById(R.id.vTop).getVisibility());
        // With nothing bought yet, a restore finds nothing.
        restoreFails(vip);

        vip.findViewById(R.id.tv_price).performClick();
        // Buying uses the picked product.
        assertEquals(Arrays.asList("vip_year"), play.buyRequests());
        assertEquals(ProxyBillingActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());

        // A fresh token keeps this receipt distinct in the shared stub server.
        String token = "token-" + System.nanoTime();
        play.buy("vip_year", token);
        // the purchase's own receipt check and the automatic restore each end in an acknowledgement
        ApiClientTest.waitFor(() -> play.acknowledgements().size() == 2);
        ShadowLooper.idleMainLooper();
        restoreFails(vip);

        // The receipt expires 86 400 000 ms (24 h) from now, so it is valid at the restore.
        StubServer.shared().getPurchaseService().recordReceipt(token, "vip_year", System.currentTimeMillis() + 86_400_000L);
        vip.findViewById(R.id.tvRestore).performClick();
        // The button stays disabled while a restore runs.
        assertFalse(vip.findViewById(R.id.tvRestore).isEnabled());
        ApiClientTest.waitFor(vip::isFinishing);
        assertTrue(PurchaseCheck.INSTANCE.verifyPurchase());
    }

    /** A restore that ends with the button back, the spinner gone, the screen open and the user unpaid. */
    private static void restoreFails(VipActivity vip) {
        vip.findViewById(R.id.tvRestore).performClick();
        assertFalse(vip.findViewById(R.id.tvRestore).isEnabled());
        ApiClientTest.waitFor(() -> vip.findViewById(R.id.tvRestore).isEnabled());
        assertTrue(vip.findViewById(R.id.tvRestore).isEnabled());
        assertEquals(View.INVISIBLE, vip.findViewById(R.id.loadingView).getVisibility());
        assertFalse(vip.isFinishing());
        assertFalse(PurchaseCheck.INSTANCE.verifyPurchase());
    }
}
