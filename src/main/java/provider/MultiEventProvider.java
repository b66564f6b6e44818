package provider;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.period.sync.PeriodSyncManager;
import co.melrenex.pinkbird.R;

import com.github.sundeepk.compactcalendarview.EventProvider;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The calendar tab's small indicators: a dot under each day that has notes or other records.
 */
public class MultiEventProvider implements EventProvider {

    @Override
    public List<Integer> getEventColors(Context context, Calendar calendar) {
        // At most one colour is added; an empty list draws no dot.
        List<Integer> colors = new ArrayList<>();
        // CalendarDay.from keeps only the date of the Calendar.
        if (PeriodSyncManager.INSTANCE.hasRecord(CalendarDay.from(calendar))) {
            colors.add(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        return colors;
    }
}
