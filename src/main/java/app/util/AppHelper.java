/*
 * Static helpers used across the app: package and store queries, opening the Play Store, resource
 * text lookup, locale-aware formatting, timestamp unit conversion, bit-flag remapping, and
 * Firebase Remote Config switches with fixed fallbacks. Most methods reach Android services
 * through the static App.context, and several read AppPrefs for account type, access token,
 * rate-prompt counters and first-run state. The rating flow is split across calls: rateApp opens
 * the store listing and stamps App.ratingStartTime, which shouldSuppressRate reads afterwards.
 * clearUserData empties the profile, record and reminder repositories and then the
 * MensesDataProvider caches.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.bean.InternalAd;
import co.melrenex.pinkbird.calculator.MensesDataProvider;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.ProfileRepositoryKt;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.room.RemindsRepository;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prolificinteractive.materialcalendarview.LocaleConfig;
import com.zalsabex.android.userguide.view.GuideLessonLayout;

import java.util.Locale;

public class AppHelper {
    /**
     * Cached Gson; null until getGson first builds it through createGson.
     */
    private static Gson gson;

    /**
     * Builds the shared Gson used by getGson, with HTML escaping turned off.
     */
    private static Gson createGson() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }

    /**
     * True when any bit of flag is also set in flags, so a multi-bit flag matches on partial
     * overlap and a flag of 0 always gives false.
     */
    public static boolean hasBit(int flags, int flag) {
        return (flags & flag) != 0;
    }

    /**
     * Both limits must hold: fewer than 4 prompts so far, and fewer than 5 launches since the
     * launch of the last prompt; e.g. launch 12 with the last prompt at launch 9 gives 3, which
     * passes if the count is still below 4.
     */
    public static boolean canShowRatePrompt() {
        return AppPrefs.getRatePromptCount() < 4 && (AppPrefs.getLaunchCount() - AppPrefs.getLastRatePromptLaunch()) < 5;
    }

    /**
     * Schedules the app's own launch intent 50 ms ahead with AlarmManager, then ends the process
     * so the alarm starts it fresh.
     */
    public static void restartApp() {
        try {
            Context context = App.context;
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request
                    // code, so the alarm starts the intent built here.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 223344, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 50, pendingIntent);
                } else {
                    Log.e("pinkBird::", "Was not able to restart application, mStartActivity null");
                }
            } else {
                Log.e("pinkBird::", "Was not able to restart application, PM null");
            }
        } catch (Exception ex) {
            Log.e("pinkBird::", "Was not able to restart application");
        } finally {
            // Runs on every path, including the logged failures, so the process always exits, even
            // when no restart was scheduled.
            System.exit(0);
        }
    }

    /**
     * Any positive account type counts as a profile; loadAvatar treats 0 as a guest.
     */
    public static boolean hasProfile() {
        @SuppressLint("WrongConstant") int profileId = AppPrefs.getAccountType();
        return profileId > 0;
    }

    public static boolean hasToken() {
        String token = AppPrefs.getAccessToken();
        return !TextUtils.isEmpty(token);
    }

    /**
     * Values above 999999999999 (13 or more digits) are taken as milliseconds and divided by 1000,
     * e.g. 2000000000000 becomes 2000000000; smaller values are returned unchanged as seconds.
     */
    public static long toSeconds(long timestamp) {
        if (timestamp > 999999999999L) {
            timestamp /= 1000;
        }
        return timestamp;
    }

    /**
     * Looks a string up by resource name in the app package; getIdentifier returns 0 for an
     * unknown name and getString(0) then throws Resources.NotFoundException, which callers do not
     * catch.
     */
    private static String getStringResource(Context context, String resName) {
        return context.getString(context.getResources().getIdentifier(resName, "string", context.getPackageName()));
    }

    /**
     * Returns false without scanning unless fingerprint hardware is present with enrolled prints,
     * the SDK is M or later and USE_FINGERPRINT is granted; true means a scan has started without
     * a crypto object and the outcome arrives only through the callback.
     */
    public static boolean authenticateFingerprint(FingerprintManager.AuthenticationCallback authenticationCallback) {
        if (!hasFingerprint() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !hasPermission(Manifest.permission.USE_FINGERPRINT)) {
            return false;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) App.context.getSystemService(Context.FINGERPRINT_SERVICE);
        fingerprintManager.authenticate(null, new CancellationSignal(), 0, authenticationCallback, null);
        return true;
    }


    /**
     * Zero-pads to at least two digits using the app locale rather than the device default, e.g. 7
     * gives "07", while 123 stays "123".
     */
    public static String formatTwoDigits(int value) {
        return String.format(LocaleConfig.getAppLocale(), "%02d", value);
    }

    /**
     * A package that is not installed makes getApplicationInfo throw NameNotFoundException; that,
     * and any other throwable, is reported as false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                return true;
            }
        } catch (Throwable ex) {

        }
        return false;
    }

    /**
     * Reads this app's package name back through its PackageInfo; returns null if the lookup
     * throws NameNotFoundException.
     */
    public static String getPackageName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens the store details page for packageName; a null context does nothing, and a
     * NullPointerException while launching is printed and ignored.
     */
    public static void openStoreListing(Context context, String packageName) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            intent.setData(Uri.parse(url));

            // The intent is pinned to the Play Store app only when that app is installed;
            // otherwise any handler of the https URL can open it.
            if (isPackageInstalled(context, "com.android.vending")) {
                intent.setPackage("com.android.vending");
            }
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            // Reached when no activity handles the first intent: retries with an http URL and no
            // pinned package, and a second failure is only printed.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a text key to display text: null or empty gives "Error", "resId_hello" reads the string
     * resource named "hello", a name ending in "_Tip" reads the resource with that full name, and
     * any other text is returned as is.
     */
    public static String resolveText(Context context, String shape) {
        if (TextUtils.isEmpty(shape)) {
            return "Error";
        }

        String tip;
        if (shape.startsWith("resId_")) {
            int pos = "resId_".length();
            tip = shape.substring(pos);
            tip = getStringResource(context, tip);
        } else if (shape.endsWith("_Tip")) {
            tip = getStringResource(context, shape);
        } else {
            tip = shape;
        }
        return tip;
    }

    /**
     * Falls back from ActivityContextHolder to App.context and returns "" when neither is available.
     */
    public static String getString(int resId) {
        Context context = ActivityContextHolder.getInstance().getActivityContext();
        if (context == null) {
            context = App.context;
        }
        if (context == null) {
            return "";
        }
        return context.getResources().getString(resId);
    }

    /**
     * An exception while reading Remote Config yields true; a value read from the config is
     * returned as is.
     */
    public static boolean isScoreDialogEnabled() {
        try {
            return FirebaseRemoteConfig.getInstance().getBoolean("android_score_scene_dialog");
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Stamps App.ratingStartTime after opening the listing, so shouldSuppressRate can measure how
     * soon the user returns.
     */
    public static void rateApp(Context context) {
        String packageName = AppHelper.getPackageName(context);
        AppHelper.openStoreListing(context, packageName);
        App.ratingStartTime = System.currentTimeMillis();
    }

    /**
     * After rateApp has run, returns true only within 8000 ms of the stamp, e.g. 5000 ms later
     * gives true and 9000 ms later gives false; before any rateApp call, returns true while the
     * "rated" preference is false.
     */
    public static boolean shouldSuppressRate() {
        boolean b;
        if (App.ratingStartTime > 0) {
            long diff = System.currentTimeMillis() - App.ratingStartTime;
            b = diff <= 8000L;
        } else {
            b = !AppPrefs.getBoolean("rated");
        }
        return b;
    }

    /**
     * Only delegates to SupportMail.sendSupportEmail, the same call onLowRating makes.
     */
    public static void initTracking(Context context) {
        SupportMail.sendSupportEmail(context);
    }

    /**
     * Takes the network country from TelephonyManager and, when that is empty, the country of the
     * resources' locale; a null context or any result that is not exactly two characters gives
     * "??".
     */
    public static String getCountryCode(Context context) {
        if (context == null) {
            return "??";
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = manager.getNetworkCountryIso();
        if (TextUtils.isEmpty(code)) {
            try {
                code = context.getResources().getConfiguration().locale.getCountry();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (code != null && code.length() == 2) {
            // Upper-casing with Locale.US keeps the result independent of the device language's
            // casing rules.
            code = code.toUpperCase(Locale.US);
        } else {
            code = "??";
        }
        return code;
    }

    /**
     * Parses the "internal_ad_config" Remote Config string into an InternalAd; an empty string
     * parses to null, and malformed JSON throws inside the try, so both cases return null.
     */
    public static InternalAd getInternalAd() {
        try {
            String value = FirebaseRemoteConfig.getInstance().getString("internal_ad_config");
            return new Gson().fromJson(value, InternalAd.class);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * True only on first run and when the stored guide version is 0 to 4 inclusive; a null version
     * maps to -1 and gives false.
     */
    public static boolean shouldShowGuide(Context context) {
        boolean result = false;
        boolean firstRun = AppPrefs.isFirstRun();
        if (firstRun) {
            int guideVer = AppHelper.unboxIntOr(GuideLessonLayout.getGuideVersion(context), -1);
            if (guideVer >= 0 && guideVer <= 4) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Compares ignoring case; when text is null or empty, TextUtils.equals decides instead, so
     * ("", "") is true, (null, "") is false and ("Abc", "aBC") is true.
     */
    public static boolean isSameText(String text, String text2) {
        if (TextUtils.isEmpty(text)) {
            return TextUtils.equals(text, text2);
        }
        return text.equalsIgnoreCase(text2);
    }

    public static boolean isLocaleSupported(Locale locale) {
        return LocaleConfig.isLocaleContainsInBaseLocale(locale, LocaleConfig.getAppLocale());
    }

    /**
     * An exception while reading Remote Config yields true; isNewUi returns this same flag.
     */
    public static boolean isNewGuideEnabled() {
        try {
            return FirebaseRemoteConfig.getInstance().getBoolean("android_enable_new_guide");
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Milliseconds since the epoch of this app's last install or update, or 0 if the lookup
     * throws.
     */
    public static long getLastUpdateTime() {
        try {
            return App.context.getPackageManager().getPackageInfo(App.context.getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Requires API M or later and a granted USE_FINGERPRINT before asking the FingerprintManager;
     * then both detected hardware and at least one enrolled fingerprint are needed.
     */
    public static boolean hasFingerprint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && androidx.core.content.ContextCompat.checkSelfPermission(App.context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            FingerprintManager fingerprintManager = (FingerprintManager) App.context.getSystemService(Context.FINGERPRINT_SERVICE);
            return fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
        }
        return false;
    }

    public static boolean hasPermission(String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(App.context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When any bit of flag is set, clears every bit of flag and ORs in replace, e.g.
     * replaceFlag(5, 4, 128) gives 129; otherwise the value is unchanged.
     */
    public static int replaceFlag(int value, int flag, int replace) {
        if (hasBit(value, flag)) {
            value = (value & ~flag) | replace;
        }
        return value;
    }

    public static boolean unboxBoolOr(Boolean value, boolean defValue) {
        return value != null ? value : defValue;
    }

    /**
     * The targets 32 to 512 never overlap the sources 1 to 16, so each step is unaffected by
     * earlier ones; e.g. 19 (16+2+1) becomes 35, then 289, then 800.
     */
    public static int remapFlags(int value) {
        // swaps each set low flag for its higher counterpart
        value = replaceFlag(value, 16, 32);
        value = replaceFlag(value, 8, 64);
        value = replaceFlag(value, 4, 128);
        value = replaceFlag(value, 2, 256);
        value = replaceFlag(value, 1, 512);
        return value;
    }

    /**
     * Null maps to defValue; orDefault calls this.
     */
    public static int unboxIntOr(Integer value, int defValue) {
        return value != null ? value : defValue;
    }

    /**
     * Clamps the Remote Config star threshold to 1 to 5, e.g. 0 or a negative value gives 1, 7
     * gives 5 and 3 stays 3.
     */
    public static int getMarketMinStars() {
        long stars = FirebaseRemoteConfig.getInstance().getLong("android_goto_market_min_star_num");
        if (stars > 5) {
            return 5;
        } else if (stars <= 0) {
            return 1;
        }
        return (int) stars;
    }

    /**
     * Values up to 9999999999 (10 digits) are taken as seconds and multiplied by 1000; larger
     * values are returned as milliseconds. Values between 10000000000 and 999999999999 pass
     * unchanged here and in toSeconds.
     */
    public static long toMillis(long timestamp) {
        if (timestamp <= 9999999999L) {
            timestamp *= 1000;
        }
        return timestamp;
    }

    /**
     * Opens the given link with the Play Store app.
     *
     * @param context context
     * @param appId   link to open
     */
    public static void openUrlInStore(Context context, String appId) {
        // Does nothing for a null context or an empty link; the link is parsed as given and forced
        // to the Play Store package, so any launch failure is printed and ignored.
        if (context != null && !TextUtils.isEmpty(appId)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(appId));
                intent.setPackage("com.android.vending");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Falls back to 0 when the package lookup throws NameNotFoundException.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return 0;
    }

    /**
     * Falls back to "1.0" when the package lookup throws NameNotFoundException.
     */
    public static String getVersionName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return "1.0";
    }

    /**
     * Builds the instance on first use and keeps it in the static gson field for later calls.
     */
    public static Gson getGson() {
        if (gson == null) {
            synchronized (Gson.class) {
                gson = createGson();
            }
        }
        return gson;
    }

    /**
     * Formats with the app locale, so numbers follow the app's language rather than the device
     * default; formatString calls this.
     */
    public static String formatText(String format, Object... args) {
        return String.format(LocaleConfig.getAppLocale(), format, args);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Deletes the current profile, then every record and reminder, through the repository
     * singletons.
     */
    public static void clearUserData() {
        ProfileRepository profileRepository = ProfileRepository.INSTANCE;
        ProfileRepositoryKt.deleteCurrentProfile(profileRepository);

        RecordsRepository recordsRepository = RecordsRepository.INSTANCE;
        recordsRepository.deleteAll();

        RemindsRepository remindsRepository = RemindsRepository.INSTANCE;
        remindsRepository.deleteAll();

        // Cleared after the stores are emptied, so values cached from the deleted data are not
        // kept.
        MensesDataProvider.INSTANCE.clearCaches();
    }


    /** The privacy lock is on once a pattern has been stored. */
    public static boolean isPatternLockEnabled() {
        return !TextUtils.isEmpty(AppPrefs.getPrivacyHashCode());
    }

    public static boolean isNewUi() {
        return isNewGuideEnabled();
    }

    public static int orDefault(Integer value, int defValue) {
        return unboxIntOr(value, defValue);
    }

    public static String formatString(String format, Object... args) {
        return formatText(format, args);
    }

    /** A high rating goes on to the store listing. */
    public static void onHighRating(Context context) {
        rateApp(context);
    }

    /** A low rating goes on to the feedback mail. */
    public static void onLowRating(Context context) {
        SupportMail.sendSupportEmail(context);
    }
}
