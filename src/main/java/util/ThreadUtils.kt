package util

import android.os.Looper

object ThreadUtils {
    fun assertNotMainThread() {
        check(Looper.myLooper() != Looper.getMainLooper()) { "Must not run on the main thread" }
    }
}
