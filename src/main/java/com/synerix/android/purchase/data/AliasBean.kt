package com.synerix.android.purchase.data

import androidx.annotation.Keep

/**
 * Body of the alias answer; success is told by the status code (204), so it is mostly empty.
 */
@Keep
class AliasBean {
    /**
     * The name matches the JSON key; it stays null when the answer lacks it.
     */
    var user_id: String? = null
}
