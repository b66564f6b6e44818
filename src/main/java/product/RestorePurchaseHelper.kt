package product

import androidx.lifecycle.Observer
import com.android.billingclient.api.Purchase
import com.synerix.android.purchase.PurchaseAgent
import java.util.ArrayList

/**
 * Auto restore: the first time Play lists owned purchases, they are checked with the server.
 */
class RestorePurchaseHelper {

    private val observer = object : Observer<ArrayList<Purchase>> {
        override fun onChanged(value: ArrayList<Purchase>) {
            // An empty list is skipped and the observer stays, waiting for a list that has
            // purchases.
            if (value.isNotEmpty()) {
                // Removed before restoring, so later purchase updates do not restore again. With
                // no billingRepository nothing is restored.
                PurchaseAgent.purchases.removeObserver(this)
                PurchaseAgent.billingRepository?.restorePurchases()
            }
        }
    }

    init {
        PurchaseAgent.purchases.observeForever(observer)
    }
}
