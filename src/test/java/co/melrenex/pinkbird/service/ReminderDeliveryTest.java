/*
 * Tests how a stored remind reaches the user under Robolectric, starting each test from a period
 * begun five days ago and an enabled remind of type 0. One path runs the boot broadcast to
 * AlarmService, then to a scheduled alarm, then to LaunchRemindServiceActivity, which posts a
 * notification. A second grants calendar permission and expects the reminds in the calendar event
 * database with no alarm left. The others check the period-start remind's computed time and the
 * Firebase messaging service's notification and token handling. Setup and tests share state
 * through app-wide singletons, so setup's writes must land before each test body reads them.
 */
package co.melrenex.pinkbird.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;


import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import app.alarm.AlarmScheduler;
import app.alarm.ReminderAlarmItems;
import app.calendar.CalendarEventDao;
import app.calendar.CalendarEventManagerTest;
import app.period.sync.AppRepositories;
import app.period.sync.PeriodSyncManager;
import app.remind.RemindHelper;
import app.util.CalendarDateUtils;
import app.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.activity.LaunchRemindServiceActivity;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.ReminderActivityTest;
import co.melrenex.pinkbird.alarm.BootReceiver;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.local.model.UserRemind;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.RemindsRepository;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.zalsabex.android.calendar.CalendarEventDatabase;

@RunWith(RobolectricTestRunner.class)
public class ReminderDeliveryTest {
    /**
     * The Robolectric application, fetched again before every test and used for system services
     * and shadows.
     */
    private Application app;

    /** Saves run in place; a period began 5 days ago and the period-start remind is on, as the reminders screen leaves it. */
    @Before
    public void periodAndRemind() {
        app = RuntimeEnvironment.getApplication();
        // Runs before any repository write below, so those writes happen under the setting that
        // helper makes.
        new ReminderActivityTest().runSavesInPlace();
        // Five days before today, e.g. the 10th when today is the 15th.
        CalendarDay start = CalendarDateUtils.minusDays(CalendarDay.today(), 5);
        PeriodRecordPolicy.INSTANCE.markPeriod(start, PeriodRecordPolicy.INSTANCE.getOrCreateRecord(start));
        // An observer that does nothing keeps the reminds LiveData active, so it loads and follows
        // later changes during the tests; it is not removed here.
        AppRepositories.INSTANCE.getReminds().observeForever(reminds -> { });
        // Remind type 0 is the period-start remind; periodStartRemindFallsOnNextPeriodStart reads
        // it back as RemindsRepository.get(0).
        UserRemind remind = RemindHelper.INSTANCE.createRemind(0);
        remind.setEnable(true);
        RemindsRepository.INSTANCE.insertOrUpdate(remind);
        // Runs the work posted to the main thread by the writes above, such as LiveData dispatch,
        // before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J26: without calendar access a reboot sets an alarm for the next remind, and the alarm posts its notification. */
    @Test
    public void rebootSetsAlarmThatPostsNotification() {
        // No calendar permission has been granted yet, so the receiver is expected to fall back to
        // the alarm path and start AlarmService.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The intent the receiver started; if nothing was started the next line fails on null.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        // Robolectric records a started service without running it, so the service is built here
        // and handed the same intent to do its work on this thread.
        Robolectric.buildService(AlarmService.class, service).create().get().onHandleIntent(service);

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // The alarm's PendingIntent keeps the intent it will fire, which is checked for its target
        // instead of waiting for the trigger time.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LaunchRemindServiceActivity.class.getName(), fired.getComponent().getClassName());

        // setup runs create, start and resume, which is where the activity is expected to post the
        // reminder notification.
        Robolectric.buildActivity(LaunchRemindServiceActivity.class, fired).setup();
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        assertFalse(posted.isEmpty());
        assertEquals("reminder", posted.get(0).getChannelId());
        // The notification's tap action must open MainActivity.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    /** J26: once calendar access is given, a remind change moves the reminds into the system calendar and drops the pending alarm. */
    @Test
    public void calendarAccessMovesRemindsToCalendar() {
        // Subscribes the scheduler to remind changes so that the insert below reaches it.
        AlarmScheduler.INSTANCE.observeData();
        // With no calendar access yet, running the service with an empty intent must leave exactly
        // one alarm.
        Robolectric.buildService(AlarmService.class).create().get().onHandleIntent(new Intent());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        // Registers the test calendar provider under the calendar authority so that calendar
        // writes land in it.
        Robolectric.setupContentProvider(CalendarEventManagerTest.SystemCalendar.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Inserting a second remind, of type 5, is the remind change that sets off the move now
        // that permission is held.
        UserRemind pill = RemindHelper.INSTANCE.createRemind(5);
        pill.setEnable(true);
        RemindsRepository.INSTANCE.insertOrUpdate(pill);
        shadowOf(Looper.getMainLooper()).idle();

        CalendarEventDao events = CalendarEventDatabase.getInstance(app).calendarEventDao();
        // Twenty seconds in nanoseconds (20_000_000_000 ns); the loop polls until event ids appear
        // or the time runs out, and Thread.yield gives other threads a turn while it waits.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (events.getCalendarEventIds().isEmpty() && System.nanoTime() < deadline) {
            Thread.yield();
        }
        assertFalse(events.getCalendarEventIds().isEmpty());
        // Moving the reminds into the calendar must cancel the alarm set above.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    /** The period-start remind falls on the next predicted period start at its own time, not daily from today. */
    @Test
    public void periodStartRemindFallsOnNextPeriodStart() {
        // Remind 0 must yield exactly one alarm item, not a daily series from today.
        List<ReminderAlarmItems.AlarmItem> items = ReminderAlarmItems.AlarmItem.FACTORY.createFromRemind(RemindsRepository.INSTANCE.get(0));
        Calendar next = PeriodSyncManager.INSTANCE.getPeriodStartCalendar();
        // Only hour and minute are set, so the seconds and milliseconds already on the calendar
        // must match the item's for the next asserts to hold.
        next.set(Calendar.HOUR_OF_DAY, 8);
        next.set(Calendar.MINUTE, 0);

        assertEquals(1, items.size());
        assertEquals(0, items.get(0).getUid());
        assertEquals(next.getTimeInMillis(), items.get(0).getTimeMillis());
        // The period began five days ago, so the next predicted start must lie in the future.
        assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
    }

    /** J27: a push message becomes a notification, and a new push token is written to the profile. */
    @Test
    public void pushMessageNotifiesAndTokenReachesProfile() {
        // A profile must exist before onNewToken, which writes the token into it.
        ProfileRepository.INSTANCE.insert(new UserProfile());
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        // The title and body travel under the notification keys that RemoteMessage reads.
        data.putString("gcm.n.title", "Cycle news");
        data.putString("gcm.n.body", "Your period may start soon");
        service.onMessageReceived(new RemoteMessage(data));
        service.onNewToken("token-1");

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is expected to post under notification id 1.
        Notification notification = shadowOf(notificationManager).getNotification(1);
        assertEquals("Cycle news", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your period may start soon", shadowOf(notification).getContentText().toString());
        assertEquals("token-1", ProfileRepository.INSTANCE.get().getToken());
    }
}
