/*
 * Returns the intent's al_applink_data bundle extra, or null when that extra is absent.
 */
package applink;

import android.content.Intent;
import android.os.Bundle;

public final class AppLinkUtils {
    public static Bundle getAppLinkData(Intent intent) {
        return intent.getBundleExtra("al_applink_data");
    }
}
