/*
 * Reports whether the device's build brand, ignoring case, is "google".
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;

public class GoogleBrandCheck {
    public static boolean isGoogleDevice() {
        String brand = Build.BRAND;
        return brand != null && TextUtils.equals("google", brand.toLowerCase());
    }
}
