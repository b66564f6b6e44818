/*
 * Sends analytics events to Firebase Analytics. logEventWithParam and logEventSimple wrap one
 * key-value pair, or no parameters, and pass them to logEventWithParams. That method turns the map
 * into a Bundle, adds the shared user-state fields and logs it. logEventBundle posts a ready
 * Bundle under the application instance and does not add those shared fields.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import co.melrenex.pinkbird.application.App;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.AppHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AnalyticsLogger {
    public static void logEventWithParam(Context context,String event,String key,Object value)
    {
        Map<String, Object> params = new HashMap<>();
        params.put(key,value);
        logEventWithParams(context,event,params);
    }
    public static void logEventSimple(Context context,String eventSimple)
    {
        logEventWithParams(context,eventSimple,null);
    }
    /**
     * Does nothing when the context is null or the event name is null or empty.
     */
    public static void logEventWithParams(Context context,String eventWithParams, Map<String, Object> params ) {
        if(context==null||TextUtils.isEmpty(eventWithParams))
            return;
        Bundle bundle = new Bundle();
        if (params!=null&&!params.isEmpty()){
            Set<Map.Entry<String, Object>> entrySet = params.entrySet();
            for (Map.Entry<String, Object> entry : entrySet){
                Object value = entry.getValue();
                // Integer, Long, Float and Double values keep their numeric type. Any other value,
                // including null, is stored through String.valueOf, so null becomes the text
                // "null".
                if(value instanceof Integer)
                    bundle.putInt(entry.getKey(),(Integer) value);
                else if(value instanceof  Long)
                    bundle.putLong(entry.getKey(),(long) value);
                else if(value instanceof Float)
                    bundle.putFloat(entry.getKey(),(Float) value);
                else if(value instanceof Double)
                    bundle.putDouble(entry.getKey(),(double) value);
                else
                    bundle.putString(entry.getKey(),String.valueOf(entry.getValue()));
            }
        }
        // These are put after the caller's entries, so a caller key named isNew, isLogin or
        // channel is overwritten. Both flags are stored as 1 or 0.
        bundle.putInt("isNew", App.isLockScreenShown?1:0);
        bundle.putInt("isLogin", AppHelper.hasProfile()?1:0);
        bundle.putString("channel", "googleplay");
        FirebaseAnalytics.getInstance(context).logEvent(eventWithParams,bundle);
    }
    public static void logEventBundle(String name,Bundle bundle)
    {
        FirebaseAnalytics.getInstance(App.instance).logEvent(name,bundle);
    }
}
