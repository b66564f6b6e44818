/*
 * Exercises the reminder screens (ReminderActivity, RemindEditActivity and
 * DrugRemindEditActivity), then reads the stored UserRemind rows back from RemindsRepository by
 * index. The find and pickAndSave helpers drive views by type and text without needing ids for the
 * picker columns. The @Before step makes Rx io work and Room disk work run in place and clears the
 * cached data and the stored reminds, so each test starts with no reminds and its saves have
 * finished when the triggering call returns.
 */
package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.util.CalendarDateUtils;
import app.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.calculator.MensesDataProvider;
import co.melrenex.pinkbird.local.model.UserRemind;
import co.melrenex.pinkbird.room.RemindsRepository;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    /**
     * Depth-first, parent before children; returns the first match or null. A null text matches
     * any view of the type; a non-null text casts the view to TextView, so the type must then be a
     * TextView kind.
     */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the values of an ExpandablePickerView's columns and presses its save button. */
    static void pickAndSave(View picker, int... values) {
        ViewGroup columns = (ViewGroup) find(picker, NumberPicker.class, null).getParent();
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) columns.getChildAt(i)).setValue(values[i]);
        }
        // The save button is found by its R.string.save text.
        find(picker, TextView.class, picker.getContext().getString(R.string.save)).performClick();
    }

    /** Saves run on Rx's io scheduler and Room's disk executor: here both run in place, so each step is done when the call returns. */
    @Before
    public void runSavesInPlace() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        ArchTaskExecutor.getInstance().setDelegate(new DefaultTaskExecutor() {
            @Override
            public void executeOnDiskIO(@NonNull Runnable runnable) {
                runnable.run();
            }
        });
        // Clears the provider's caches and every stored remind, so data left by an earlier test
        // cannot show through.
        MensesDataProvider.INSTANCE.clearCaches();
        RemindsRepository.INSTANCE.deleteAll();
    }

    static void markPeriodStartDaysAgo(int days) {
        // Counts back from today. For example, 5 marks the day five days before today as a period
        // day, creating the record if none exists.
        CalendarDay day = CalendarDateUtils.minusDays(CalendarDay.today(), days);
        PeriodRecordPolicy.INSTANCE.markPeriod(day, PeriodRecordPolicy.INSTANCE.getOrCreateRecord(day));
    }

    /** J25: the period-start switch stores the remind on; the period-end editor stores the picked time and typed text. */
    @Test
    public void remindersAreTurnedOnAndEdited() {
        markPeriodStartDaysAgo(5);
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        // After the looper idles, remind 0 is enabled and its row shows the default 08:00.
        activity.findViewById(R.id.switchPeriodStartNotice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RemindsRepository.INSTANCE.get(0).getEnable());
        assertTrue(((TextView) activity.findViewById(R.id.tvPeriodStartContent)).getText().toString().contains("08:00"));

        // The period-end row starts RemindEditActivity, which is run from the captured intent.
        activity.findViewById(R.id.vgPeriodEndContainer).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<RemindEditActivity> editor = Robolectric.buildActivity(RemindEditActivity.class, intent).setup();
        pickAndSave(editor.get().findViewById(R.id.pvRemindTimePickView), 21, 30);
        ((EditText) editor.get().findViewById(R.id.etRemindContent)).setText("Pads in the bag");
        // Pausing the editor is the step that stores the time and text; remind 1 is read only
        // after it.
        editor.pause();

        UserRemind periodEnd = RemindsRepository.INSTANCE.get(1);
        assertTrue(periodEnd.getEnable());
        assertEquals("30 21 {pe}", periodEnd.getTime());
        assertEquals("Pads in the bag", periodEnd.getContent());
    }

    /** J25: the pill remind takes a second time of day. */
    @Test
    public void pillRemindKeepsSeveralTimes() {
        ActivityController<DrugRemindEditActivity> controller = Robolectric.buildActivity(DrugRemindEditActivity.class).setup();
        RecyclerView times = controller.get().findViewById(R.id.rvDrugTimes);
        // A count of 1 yields two times, stored in remind 5 as two default entries joined by ';'.
        pickAndSave(times.getChildAt(0).findViewById(R.id.time_count_picker), 1);
        controller.pause();

        assertEquals("0 8 *;0 8 *", RemindsRepository.INSTANCE.get(5).getTime());
    }

    /** J25: picking three times for the pill remind shows a row for each of them once the screen lays out again. */
    @Test
    public void pillRemindShowsARowPerTime() {
        DrugRemindEditActivity activity = Robolectric.buildActivity(DrugRemindEditActivity.class).setup().get();
        RecyclerView times = activity.findViewById(R.id.rvDrugTimes);
        // A count of 2 yields three times; idling lets the RecyclerView lay out the new rows.
        pickAndSave(times.getChildAt(0).findViewById(R.id.time_count_picker), 2);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < times.getChildCount(); i++) {
            TextView title = times.getChildAt(i).findViewById(R.id.time_title);
            // Rows without R.id.time_title, such as the count picker row, are skipped, so only
            // time rows are collected.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        assertEquals(Arrays.asList("Time 1", "Time 2", "Time 3"), titles);
    }
}
