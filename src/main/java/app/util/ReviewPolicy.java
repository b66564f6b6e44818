/*
 * Allows a review request only when PurchaseCheck.INSTANCE.verifyPurchase() returns false.
 */
package app.util;

import android.text.TextUtils;

public class ReviewPolicy {

    public static boolean canRequestReview() {
        if (TextUtils.equals("googleplay", "cn")) {
            return false;
        }
        PurchaseCheck purchaseCheck = PurchaseCheck.INSTANCE;
        return !purchaseCheck.verifyPurchase();
    }
}
