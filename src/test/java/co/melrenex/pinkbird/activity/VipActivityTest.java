package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.synerix.android.purchase.PurchaseAgent;
import com.synerix.android.purchase.billing.BillingRepository;
import com.synerix.android.purchase.data.EntitlementsBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import app.util.PurchaseCheck;
import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.SkuItemView;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    private static SkuDetails sku(String id, long micros, String period) throws Exception {
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"" + (period.isEmpty() ? "inapp" : "subs")
                + "\",\"price\":\"$" + micros / 1000000 + "\",\"price_amount_micros\":" + micros
                + ",\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"" + period + "\"}");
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
     * J38: the products Play details are listed by price with the yearly one picked; buying starts
     * the billing flow, which without Play leaves the user unpaid; a restore waits for the purchase
     * server, and once it grants the entitlement the screen closes.
     */
    @Test
    public void productsListedBuyingLeavesUnpaidEntitlementClosesTheScreen() throws Exception {
        VipActivity vip = openFromMe();
        new BillingRepository.SkuDetailsListener().onSkuDetailsReady(Arrays.asList(
                sku("vip_year", 30000000L, "P1Y"), sku("vip_lifetime", 60000000L, ""), sku("vip_month", 5000000L, "P1M")));
        ShadowLooper.idleMainLooper();
        assertEquals(vip.getString(R.string.sku_month), skuName(vip, R.id.skuItem1));
        assertEquals(vip.getString(R.string.sku_year), skuName(vip, R.id.skuItem2));
        assertEquals(vip.getString(R.string.sku_lifetime), skuName(vip, R.id.skuItem3));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.skuItem2).findViewById(R.id.vTop).getVisibility());

        vip.findViewById(R.id.tv_price).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PurchaseCheck.INSTANCE.verifyPurchase());
        assertFalse(vip.isFinishing());

        vip.findViewById(R.id.tvRestore).performClick();
        assertFalse(vip.findViewById(R.id.tvRestore).isEnabled());
        EntitlementsBean bean = new EntitlementsBean();
        bean.setExpires_date_ms(System.currentTimeMillis() + 86_400_000L);
        PurchaseAgent.INSTANCE.getEntitlementRepository().getEntitlementLiveData().setValue(new ArrayList<>(Arrays.asList(bean)));
        ShadowLooper.idleMainLooper();
        assertTrue(vip.isFinishing());
    }
}
