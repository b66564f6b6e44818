package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synerix.android.purchase.PurchaseAgent;
import com.synerix.android.purchase.data.EntitlementsBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.Robolectric;

import billing.PurchaseConfig;
import livedata.EntitlementLiveData;

@RunWith(RobolectricTestRunner.class)
public class PurchaseCheckTest {

    @Before
    public void setUp() {
        PurchaseAgent.INSTANCE.init(RuntimeEnvironment.getApplication(), new PurchaseConfig());
    }

    @Test
    public void newUserIsUnpaid() {
        assertFalse(PurchaseCheck.INSTANCE.verifyPurchase());
    }

    @Test
    public void onlyAnUnexpiredEntitlementMakesTheUserPaid() {
        EntitlementLiveData entitlements = PurchaseAgent.INSTANCE.getEntitlementRepository().getEntitlementLiveData();
        EntitlementsBean bean = new EntitlementsBean();
        bean.setExpires_date_ms(System.currentTimeMillis() - 1000L);
        ArrayList<EntitlementsBean> list = new ArrayList<>();
        list.add(bean);
        try {
            entitlements.setValue(list);
            assertFalse(PurchaseCheck.INSTANCE.verifyPurchase());

            bean.setExpires_date_ms(System.currentTimeMillis() + 86_400_000L);
            entitlements.setValue(list);
            assertTrue(PurchaseCheck.INSTANCE.verifyPurchase());
        } finally {
            entitlements.setValue(new ArrayList<>());
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void billingWithoutPlayStoreLeavesTheUserUnpaid() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PurchaseAgent.INSTANCE.initBilling(activity);
        ShadowLooper.idleMainLooper();
        assertFalse(PurchaseAgent.INSTANCE.getBillingRepository().getPlayStoreBillingClient().isReady());
        assertFalse(PurchaseCheck.INSTANCE.verifyPurchase());
    }
}
