/*
 * Tracks the one activity that is currently resumed, so callers can ask which screen is in front.
 * It must be registered as the application's lifecycle callbacks to receive these events.
 */
package adhost

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Remembers the resumed activity, the one a full screen ad shows over.
 */
class AdHostActivityManager : Application.ActivityLifecycleCallbacks {

    /**
     * A weak reference, so tracking an activity does not keep it from being garbage-collected.
     */
    private var resumed: WeakReference<Activity>? = null

    /**
     * An activity that is finishing counts as absent.
     */
    fun currentActivity(): Activity? = resumed?.get()?.takeUnless { it.isFinishing }

    override fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // The identity check stops a pause of some other activity from clearing the one recorded.
        if (resumed?.get() === activity) {
            resumed = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
