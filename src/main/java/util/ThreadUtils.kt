package util

import android.os.Looper

object ThreadUtils {
    /**
     * An assertion: checked where assertions are on (tests), skipped on devices.
     */
    fun assertNotMainThread() {
        // The message lambda runs only when the check fails.
        assert(Looper.myLooper() != Looper.getMainLooper()) { "Must not run on the main thread" }
    }
}
