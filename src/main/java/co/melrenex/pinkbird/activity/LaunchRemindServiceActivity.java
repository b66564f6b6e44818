/*
 * Short-lived screen that reschedules reminder alarms and then closes. It waits for the first
 * value from the reminder LiveData, schedules the alarms named in the launching intent plus the
 * upcoming ones, unregisters and finishes. A 500 ms timer also finishes the activity, including
 * when no data store exists.
 */
package co.melrenex.pinkbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import co.melrenex.pinkbird.local.model.UserRemind;

import java.util.ArrayList;
import java.util.List;

import app.alarm.AlarmScheduler;
import app.alarm.ReminderAlarmItems;
import app.period.sync.AppRepositories;

public class LaunchRemindServiceActivity extends AppCompatActivity {
    private void handleRemindIntent(Intent intent) {
        // Nothing is scheduled unless the intent and both singletons exist. Ids in the extra are
        // scheduled only when at least one is present; the upcoming window is scheduled
        // separately, whether or not ids were given.
        if ((intent != null) && (AlarmScheduler.INSTANCE != null) && (ReminderAlarmItems.INSTANCE != null)) {
            if (intent.hasExtra("alarm_item_Ids")) {
                ArrayList ids = intent.getStringArrayListExtra("alarm_item_Ids");
                if ((ids != null) && (ids.size() > 0)) {
                    AlarmScheduler.INSTANCE.scheduleAll(ReminderAlarmItems.INSTANCE.getAlarmItemsByIds(ids));
                }
            }

            List upcoming = ReminderAlarmItems.INSTANCE.getUpcomingAlarmItems();
            if ((upcoming != null) && (!upcoming.isEmpty())) {
                AlarmScheduler.INSTANCE.scheduleAlarmWindow(upcoming);
            }
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppRepositories.DataStore != null) {
            // observeForever is not tied to a lifecycle, so the observer removes itself after its
            // first call. LiveData delivers its current value immediately if it already holds one.
            AppRepositories.DataStore.getRemindData().observeForever(new Observer<List<UserRemind>>() {
                @Override
                public void onChanged(List<UserRemind> reminds) {
                    LaunchRemindServiceActivity.this.handleRemindIntent(LaunchRemindServiceActivity.this.getIntent());
                    AppRepositories.DataStore.getRemindData().removeObserver(this);
                    LaunchRemindServiceActivity.this.finish();
                }
            });
        }

        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                LaunchRemindServiceActivity.this.finish();
            }
        }, 500L);
    }
}
