/*
 * Responds to any broadcast it is registered for, without checking the intent's action, by asking
 * the shared alarm scheduler to resync its calendar service.
 */
package co.melrenex.pinkbird.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.alarm.AlarmScheduler;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmScheduler.INSTANCE.syncCalendarService(context);
    }
}
