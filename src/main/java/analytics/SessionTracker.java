/*
 * Sets up app-level analytics and sends the home-screen status event. init must be given the App
 * instance and runs three steps in order: it sets the store name, registers an activity lifecycle
 * listener on the application, then asks PushTokenManager to fetch a token. trackTodayStatus keeps
 * the last cycle phase in a static field and logs it as a readable label through AnalyticsLogger.
 */
package analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import co.melrenex.pinkbird.application.App;

import app.util.PushTokenManager;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 会话跟踪器
 *  系统 应用级事件
 *
 */
public class SessionTracker {

    /**
     * Holds the last phase passed to trackTodayStatus. It is static, so the whole process shares
     * one value.
     */
    private static int cyclePhase;
    private static String store;
    public static void init(App application) {
        initPlatform();
        registerLifecycle(application);
        PushTokenManager.fetchToken();
    }

    /**
     * Phases 1 and 3 both map to Period, 6 to Fertility, 7 to OvulationDay, 5 to Safety1 and 2 to
     * Safety2. Phase 4, and any other value including 0, logs Empty.
     */
    public static void trackTodayStatus(Context context,int cyclePhase) {
        SessionTracker.cyclePhase = cyclePhase;
        String status ;
        switch (cyclePhase) {
            case 1:
            case 3:
                status = "Period";
                break;
            case 6:
                status = "Fertility";
                break;
            case 7:
                status = "OvulationDay";
                break;
            case 5:
                status = "Safety1";
                break;
            case 2:
                status = "Safety2";
                break;
            default:
                status = "Empty";
                break;

        }
        Map<String, Object> params = new HashMap<>();
        params.put("TodayStatus", status);
        AnalyticsLogger.logEventWithParams(context, "Page_TabHome_Show", params);
    }

    public static void initPlatform() {

        store="google play";

    }




    public static void registerLifecycle(App application) {
        // One anonymous listener receives the lifecycle callbacks of every activity for as long as
        // the application runs.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
