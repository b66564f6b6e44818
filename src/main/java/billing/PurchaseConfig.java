/*
 * Setters that fill a ConfigSettings with the app's purchase details. debug, versionName,
 * packageName, appName and logEnabled are fields inherited from ConfigSettings. The context and
 * identity provider are held in this subclass, so they are in place only after their setters have
 * run.
 */
package billing;

import android.content.Context;

import co.melrenex.pinkbird.application.IdentityIdProvider;
import config.ConfigSettings;

/**
 * The app's purchase settings, filled by App before PurchaseAgent.init.
 */
public class PurchaseConfig extends ConfigSettings {

    private Context context;
    private IdentityIdProvider identityIdProvider;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setIdentityIdProvider(IdentityIdProvider identityIdProvider) {
        this.identityIdProvider = identityIdProvider;
    }
}
