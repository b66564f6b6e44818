/*
 * Checks and reacts to the runtime grant of calendar read and write permissions. Callers forward
 * the activity's permission result to onRequestPermissionsResult, which handles only results
 * carrying CALENDAR_REQUEST_CODE. A full grant starts reminder syncing. Otherwise, if some
 * permission is denied with no rationale to show, the app settings screen is opened when a stored
 * deny count is positive, and the app is restarted either way.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.List;

public class CalendarPermissions {
    /**
     * onRequestPermissionsResult ignores results with any other code.
     */
    public static final int CALENDAR_REQUEST_CODE = 100;
    public static final String[] CALENDAR_PERMISSIONS = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    public static boolean hasCalendarPermissions(Context context) {
        return hasPermissions(context, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // Always return true for SDK < M
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Any exception thrown while checking is reported as not granted.
        try {
            // Returns false on the first missing permission, so an empty list counts as granted.
            for (String perm : perms) {
                boolean hasPerm = (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED);
                if (!hasPerm) {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] perms, int[] grantResults) {
        switch (requestCode) {
            case CALENDAR_REQUEST_CODE:
                handlePermissionResult(activity, perms, grantResults);
                break;
            default:
                break;
        }
    }

    private static void handlePermissionResult(Activity activity, @Nullable String[] perms, @NonNull int[] grantResults) {
        // A null permission array skips everything, including the sync.
        if (perms == null) {
            return;
        }

        boolean isAllGranted = true;
        // An empty grantResults array leaves isAllGranted true and so triggers a sync.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }

        if (isAllGranted) {
            CalendarReminderSync.syncReminders();
            return;
        }

        // If permissions were denied but a rationale can still be shown, nothing further happens.
        boolean isPermanentlyDenied = anyPermanentlyDenied(activity, Arrays.asList(perms));
        if (isPermanentlyDenied) {
            // Settings open only after at least one recorded denial, but the restart below runs
            // whenever some permission is permanently denied.
            if (AppPrefs.getPermissionDenyCount() > 0) {
                openAppSettings(activity);
            }
            AppHelper.restartApp();
        }
    }

    public static void openAppSettings(Activity activity) {
        // Failures to start the settings screen are swallowed.
        try {
            // The package URI points the details screen at this app.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public static boolean anyPermanentlyDenied(Activity activity, List<String> perms) {
        for (String perm : perms) {
            if (isPermanentlyDenied(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the permission is denied and no rationale should be shown for it.
     */
    public static boolean isPermanentlyDenied(Activity activity, String perm) {
        // A permission that has never been requested also has no rationale to show, so it counts
        // as permanently denied here too.
        return !hasPermissions(activity, perm) && !shouldShowRationale(activity, perm);
    }

    /**
     * Calls to ActivityCompat.shouldShowRequestPermissionRationale()
     */
    public static boolean shouldShowRationale(Activity activity, String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
    }
}
