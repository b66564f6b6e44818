package product

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.SkuDetails

/**
 * The Play details of the products the server offers.
 */
class ProductRepository {
    /**
     * This is public and mutable so it can be set. The other two members hand out the same object
     * as read-only LiveData.
     */
    val skuDetailsData = MutableLiveData<List<SkuDetails>>()

    val skuDetailsLiveData: LiveData<List<SkuDetails>>
        get() = skuDetailsData

    fun skuList(): LiveData<List<SkuDetails>> = skuDetailsData
}
