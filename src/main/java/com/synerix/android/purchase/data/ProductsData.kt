package com.synerix.android.purchase.data

import androidx.annotation.Keep

/**
 * The products the server offers for an app.
 */
@Keep
class ProductsData {
    /**
     * Stays null, not empty, when the answer carries no products list.
     */
    var products: List<Product>? = null

    @Keep
    class Product {
        var product_id: String? = null
        var app_package_name: String? = null
    }
}
