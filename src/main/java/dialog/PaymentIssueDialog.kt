package dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import co.melrenex.pinkbird.R
import com.synerix.android.purchase.data.EntitlementsBean

/**
 * Tells the user about a subscription payment issue: account hold (access paused) or grace
 * period (access kept while payment is retried), with a button to the Play subscriptions page
 * to fix the payment; for an entitlement without an issue, that the issue is resolved.
 */
class PaymentIssueDialog(private val context: Context, private val bean: EntitlementsBean) {

    fun show() {
        val builder = AlertDialog.Builder(context)
        // Account hold is checked first, so an entitlement flagged both ways gets the hold
        // message.
        when {
            bean.isAccountHold -> {
                builder.setTitle(R.string.payment_issue_hold_title)
                    .setMessage(R.string.payment_issue_hold_message)
                    .setPositiveButton(R.string.payment_issue_fix) { _, _ -> openSubscriptions() }
                    .setNegativeButton(R.string.cancel, null)
            }
            bean.isInGracePeriod -> {
                builder.setTitle(R.string.payment_issue_grace_title)
                    .setMessage(R.string.payment_issue_grace_message)
                    .setPositiveButton(R.string.payment_issue_fix) { _, _ -> openSubscriptions() }
                    .setNegativeButton(R.string.cancel, null)
            }
            else -> {
                builder.setTitle(R.string.payment_issue_resolved_title)
                    .setPositiveButton(R.string.ok, null)
            }
        }
        builder.show()
    }

    private fun openSubscriptions() {
        // The sku and package parameters point the Play subscriptions page at this one
        // subscription.
        val uri = Uri.parse("https://play.google.com/store/account/subscriptions")
            .buildUpon()
            .appendQueryParameter("sku", bean.product_identifier)
            .appendQueryParameter("package", context.packageName)
            .build()
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
