/*
 * Converts dp to whole pixels with the app's display density, rounded to nearest.
 */
package app.util;

import co.melrenex.pinkbird.application.App;

public class DensityUtil {
    public static int dpToPx(int dp) {
        return Math.round(dp * App.context.getResources().getDisplayMetrics().density);
    }
}
