package provider;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.period.PeriodCalculator;
import app.period.sync.PeriodSyncManager;
import co.melrenex.pinkbird.R;

import com.github.sundeepk.compactcalendarview.EventProvider;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The calendar tab's large indicator: one colour for a day's place in the cycle, a recorded or a
 * predicted period day, the ovulation day or another fertile day.
 */
public class SingleEventProvider implements EventProvider {

    @Override
    public List<Integer> getEventColors(Context context, Calendar calendar) {
        List<Integer> colors = new ArrayList<>();
        CalendarDay day = CalendarDay.from(calendar);
        // The checks run in priority order and stop at the first match, so a recorded period day
        // hides any prediction or fertile state.
        if (PeriodSyncManager.INSTANCE.hasMarkedState(day)) {
            colors.add(ContextCompat.getColor(context, R.color.chart_period_color));
        } else if (PeriodCalculator.INSTANCE.getPeriodDayState(day) != 0) {
            colors.add(ContextCompat.getColor(context, R.color.circle_predicted_period));
        } else if (PeriodSyncManager.INSTANCE.isSpecialState(day)) {
            colors.add(ContextCompat.getColor(context, R.color.chart_ovulatory_color));
        } else if (PeriodCalculator.INSTANCE.isInOvulationPeriod(day)) {
            colors.add(ContextCompat.getColor(context, R.color.color_fertiled));
        }
        // With no match the list stays empty and no indicator is drawn.
        return colors;
    }
}
