/*
 * Writes ad debug messages through Timber at debug level, tagged AdLogger.
 */
package adsdk.base.shared.core.log;

import timber.log.Timber;

public final class AdLogger {
    private AdLogger() {
    }

    public static void log(String message) {
        Timber.tag("AdLogger").d(message);
    }
}
