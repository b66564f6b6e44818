package livedata

import androidx.lifecycle.MutableLiveData
import com.synerix.android.purchase.data.EntitlementsBean
import snapshot.PurchaseSnapshot

/**
 * The valid entitlements; every new value is written to the snapshot.
 */
class EntitlementLiveData(private val snapshot: PurchaseSnapshot) :
    MutableLiveData<MutableList<EntitlementsBean>>() {

    override fun setValue(value: MutableList<EntitlementsBean>?) {
        super.setValue(value)
        // A null value is saved as an empty list, which clears the paid state. postValue also ends
        // in setValue, so posted lists are saved too.
        snapshot.saveEntitlements(value.orEmpty())
    }
}
