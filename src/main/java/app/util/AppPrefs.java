/*
 * Keeps app settings in one private SharedPreferences file, opened once through a lazily created
 * singleton. Every named accessor goes through a typed helper (getString, getBoolean, getInt,
 * getLong and the matching put methods), so each has one place for its default. Writes use apply,
 * which updates the in-memory values at once and saves to disk in the background. Many accessors
 * are aliases for the same key, so a value written through one is read back through the others.
 * App.context must be set before the first call.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import co.melrenex.pinkbird.application.App;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalsabex.android.userguide.view.GuideLessonLayout;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Used for store app' pref settings
 */

public class AppPrefs {
    /**
     * Null until the first getInstance call; after that every call returns this same object.
     */
    private static AppPrefs instance;
    private SharedPreferences prefs = null;

    /**
     * Reads App.context here, so a call made before that context exists throws
     * NullPointerException.
     */
    private AppPrefs() {
        prefs = App.context.getSharedPreferences("pk_bird_share_pref", Context.MODE_PRIVATE);


    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops a second
     * instance when two threads pass the outer check together.
     */
    private static AppPrefs getInstance() {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs();
                }
            }
        }
        return instance;
    }

    public static boolean isRecentLaunch() {
        // If no launch time was saved, getLong returns -1, the difference far exceeds a day, and
        // the result is false. Example: saved at T and checked at T plus 23 hours gives 82,800,000
        // ms, under 86,400,000, so true.
        return System.currentTimeMillis() - getFirstLaunchTime() < TimeUnit.DAYS.toMillis(1);
    }

    public static boolean isNewUserOfVersion() {
        // A missing key reads as an empty string, so this is true only after setNewUserVersion
        // stored the same literal.
        return TextUtils.equals(getString("key_new_user_of_version"), "1.22.0");
    }

    public static boolean isTouchIdEnabled() {
        return getBoolean("key_privacy_use_touch_id");
    }

    public static boolean isCalendarAlertShown() {
        return getBoolean("key_has_show_calendar_permission_dialog");
    }

    public static boolean isLoggedInOnOtherDevice() {
        return getBoolean("key_need_relogin");
    }

    public static boolean isMigrated() {
        return getBoolean("key_has_upgrade_v2");
    }

    public static void putString(String key, String value) {
        getInstance().prefs.edit().putString(key, value).apply();
    }

    public static void markCalendarAlertShown() {
        putBoolean("key_has_show_calendar_permission_dialog", true);
    }

    public static void setNewUserVersion() {
        putString("key_new_user_of_version", "1.22.0");
    }

    public static void incrementPermanentlyDenyCalendarTimes() {
        // Starts from the default of 0, so the first call stores 1 and the next stores 2.
        putInt("key_permanently_deny_calendar_times", getPermissionDenyCount() + 1);
    }

    public static void setUserAccessToken(String token) {
        putString("key_access_token", token);
    }

    public static void setLanguageTag(String lang) {
        putString("key_app_lang", lang);
    }

    public static void setFirstLaunchTime(long time) {
        putLong("key_app_launch_time", time);
    }

    public static void setAwsToken(String id) {
        putString("key_aws_token", id);
    }

    public static void setFirebaseInstanceId(String id) {
        putString("key_firebase_instance_id", id);
    }

    public static void setPushToken(String token) {
        putString("key_firebase_token", token);
    }

    public static void setHasPeriodData(boolean value) {
        putBoolean("key_has_record_data", value);
    }

    public static void setMigrated() {
        putBoolean("key_has_upgrade_v2", true);
    }

    public static void setUserIdentityId(String id) {
        putString("key_identity_id", id);
    }

    public static void setPrivacyUseTouchId(boolean value) {
        putBoolean("key_privacy_use_touch_id", value);
    }

    public static void setLastRate3StarOpenCount(int count) {
        putInt("key_last_rate_3_star_open_count", count);
    }

    public static void saveRateStars(int star) {
        putInt("num_rate_star", star);
    }

    public static void setLoginAccount(String account) {
        putString("key_login_account", account);
    }

    public static void setLoginType(int type) {
        putInt("key_login_type", type);
    }

    public static void setNeedRelogin(boolean value) {
        putBoolean("key_need_relogin", value);
    }

    public static String getAccessToken() {
        return getString("key_access_token");
    }

    public static void setLaunchCount(int value) {
        putInt("key_open_count", value);
    }

    public static String getLanguageTag() {
        return getString("key_app_lang");
    }

    public static long getFirstLaunchTime() {
        return getLong("key_app_launch_time");
    }

    public static String getAwsToken() {
        return getString("key_aws_token");
    }

    /**
     * A key that was never stored reads as false, so the is... checks built on this are false on a
     * fresh install.
     */
    public static boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    public static boolean getBooleanOrDefault(String key, boolean defValue) {
        return getInstance().prefs.getBoolean(key, defValue);
    }

    public static String getFirebaseInstanceId() {
        return getString("key_firebase_instance_id");
    }

    public static String getFirebaseToken() {
        return getString("key_firebase_token");
    }

    public static String getIdentityId() {
        return getString("key_identity_id");
    }

    /**
     * This overload returns -1 for a missing key; the named getters use the other overload with
     * their own defaults, mostly 0.
     */
    public static int getInt(String key) {
        return getInstance().prefs.getInt(key, -1);
    }

    public static int getInt(String key, int defValue) {
        return getInstance().prefs.getInt(key, defValue);
    }

    public static int getLastRate3StarOpenCount() {
        return getInt("key_last_rate_3_star_open_count", 0);
    }

    public static int getRateStar() {
        // Returns 5 when no rating was saved.
        return getInt("num_rate_star", 5);
    }

    public static String getLoginAccount() {
        return getString("key_login_account");
    }

    public static int getLoginType() {
        return getInt("key_login_type", 0);
    }

    /**
     * Returns -1 for a missing key; getFirstLaunchTime and getRateTime pass this through
     * unchanged.
     */
    public static long getLong(String key) {
        return getInstance().prefs.getLong(key, -1);
    }

    public static int getLaunchCount() {
        return getInt("key_open_count", 0);
    }

    public static int getPermissionDenyCount() {
        return getInt("key_permanently_deny_calendar_times", 0);
    }

    public static String getPrivacyHashCode() {
        return getString("key_privacy_hash_code");
    }

    /**
     * Checked in order and short-circuited: the guide finished state, then the feature switch,
     * then the stored flag. The flag defaults to false, so the guide stays hidden until
     * setShouldShowNewUserGuide(true).
     */
    public static boolean canShowGuide() {
        return !GuideLessonLayout.isGuideFinished(App.context) && AppHelper.isNewGuideEnabled() && shouldShowNewUserGuide();
    }

    public static void setShouldShowNewUserGuide(boolean value) {
        putBoolean("key_should_show_new_user_guide", value);
    }

    public static boolean shouldShowNewUserGuide() {
        return getBoolean("key_should_show_new_user_guide");
    }

    public static String getString(String key) {
        // Missing keys read as an empty string, so callers test for emptiness rather than for
        // null.
        return getInstance().prefs.getString(key, "");
    }

    public static void putBoolean(String key, boolean data) {
        getInstance().prefs.edit().putBoolean(key, data).apply();
    }

    public static void putInt(String key, int value) {
        getInstance().prefs.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getInstance().prefs.edit().putLong(key, value).apply();
    }

    public static void setPrivacyHashCode(String hashCode) {
        putString("key_privacy_hash_code", hashCode);
    }

    public static HashMap<String, Integer> getEditItemsOrder() {
        // Reads the JSON that saveTagMap writes under the same key.
        String json = getString("key_edit_items_order");
        // Created before parsing, so a missing key or a parse failure returns this empty map.
        HashMap<String, Integer> editItemsOrder = new HashMap<>();
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            try {
                editItemsOrder = gson.fromJson(json, new TypeToken<HashMap<String, Integer>>() {
                }.getType());
            } catch (Exception e) {
                // A malformed value is only printed; the caller gets the empty map instead of an
                // exception.
                e.printStackTrace();
            }
        }
        return editItemsOrder;
    }

    public static void saveTagMap(HashMap<String, Integer> editItemsOrder){
        String json = new Gson().toJson(editItemsOrder);
        putString("key_edit_items_order", json);
    }

    /**
     * getToken and getAccessKey read the same key as getAccessToken, and setToken writes it.
     */
    public static String getToken() {
        return getAccessToken();
    }

    public static void setToken(String token) {
        setUserAccessToken(token);
    }

    public static String getAccessKey() {
        return getAccessToken();
    }

    public static String getDeviceToken() {
        // getDeviceToken and getUserName both return the stored identity id.
        return getIdentityId();
    }

    public static String getUserName() {
        return getIdentityId();
    }

    public static String getPushToken() {
        return getFirebaseToken();
    }

    public static void setHasCycleData(boolean value) {
        setHasPeriodData(value);
    }

    public static String getAccount() {
        return getLoginAccount();
    }

    public static String getAccountName() {
        return getLoginAccount();
    }

    public static void setAccountName(String account) {
        setLoginAccount(account);
    }

    public static int getAccountType() {
        return getLoginType();
    }

    public static void setAccountType(int type) {
        setLoginType(type);
    }

    /**
     * Reads the same key as getLoginType, so it returns the login type and not a separate value.
     */
    public static int getUserId() {
        return getLoginType();
    }

    /**
     * Each login-text, login-id and user-key accessor reads or writes the login account key.
     */
    public static String getLoginInputText() {
        return getLoginAccount();
    }

    public static void setLoginInputText(String text) {
        setLoginAccount(text);
    }

    public static String getLoginId() {
        return getLoginInputText();
    }

    public static String getUserKey() {
        return getLoginInputText();
    }

    public static void setActivated(boolean value) {
        putBoolean("key_activated", value);
    }

    public static void setLoggedIn(boolean value) {
        putBoolean("key_logged_in", value);
    }

    public static void setSessionInfo(String info) {
        putString("key_session_info", info);
    }

    public static void setUploadedPushToken(String token) {
        putString("key_uploaded_push_token", token);
    }

    /**
     * Reads false until setNewInstall(true) writes the same key.
     */
    public static boolean isFirstRun() {
        return getBoolean("key_new_install");
    }

    public static void setNewInstall(boolean value) {
        putBoolean("key_new_install", value);
    }

    /**
     * Clears only the launch count; the saved first launch time is left as it is.
     */
    public static void resetFirstLaunch() {
        setLaunchCount(0);
    }

    public static boolean hasRated() {
        // Reads the "rated" key, which nothing in this class writes, so here it stays false until
        // set elsewhere.
        return getBoolean("rated");
    }

    public static boolean isRateBlocked() {
        return getBoolean("key_rate_blocked");
    }

    public static int getRateShown() {
        return getInt("key_rate_shown", 0);
    }

    public static void setRateShown(int count) {
        putInt("key_rate_shown", count);
    }

    /**
     * Another name for getRateShown; both read the same counter, with a default of 0.
     */
    public static int getRatePromptCount() {
        return getRateShown();
    }

    /**
     * Returns the launch count saved by setLastRate3StarOpenCount, or 0 if none was saved.
     */
    public static int getLastRatePromptLaunch() {
        return getLastRate3StarOpenCount();
    }

    public static long getRateTime() {
        return getLong("key_rate_time");
    }

    public static void saveRateTime(long time) {
        putLong("key_rate_time", time);
    }

    public static int getStepLevel() {
        // Returns 0 when no step level was stored.
        return getInt("key_step_level", 0);
    }

    public static boolean isFreeAdEnabled() {
        return getBoolean("key_free_ad");
    }

    public static void setLastExitTime(long time) {
        putLong("key_last_exit_time", time);
    }
}
