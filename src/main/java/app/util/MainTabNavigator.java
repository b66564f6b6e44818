/*
 * Switches the main screen to a tab index from 0 to 3, either directly when the context is already
 * that activity or by starting the activity with the index as an extra.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

import co.melrenex.pinkbird.activity.MainActivity;

public class MainTabNavigator {

    public static void openMainTab(Context context, int tabIndex) {
        if (context == null) return;
        try {
            // Out-of-range indices, like any exception below, end the call silently.
            if (tabIndex < 0 || tabIndex > 3) return;

            if (context instanceof MainActivity) {
                ((MainActivity) context).selectTab(tabIndex);
                return;
            }

            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK allows starting from a non-activity context; CLEAR_TOP brings an existing
            // instance forward instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("KEY_JUMP_TO_TAB", tabIndex);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
