/*
 * Builds Firebase events for the record-editing screen and for reminders, and sends them all
 * through AnalyticsLogger. Record sections are identified by bit-flag ids: 1, 2, 4, 8, 16, 128,
 * 256, 512 and 1024, plus 96 for the group holding weight (32) and temperature (64). Each method
 * maps those ids to fixed event names. Every record event carries a FromPage parameter saying
 * whether the screen was opened from the tab icon or the tab button, and the log and show paths
 * let a FromPage extra on the activity's intent replace it. Reminder events read each reminder's
 * enabled state from RemindsRepository.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import co.melrenex.pinkbird.activity.NotesEditActivity;
import co.melrenex.pinkbird.fragment.NotesEditFragment;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.local.model.UserRemind;
import co.melrenex.pinkbird.room.RemindsRepository;
import co.melrenex.pinkbird.view.model.BitEditItem;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import app.util.ActivityContextHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageTracker {

    /**
     * Adds one to the month and joins year, month and day with dashes, without zero padding. So
     * month 0 and day 7 become year-1-7.
     */
    public static String formatDate(CalendarDay date) {
        int year = date.getYear();
        int month = date.getMonth() + 1;
        int day = date.getDay();
        String resultDate = String.format("%1$d-%2$d-%3$d", year, month, day);
        return resultDate;
    }

    /**
     * Only the single-flag ids listed here get a log event. The ids 96 and 128, and any other
     * value, log nothing.
     */
    public static void logRecordEdit(Context context,int type,int  tabRecordsIcon){
        switch (type){
            case 1:
                logPageEvent(context,"Page_EditRecords_Bleeding_Log",tabRecordsIcon);
                break;
            case 2:
                logPageEvent(context,"Page_EditRecords_Mood_Log",tabRecordsIcon);
                break;
            case 4:
                logPageEvent(context,"Page_EditRecords_Symptoms_Log",tabRecordsIcon);
                break;
            case 8:
                logPageEvent(context,"Page_EditRecords_Sex_Log",tabRecordsIcon);
                break;
            case 16:
                logPageEvent(context,"Page_EditRecords_Medicine_Log",tabRecordsIcon);
                break;
            case 256:
                logPageEvent(context,"Page_EditRecords_Discharge_Log",tabRecordsIcon);
                break;
            case 512:
                logPageEvent(context,"Page_EditRecords_Exercises_Log",tabRecordsIcon);
                break;
            case 1024:
                logPageEvent(context,"Page_EditRecords_Others_Log",tabRecordsIcon);
                break;

        }
    }
    /**
     * FromPage is TabRecordsButton only when tabRecordsIcon is 0; any other value gives
     * TabRecordsIcon.
     */
    public static void logPageEvent(Context context ,String event, int tabRecordsIcon){
        Map<String, Object> params = new HashMap<>();
        if (tabRecordsIcon!=0){
            params.put("FromPage", "TabRecordsIcon");
        }else {
            params.put("FromPage", "TabRecordsButton");
        }
        // When the context is an Activity whose intent has a non-empty FromPage extra, that extra
        // replaces the tab value set above.
        if(context instanceof Activity) {

            Activity activity = (Activity) context;
            Intent intent = activity.getIntent();
            if (!TextUtils.isEmpty(intent.getStringExtra("FromPage"))) {
                params.put("FromPage", intent.getStringExtra("FromPage"));
            }
        }
        AnalyticsLogger.logEventWithParams(context, event,params);
    }
    /**
     * Sends one Show event for each listed section, but only when the context is a
     * NotesEditActivity. A null profile, or a null or empty list, logs nothing.
     */
    public static void logEditRecordsShow(Context context,List<NotesEditFragment.NotesItem> dataList,UserProfile profile,int  tabRecordsIcon){
        if(profile==null||dataList==null||dataList.size()==0)
            return;
        Map<String, Object> params =new HashMap<>();
        if (tabRecordsIcon!=0){
            params.put("FromPage", "TabRecordsIcon");
        }else {
            params.put("FromPage", "TabRecordsButton");
        }
        // The intent override here is reached only for NotesEditActivity, whereas logPageEvent
        // accepts any Activity.
        if(context instanceof NotesEditActivity) {
            Activity activity = (Activity) context;
            Intent intent = activity.getIntent();
            if (!TextUtils.isEmpty(intent.getStringExtra("FromPage"))) {
                params.put("FromPage", intent.getStringExtra("FromPage"));
            }
            for (NotesEditFragment.NotesItem item:dataList){
                switch (item.getId()){
                    case 1:
                        // The same params map is passed to every event; each call copies it into a
                        // new Bundle.
                        AnalyticsLogger.logEventWithParams(context,"Page_EditRecords_Bleeding_Show",params);
                        break;
                    case 2:
                        AnalyticsLogger.logEventWithParams(context,"Page_EditRecords_Mood_Show",params);
                        break;
                    case 4:
                        AnalyticsLogger.logEventWithParams(context,"Page_EditRecords_Symptoms_Show",params);
                        break;
                    case 8:
                        AnalyticsLogger.logEventWithParams(context,"Page_EditRecords_Sex_Show",params);
                        break;
                    case 16:
                        AnalyticsLogger.logEventWithParams(context,"Page_EditRecords_Medicine_Show",params);
                        break;
                    case 96:
                        // group item holding the weight (32) and temperature (64) entries
                        List data=item.getData();
                        if (data!=null){
                            for (Object child :data){
                                if (child instanceof NotesEditFragment.NotesItem){
                                    NotesEditFragment.NotesItem c=(NotesEditFragment.NotesItem)child;
                                    // Top-level sections are logged without any check. The weight
                                    // and temperature children also need their bit set in the
                                    // profile's edit visibility: with visibility 96 both are
                                    // logged, with 32 only weight is.
                                    if (c.getId()== 32 && (profile.getEditVisibility() & 32) != 0){
                                        AnalyticsLogger.logEventWithParams(context,"Page_EditRecords_Weight_Show",params);
                                    }else
                                    if (c.getId()==64 && (profile.getEditVisibility() & 64) != 0){
                                        AnalyticsLogger.logEventWithParams(context,"Page_EditRecords_Temperature_Show",params);
                                    }
                                }
                            }
                        }
                        break;
                    case 128:
                        AnalyticsLogger.logEventWithParams(context,"Page_EditRecords_Notes_Show",params);
                        break;
                    case 256:
                        AnalyticsLogger.logEventWithParams(context,"Page_EditRecords_Discharge_Show",params);
                        break;
                    case 512:
                        AnalyticsLogger.logEventWithParams(context,"Page_EditRecords_Exercises_Show",params);
                        break;
                    case 1024:
                        AnalyticsLogger.logEventWithParams(context,"Page_EditRecords_Others_Show",params);
                        break;
                }
            }
        }
    }
    /**
     * Checks reminder types 0 to 5 in turn, and each type logs at most one Open event.
     */
    public static void trackReminders()
    {
        trackReminderOpen(0);
        trackReminderOpen(1);
        trackReminderOpen(2);
        trackReminderOpen(3);
        trackReminderOpen(4);
        trackReminderOpen(5);
    }
    /**
     * Logs the Open event for one reminder type only when the repository exists and that reminder
     * exists with its enable flag set.
     */
    private static void trackReminderOpen(int type)
    {
        final RemindsRepository instance = RemindsRepository.INSTANCE;
        if(instance==null)
            return;
        String event = null;
        switch (type)
        {
            case 0:
                event = "Page_Reminders_PeriodStart_Open";
                break;
            case 1:
                event = "Page_Reminders_Periodend_Open";
                break;
            case 2:
                event = "Page_Reminders_FertileStart_Open";
                break;
            case 4:
                event = "Page_Reminders_FertileEnd_Open";
                break;
            case 3:
                event = "Page_Reminders_Ovalution_Open";
                break;
            case 5:
                event = "Page_Reminders_Pill_Open";
                break;
        }
        UserRemind userRemind = instance.get(type);
        // getEnable() is tested for null before unboxing, so a reminder with no stored flag counts
        // as off. The context comes from ActivityContextHolder; if it is null, logEventWithParams
        // drops the event without any error.
        if(!TextUtils.isEmpty(event)&&userRemind!=null&&userRemind.getEnable()!=null&&userRemind.getEnable())
        AnalyticsLogger.logEventSimple(ActivityContextHolder.getInstance().getActivityContext(),event);
    }
    /**
     * Logs a single Page_EditRecords_TotalLog event when at least one listed section holds data.
     * It searches the sections in order and stops at the first hit. A null record, or a null or
     * empty list, logs nothing.
     */
    public static void logTotalRecords(Context context, List<NotesEditFragment.NotesItem> dataList, UserRecord userRecord, int logPageTabRecordsIcon) {
        if (userRecord == null || dataList == null || dataList.isEmpty()) {
            return;
        }
        boolean hasData = false;
        List rootChilds;
        for (NotesEditFragment.NotesItem item : dataList) {
            if (item == null) {
                continue;
            }
            switch (item.getId()) {
                case 1:
                case 2:
                case 8:
                case 4:
                case 16:
                case 256:
                case 512:
                case 1024:
                    // For single-flag sections, data means at least one child BitEditItem is
                    // selected. The inner break only leaves the child loop.
                    rootChilds = item.getData();
                    if (rootChilds == null) {
                        break;
                    }
                    for (Object child : rootChilds) {
                        if (child instanceof BitEditItem) {
                            if (((BitEditItem) child).isSelected()) {
                                hasData = true;
                                break;
                            }
                        }
                    }
                    break;
                case 96:
                    // continue moves straight to the next section and skips the hasData check
                    // below, which this section has not set yet.
                    if (item.getData() == null) continue;
                    for (Object child : item.getData()) {
                        if (child instanceof NotesEditFragment.NotesItem) {
                            NotesEditFragment.NotesItem c = (NotesEditFragment.NotesItem) child;
                            if (c.getId() == 32) {
                                // Weight and temperature count as data only when the record holds
                                // a value above zero, so 0 means not entered.
                                if (userRecord.getWeight() > 0F) {
                                    hasData = true;
                                }
                            } else if (c.getId() == 64) {
                                if (userRecord.getTemp() > 0F) {
                                    hasData = true;
                                }
                            }
                        }
                    }
                    break;
                case 128:
                    // The notes section counts as data when the record's note is non-empty.
                    if (!TextUtils.isEmpty(userRecord.getNote())) {
                        hasData = true;
                    }
                    break;
            }
            // Ends the section loop as soon as any section has data, because one hit is enough for
            // the single event.
            if (hasData) {
                break;
            }
        }
        if (hasData) {
            Map<String, Object> params = new HashMap<>();
            // Unlike logPageEvent, FromPage here comes only from the tab flag; no intent extra is
            // read.
            if (logPageTabRecordsIcon != 0) {
                params.put("FromPage", "TabRecordsIcon");
            } else {
                params.put("FromPage", "TabRecordsButton");
            }
            AnalyticsLogger.logEventWithParams(context, "Page_EditRecords_TotalLog",params);
        }
    }
}
