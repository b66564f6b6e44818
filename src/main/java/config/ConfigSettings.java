package config;

import androidx.annotation.NonNull;

import app.common.UserIdProvider;

/**
 * Settings PurchaseAgent.init reads; an app hands in its own subclass with the values set.
 */
public abstract class ConfigSettings {

    /**
     * Defaults that a subclass overrides by assigning them. The getters return them as set.
     */
    protected String appName = "";
    protected String packageName = "";
    protected String versionName = "";
    protected boolean logEnabled;
    protected boolean debug;

    /**
     * Subtracted from the current time by PurchaseAgent.getElapsedTime; 0 keeps it the wall clock
     * that entitlement expiry dates are compared with.
     */
    public long getStartTimeMillis() {
        return 0L;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Null leaves PurchaseAgent on the per-install id of ContextUserIdProvider.
     */
    public UserIdProvider getUserIdProvider() {
        return null;
    }

    /**
     * Purchases already owned are checked with the server once they are known.
     */
    public boolean isAutoRestore() {
        return true;
    }

    /**
     * The product list is asked for under the app's name.
     */
    public String getAppId() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints every field, for logging the settings in use.
        return "ConfigSettings(appName=" + appName + ", packageName=" + packageName
                + ", versionName=" + versionName + ", logEnabled=" + logEnabled
                + ", debug=" + debug + ")";
    }
}
