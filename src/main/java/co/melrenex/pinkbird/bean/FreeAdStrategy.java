/*
 * Returns true when the purchase check passes or the lock screen flag is set; otherwise the result
 * is whatever the free-ad preference says.
 */
package co.melrenex.pinkbird.bean;

import co.melrenex.pinkbird.application.App;

import app.util.AppPrefs;
import app.util.PurchaseCheck;

public class FreeAdStrategy {
    public static boolean freeAd(int type, String source) {
        if(PurchaseCheck.INSTANCE.verifyPurchase() || App.isLockScreenShown){
            return true;
        } else if(AppPrefs.isFreeAdEnabled()){
            return true;
        } else{
            return false;
        }
    }
}
