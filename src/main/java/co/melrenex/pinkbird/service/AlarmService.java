/*
 * Reschedules reminder alarms on the IntentService worker thread. It first schedules any items the
 * intent names by id, then schedules the window of upcoming items.
 */
package co.melrenex.pinkbird.service;

import android.app.IntentService;
import android.content.Intent;

import app.alarm.AlarmScheduler;
import app.alarm.ReminderAlarmItems;

import java.util.ArrayList;
import java.util.List;

public class AlarmService extends IntentService {
	
	public AlarmService() {
		this("AlarmService");
	}
	
	public AlarmService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent, or a missing or empty id list, skips only the id step; the upcoming
		// window is still scheduled.
		if (intent != null && intent.hasExtra("alarm_item_Ids")) {
			ArrayList<String> itemIds = intent.getStringArrayListExtra("alarm_item_Ids");
			if (itemIds != null && itemIds.size() > 0) {
				AlarmScheduler.INSTANCE.scheduleAll(ReminderAlarmItems.INSTANCE.getAlarmItemsByIds(itemIds));
			}
		}
		List<ReminderAlarmItems.AlarmItem> upcomingItems = ReminderAlarmItems.INSTANCE.getUpcomingAlarmItems();
		if (upcomingItems != null && !upcomingItems.isEmpty()) {
			AlarmScheduler.INSTANCE.scheduleAlarmWindow(upcomingItems);
		}
	}

}
