/*
 * Keeps a process-wide weak handle to the most recently registered Activity and hands it out as a
 * Context, so holding it does not keep the activity alive; the holder is a lazily created
 * singleton using double-checked locking.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class ActivityContextHolder {
    static volatile ActivityContextHolder instance;

    public static ActivityContextHolder getInstance() {
        if(instance == null) {
            synchronized (ActivityContextHolder.class) {
                if(instance == null) {
                    instance = new ActivityContextHolder();
                }
            }
        }
        return instance;
    }

    private WeakReference<Activity> activityRef;
    private ActivityContextHolder(){
    }

    public Context getActivityContext() {
        // Returns null before the first setActivity call and once the activity has been garbage
        // collected, so callers must handle null.
        return this.activityRef == null ? null : this.activityRef.get();
    }

    public void setActivity(Activity o) {
        // Each call replaces the previous reference; passing null makes getActivityContext return
        // null.
        this.activityRef = new WeakReference<>(o);
    }
}
