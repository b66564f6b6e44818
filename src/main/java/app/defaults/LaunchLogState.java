/*
 * Holds the state of a quick daily-log screen: the date being viewed, a state code in stateLive,
 * and the pending masks for every date visited. State code 3 lists moods and any other code lists
 * symptoms. The constructor loads today, nextDay and previousDay move the date and reload through
 * shiftDate and loadRecord, and onBitClicked records each edit in valuesByDate. Nothing is stored
 * until save, which writes each visited date's mask into its record and then applies any period
 * start or end marked through markPeriod to today's record. Change flags set along the way drive
 * the analytics events and the result of save.
 */
package app.defaults;

import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.MutableLiveData;

import co.melrenex.pinkbird.activity.MoodsEditActivity;
import co.melrenex.pinkbird.activity.SymptomsEditActivity;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.bean.PeriodData;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.view.model.BitEditItem;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import app.period.PeriodCalculator;
import app.period.sync.AppRepositories;
import app.period.sync.PeriodSyncManager;

import analytics.AnalyticsLogger;
import app.util.AppHelper;
import app.util.BitMaskUtils;
import app.util.CalendarDateUtils;
import app.util.PeriodRecordPolicy;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchLogState {
    /**
     * Items for the current date, either the mood list or the first eight symptom items, with
     * selections applied from the pending or stored mask.
     */
    private final MutableLiveData<List<BitEditItem>> bitItems = new MutableLiveData<>();
    private final ObservableField<String> dateText = new ObservableField<>();
    private Calendar currentDate;
    /**
     * Codes 0 to 5 come from updatePeriodState, markPeriod and shiftDate. Code 3 lists moods and
     * every other code lists symptoms. markPeriod acts only on 1 (moving it to 2) and 5 (moving it
     * to 0), and any date other than today is forced to 4.
     */
    private final MutableLiveData<Integer> stateLive = new MutableLiveData<>();
    /**
     * Holds 0, -1 or -2, which getDateLabel turns into the Date value of the analytics events.
     */
    private final ObservableInt moodSelection = new ObservableInt();
    /**
     * Keyed by the current date's milliseconds. Each date loaded gets an entry, and save writes
     * every entry.
     */
    private Map<Long, UserRecord> recordsByDate = new HashMap<>();
    /**
     * Copied from stateLive once in the constructor and read only by getScene, so the scene stays
     * that of the opening state while the date moves.
     */
    private int mode = 3;
    private Calendar todayDate;
    /**
     * The state code each date was loaded with; save uses it to decide whether that date's mask is
     * a mood mask or a symptom mask.
     */
    private LongSparseArray<Integer> typesByDate = new LongSparseArray<>();
    /**
     * Latest mask for each date. loadRecord treats -1 as absent and fills the entry from the
     * record, and onBitClicked overwrites it after every tap.
     */
    private LongSparseArray<Integer> valuesByDate = new LongSparseArray<>();
    /**
     * These flags are set by taps and by markPeriod and are never cleared in this class, so one
     * change anywhere in the session marks the whole save as logged.
     */
    private boolean moodChanged = false;
    private boolean symptomChanged = false;
    private boolean periodStarted = false;
    private boolean periodEnded = false;
    /**
     * Day differences from the current date to the period start, the period end and the next
     * period start, as returned by CalendarDateUtils. They are set only when period data exists.
     */
    private int periodStartDiff;
    private int periodEndDiff;
    private int nextPeriodDiff;

    public LaunchLogState() {
        // A single millisecond reading feeds both calendars, so the exact equality test in
        // shiftDate finds today again after equal moves forward and back.
        long currentTimeMillis = System.currentTimeMillis();
        this.currentDate = Calendar.getInstance();
        this.todayDate = Calendar.getInstance();
        this.currentDate.setTimeInMillis(currentTimeMillis);
        this.todayDate.setTimeInMillis(currentTimeMillis);
        CalendarDay day = CalendarDay.from(this.currentDate);
        this.dateText.set(CalendarDateUtils.formatIsoDate(this.currentDate));
        UserRecord record = PeriodRecordPolicy.INSTANCE.getOrCreateRecord(day);
        // The period state is computed before mode is copied from stateLive, and before
        // loadRecord, which reads stateLive to choose between moods and symptoms.
        refreshPeriodState(record);
        this.mode = this.stateLive.getValue() != null ? this.stateLive.getValue().intValue() : 3;
        loadRecord(record);
        this.moodSelection.set(0);
    }

    /**
     * Moves the date by offset milliseconds and loads that day's record, reusing any pending mask
     * for it. Does nothing if currentDate is null.
     */
    private void shiftDate(long offset) {
        if (this.currentDate == null) {
            return;
        }
        this.currentDate.setTimeInMillis(this.currentDate.getTimeInMillis() + offset);
        this.dateText.set(CalendarDateUtils.formatIsoDate(this.currentDate));
        CalendarDay day = CalendarDay.from(this.currentDate);
        UserRecord record = PeriodRecordPolicy.INSTANCE.getOrCreateRecord(day);
        // Any date but today gets state 4, so it always lists symptoms. A difference to today of
        // -2 or less sets the label to -2, a difference of -1 sets -1, and any other difference
        // leaves the label unchanged.
        if (this.currentDate.getTimeInMillis() != this.todayDate.getTimeInMillis()) {
            this.stateLive.setValue(4);
            if (CalendarDateUtils.daysBetweenCalendars(this.currentDate, this.todayDate) <= -2) {
                this.moodSelection.set(-2);
            } else if (CalendarDateUtils.daysBetweenCalendars(this.currentDate, this.todayDate) <= -1) {
                this.moodSelection.set(-1);
            }
        } else {
            // Only today recomputes the period state from the calculator, and coming back to today
            // resets the label to 0.
            refreshPeriodState(record);
            this.moodSelection.set(0);
        }
        loadRecord(record);
    }

    /**
     * Maps label values 0, -1 and -2 to names; any other value falls back to Today.
     */
    private String getDateLabel() {
        if (this.moodSelection.get() == 0) {
            return "Today";
        }
        if (this.moodSelection.get() == -1) {
            return "Yesterday";
        }
        if (this.moodSelection.get() == -2) {
            return "BeforeYesterday";
        }
        return "Today";
    }

    /**
     * The event name appends the scene; for example, Scene2 gives Page_LaunchLog_Save_InScene2.
     * The Log value reports symptoms in Scenes 1 and 4 and moods in Scene 3. In Scene 2 and any
     * other scene it reports Symptoms, PeriodEnd, Both or None.
     */
    private void trackSaveInScene() {
        String scene = getScene();
        String eventName = "Page_LaunchLog_Save_In" + scene;
        String symptom;
        if (TextUtils.equals(scene, "Scene1")) {
            if (this.symptomChanged) {
                symptom = "Symptoms";
            } else {
                symptom = "None";
            }
        } else if (TextUtils.equals(scene, "Scene2")) {
            if (this.symptomChanged && this.periodEnded) {
                symptom = "Both";
            } else if (this.symptomChanged) {
                symptom = "Symptoms";
            } else if (this.periodEnded) {
                symptom = "PeriodEnd";
            } else {
                symptom = "None";
            }
        } else if (TextUtils.equals(scene, "Scene3")) {
            if (this.moodChanged) {
                symptom = "Moods";
            } else {
                symptom = "None";
            }
        } else if (TextUtils.equals(scene, "Scene4")) {
            if (this.symptomChanged) {
                symptom = "Symptoms";
            } else {
                symptom = "None";
            }
        } else if (this.symptomChanged && this.periodEnded) {
            symptom = "Both";
        } else if (this.symptomChanged) {
            symptom = "Symptoms";
        } else if (this.periodEnded) {
            symptom = "PeriodEnd";
        } else {
            symptom = "None";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("Log", symptom);
        params.put("Date", getDateLabel());
        AnalyticsLogger.logEventWithParams(App.context, eventName, params);
    }

    /**
     * Reports Logged when any change flag is set, including a period start or end, and None
     * otherwise.
     */
    private void trackSaveClick() {
        Map<String, Object> params = new HashMap<>();
        params.put("Log", (this.moodChanged || this.symptomChanged || this.periodStarted || this.periodEnded) ? "Logged" : "None");
        params.put("Date", getDateLabel());
        AnalyticsLogger.logEventWithParams(App.context, "Page_LaunchLog_Click_Save", params);
    }

    // Clears the state of the following days until a day without a state is reached.
    private void fillPeriodDays(Calendar calendar) {
        // Field 5 is Calendar.DATE, so each step moves the passed calendar one day forward. The
        // calendar is mutated, which is why the caller passes a clone.
        calendar.add(5, 1);
        UserRecord recordForDay = PeriodSyncManager.INSTANCE.getRecordForDay(CalendarDay.from(calendar));
        // Stops at the first day that has no record or a compact state of 0, where null counts as
        // 0. Each cleared day is saved and its state is pushed to PeriodSyncManager.
        for (UserRecord dayRecord = recordForDay; dayRecord != null && AppHelper.unboxIntOr(dayRecord.getCompactState(), 0) != 0; dayRecord = PeriodSyncManager.INSTANCE.getRecordForDay(CalendarDay.from(calendar))) {
            dayRecord.setState(0);
            CalendarDay day = CalendarDay.from(calendar);
            PeriodSyncManager.INSTANCE.saveRecord(day, dayRecord);
            PeriodSyncManager.INSTANCE.updateRecordState(day, AppHelper.unboxIntOr(dayRecord.getCompactState(), 0));
            calendar.add(5, 1);
        }
    }

    /**
     * Works on today's record whatever date is being viewed. A marked end takes precedence over a
     * marked start: the record gets state 13, later days are cleared by fillPeriodDays, and the
     * record is saved once more afterwards. A marked start writes state 11. periodChanged is
     * posted whenever the record exists, even when neither flag is set.
     */
    private void applyPeriodFlags() {
        UserRecord record = PeriodRecordPolicy.INSTANCE.getOrCreateRecord(CalendarDay.from(this.todayDate));
        if (record != null) {
            if (this.periodEnded) {
                record.setState(13);
                CalendarDay day = CalendarDay.from(this.todayDate);
                PeriodSyncManager.INSTANCE.saveRecord(day, record);
                PeriodSyncManager.INSTANCE.updateRecordState(day, AppHelper.unboxIntOr(record.getCompactState(), 0));
                fillPeriodDays((Calendar) this.todayDate.clone());
                PeriodSyncManager.INSTANCE.saveRecord(day, record);
            } else if (this.periodStarted) {
                record.setState(11);
                CalendarDay day = CalendarDay.from(this.todayDate);
                PeriodSyncManager.INSTANCE.saveRecord(day, record);
                PeriodSyncManager.INSTANCE.updateRecordState(day, AppHelper.unboxIntOr(record.getCompactState(), 0));
            }
            AppRepositories.INSTANCE.getPeriodChanged().postValue(Boolean.TRUE);
        }
    }

    // A value already edited for the day takes precedence over the stored record.
    private void loadRecord(UserRecord userRecord) {
        List<BitEditItem> applySelection;
        long timeInMillis = this.currentDate.getTimeInMillis();
        // When there is no state yet the code reads as -1, which lists symptoms.
        int type = AppHelper.unboxIntOr(this.stateLive.getValue(), -1);
        if (type == 3) {
            int moodMask;
            // -1 marks an absent entry. A null record or a missing stored mood gives 0, and the
            // value is cached so that save writes it back.
            if (this.valuesByDate.get(timeInMillis, -1).intValue() != -1) {
                moodMask = this.valuesByDate.get(timeInMillis, -1).intValue();
            } else {
                moodMask = (userRecord == null || userRecord.getMood() == null) ? 0 : userRecord.getMood().intValue();
                this.valuesByDate.put(timeInMillis, moodMask);
            }
            applySelection = BitMaskUtils.Companion.applySelection(moodMask, MoodsEditActivity.Companion.getBitItems());
            this.bitItems.setValue(applySelection);
        } else {
            int mask;
            if (this.valuesByDate.get(timeInMillis, -1).intValue() != -1) {
                mask = this.valuesByDate.get(timeInMillis, -1).intValue();
            } else {
                mask = (userRecord == null || userRecord.getSymptom() == null) ? 0 : userRecord.getSymptom().intValue();
                this.valuesByDate.put(timeInMillis, mask);
            }
            // Only the first eight symptom items are offered, so the full symptom list must hold
            // at least eight items for subList to succeed.
            applySelection = BitMaskUtils.Companion.applySelection(mask, SymptomsEditActivity.Companion.getBitItems().subList(0, 8));
            this.bitItems.setValue(applySelection);
        }
        // The record and the state code are remembered per date for save, and a later visit to the
        // same date overwrites both.
        this.recordsByDate.put(timeInMillis, userRecord);
        this.typesByDate.put(timeInMillis, type);
    }

    /**
     * Moods have no exclusive item. Setting the same list again notifies observers of the flipped
     * flag. The analytics event is logged even when no list is loaded.
     */
    private void onMoodClicked(BitEditItem bitEditItem) {
        List<BitEditItem> list = this.bitItems.getValue();
        if (list != null) {
            bitEditItem.setSelected(!bitEditItem.isSelected());
            this.bitItems.setValue(list);
        }
        AnalyticsLogger.logEventWithParam(App.context, "Page_LaunchLog_Click_Mood", "Scene", getScene());
    }

    /**
     * Chooses the state code from the record's compact state and the day differences. For example,
     * compact state 13 with periodEndDiff not 0 gives 4 when nextPeriodDiff is -10 and 3 when it
     * is -20. With -3 the code is left unchanged.
     */
    private void updatePeriodState(UserRecord userRecord, PeriodData periodData) {
        // Any missing period date gives 5, the code from which markPeriod can mark a start.
        if (periodData == null || periodData.getPeriodStart() == null || periodData.getPeriodEnd() == null || periodData.getNextPeriodStart() == null) {
            this.stateLive.setValue(5);
            return;
        }
        Calendar periodStart = periodData.getPeriodStart();
        Calendar periodEnd = periodData.getPeriodEnd();
        Calendar nextPeriodStart = periodData.getNextPeriodStart();
        this.periodStartDiff = CalendarDateUtils.daysBetweenCalendars(this.currentDate, periodStart);
        this.periodEndDiff = CalendarDateUtils.daysBetweenCalendars(this.currentDate, periodEnd);
        this.nextPeriodDiff = CalendarDateUtils.daysBetweenCalendars(this.currentDate, nextPeriodStart);
        // A null compact state reads as -1 and falls to the default branch, as does any code other
        // than 11, 12 or 13. Compact state 11 gives 0 when periodStartDiff is 0 and 1 otherwise,
        // and 12 always gives 1.
        switch (AppHelper.unboxIntOr(userRecord.getCompactState(), -1)) {
            case 11:
                if (this.periodStartDiff == 0) {
                    this.stateLive.setValue(0);
                    return;
                } else {
                    this.stateLive.setValue(1);
                    return;
                }
            case 12:
                this.stateLive.setValue(1);
                return;
            case 13:
                if (this.periodEndDiff == 0) {
                    this.stateLive.setValue(2);
                    return;
                } else if (this.nextPeriodDiff <= -14) {
                    this.stateLive.setValue(3);
                    return;
                } else if (this.nextPeriodDiff <= -7) {
                    this.stateLive.setValue(4);
                    return;
                } else {
                    return;
                }
            default:
                if (this.nextPeriodDiff <= -14) {
                    this.stateLive.setValue(3);
                    return;
                } else if (this.nextPeriodDiff <= -7) {
                    this.stateLive.setValue(4);
                    return;
                } else {
                    this.stateLive.setValue(5);
                    return;
                }
        }
    }

    // The item with bit 32 cannot be combined with any other symptom.
    private void onSymptomClicked(BitEditItem bitEditItem) {
        List<BitEditItem> list = this.bitItems.getValue();
        if (list != null) {
            // For example, tapping bit 32 deselects every other symptom, while tapping bit 4
            // deselects only bit 32. Conflicts are cleared before the flip, so tapping an already
            // selected bit 32 leaves it deselected.
            for (BitEditItem other : list) {
                if (bitEditItem.getBitId() == 32) {
                    if (other.getBitId() != 32) {
                        other.setSelected(false);
                    }
                } else if (other.getBitId() == 32) {
                    other.setSelected(false);
                }
            }
            bitEditItem.setSelected(!bitEditItem.isSelected());
            this.bitItems.setValue(list);
        }
        AnalyticsLogger.logEventWithParam(App.context, "Page_LaunchLog_Click_Symptom", "Scene", getScene());
    }

    /**
     * Only changes the state code and sets a flag; today's record is written later by save through
     * applyPeriodFlags. State 1 becomes 2 and marks an end, state 5 becomes 0 and marks a start,
     * and other states do nothing. The record looked up here only blocks the change when it is
     * null.
     */
    public void markPeriod(boolean checked) {
        UserRecord record = PeriodRecordPolicy.INSTANCE.getOrCreateRecord(CalendarDay.from(this.todayDate));
        int type = AppHelper.unboxIntOr(this.stateLive.getValue(), -1);
        if (record != null) {
            if (type == 1) {
                this.stateLive.setValue(2);
                this.periodEnded = true;
                AnalyticsLogger.logEventWithParam(App.context, "Page_LaunchLog_Click_PeriodEnd", "Scene", getScene());
            } else if (type == 5) {
                this.stateLive.setValue(0);
                this.periodStarted = true;
                AnalyticsLogger.logEventWithParam(App.context, "Page_LaunchLog_Click_PeriodStart", "Scene", getScene());
            }
        }
    }

    /**
     * Whether period data exists is checked for the current date, but the mode is the one fixed at
     * construction, so after navigation the two can come from different days. Modes 1 and 2 share
     * Scene2.
     */
    public String getScene() {
        if (PeriodCalculator.INSTANCE.getPeriodData(CalendarDay.from(this.currentDate)) == null) {
            return "Scene6";
        }
        switch (this.mode) {
            case 0:
                return "Scene1";
            case 1:
            case 2:
                return "Scene2";
            case 3:
                return "Scene3";
            case 4:
                return "Scene4";
            case 5:
                return "Scene5";
            default:
                return "Scene6";
        }
    }

    /**
     * Returns false without writing when no items are loaded or no date has been visited.
     * Otherwise the analytics events are logged first. Then each visited date's pending mask is
     * stored as a mood (state 3) or a symptom, saved to PeriodSyncManager, and queued for a
     * database insert-or-update on the io scheduler. A null record for any date returns false at
     * that point, so later dates are not written and the period flags are not applied.
     */
    public boolean save() {
        List<BitEditItem> list = this.bitItems.getValue();
        if (list == null || this.recordsByDate == null || this.recordsByDate.isEmpty()) {
            return false;
        }
        trackSaveClick();
        trackSaveInScene();
        for (Map.Entry<Long, UserRecord> entry : this.recordsByDate.entrySet()) {
            UserRecord userRecord = entry.getValue();
            long dateKey = entry.getKey();
            if (userRecord == null) {
                return false;
            }
            // loadRecord puts every key of recordsByDate into typesByDate and valuesByDate as
            // well, so both lookups find a value.
            int type = this.typesByDate.get(dateKey).intValue();
            int mask = this.valuesByDate.get(dateKey).intValue();
            switch (type) {
                case 3:
                    userRecord.setMood(mask);
                    break;
                default:
                    userRecord.setSymptom(mask);
                    break;
            }
            PeriodSyncManager.INSTANCE.saveRecord(CalendarDay.from(userRecord.getDate()), userRecord);
            io.reactivex.Observable.just(userRecord).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<UserRecord>() {
                @Override
                public void accept(UserRecord userRecord) throws Exception {
                    if (userRecord != null) {
                        RecordsRepository.INSTANCE.insertOrUpdate(userRecord);
                    }
                }
            });
        }
        // Period marks are applied only after every day record has been written. Edited-type and
        // refresh-type values 2 and 4 are then posted, followed by the records-changed signal and
        // the viewed date as the logged day.
        applyPeriodFlags();
        AppRepositories.INSTANCE.getEditedType().postValue(2);
        AppRepositories.INSTANCE.getRefreshType().postValue(2);
        AppRepositories.INSTANCE.getEditedType().postValue(4);
        AppRepositories.INSTANCE.getRefreshType().postValue(4);
        AppRepositories.INSTANCE.getRecordsChanged().postValue(Boolean.TRUE);
        AppRepositories.INSTANCE.getLoggedDay().postValue(this.currentDate.getTimeInMillis());
        if (this.currentDate.getTimeInMillis() > 0) {
            AppRepositories.INSTANCE.getRefreshType().postValue(-1);
        }
        // True when anything was tapped or a period was marked. LaunchLogViewModel uses this to
        // decide whether to consult the medal dialog.
        return this.periodStarted || this.periodEnded || this.symptomChanged || this.moodChanged;
    }

    /**
     * State 3 routes the tap to the mood handler and any other state to the symptom handler. The
     * resulting mask is stored for the current date, so moving away and back keeps the edit and
     * save later writes it.
     */
    public void onBitClicked(BitEditItem bitEditItem) {
        if (AppHelper.unboxIntOr(this.stateLive.getValue(), -1) == 3) {
            onMoodClicked(bitEditItem);
            this.moodChanged = true;
        } else {
            onSymptomClicked(bitEditItem);
            this.symptomChanged = true;
        }
        if (this.bitItems.getValue() != null) {
            this.valuesByDate.put(this.currentDate.getTimeInMillis(), BitMaskUtils.Companion.maskFromItems(this.bitItems.getValue()));
        }
    }

    private void refreshPeriodState(UserRecord userRecord) {
        // Looks up period data for the current date, and both callers run this only while the
        // current date equals today.
        updatePeriodState(userRecord, PeriodCalculator.INSTANCE.getPeriodData(CalendarDay.from(this.currentDate)));
    }

    public Calendar getCurrentDate() {
        return this.currentDate;
    }

    public ObservableInt getMoodSelectionValue() {
        return this.moodSelection;
    }

    public ObservableField<String> getDateText() {
        return this.dateText;
    }

    public MutableLiveData<List<BitEditItem>> getBitItems() {
        return this.bitItems;
    }

    public int getPeriodDay() {
        // Gives a one-based day count from the start difference: a difference of 0 gives 1 and a
        // difference of 4 gives 5.
        return this.periodStartDiff + 1;
    }

    public MutableLiveData<Integer> getStateLive() {
        return this.stateLive;
    }

    public void nextDay() {
        // 86400000 milliseconds is 24 hours, and previousDay passes the negative.
        shiftDate(86400000);
    }

    public void previousDay() {
        shiftDate(-86400000);
    }
}
