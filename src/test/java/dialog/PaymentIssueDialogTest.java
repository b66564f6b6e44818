/*
 * Checks that PaymentIssueManager shows the payment-problem dialog when an entitlement enters its
 * grace period. The purchase agent is set up first, the manager is bound to a live activity, and
 * then one entitlement change is fed in. The test compares the dialog's message with the
 * grace-period string.
 */
package dialog;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.melrenex.pinkbird.R;
import com.synerix.android.purchase.PurchaseAgent;
import com.synerix.android.purchase.billing.issue.PaymentIssueManager;
import com.synerix.android.purchase.data.EntitlementsBean;
import config.ConfigSettings;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PaymentIssueDialogTest {

    /** An entitlement in its grace period reaches the user as the payment-problem dialog. */
    @Test
    public void gracePeriodEntitlementShowsPaymentProblem() {
        // The agent is set up before the manager is built, with auto-restore turned off.
        PurchaseAgent.INSTANCE.init(RuntimeEnvironment.getApplication(), new ConfigSettings() {
            @Override
            public boolean isAutoRestore() {
                return false;
            }
        });
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The manager keeps its state in its own preferences file, "purchase_test".
        PaymentIssueManager manager = new PaymentIssueManager(activity.getSharedPreferences("purchase_test", 0));
        // Binding gives the manager an activity on which to show its dialog.
        manager.bindActivity(activity);

        EntitlementsBean bean = new EntitlementsBean();
        bean.setPayment_state(0);
        // Expiry is one day ahead: 86,400,000 ms is 24 hours.
        bean.setExpires_date_ms(System.currentTimeMillis() + 86400000L);
        // The bean goes in the second list; the first is empty.
        manager.onEntitlementsChanged(Collections.emptyList(), Collections.singletonList(bean));
        // Runs the posted work that shows the dialog before it is looked up.
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read from the standard android.R.id.message view of the dialog.
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.payment_issue_grace_message), message.getText().toString());
    }
}
