/*
 * Builds a dates line and two label/state rows in code, and keeps the state views so the setters
 * can update them. The date line is formatted by ExportPdfContentView.getFromToDateStr. The two
 * state setters reuse DoubleStateView.setStateText, so an important state is coloured the same way
 * as in that card.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import co.melrenex.pinkbird.R;

import java.util.Calendar;

/**
 * Report card of the current period: its dates, then how its start and its length compare with
 * the usual ones.
 */
public class PeriodStateView extends LinearLayout {
    private TextView periodDatesText;
    private TextView periodStartStateText;
    private TextView periodLengthStateText;

    public PeriodStateView(Context context) {
        this(context, null);
    }

    public PeriodStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeriodStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        periodDatesText = new TextView(context);
        addView(periodDatesText);
        periodStartStateText = addStateRow(context, R.string.period_start);
        periodLengthStateText = addStateRow(context, R.string.period_length_state);
    }

    private TextView addStateRow(Context context, int labelRes) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        TextView label = new TextView(context);
        label.setText(labelRes);
        // The label takes the leftover width through weight 1, which pushes the wrapped state text
        // to the row's right end.
        row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView state = new TextView(context);
        row.addView(state, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return state;
    }

    /**
     * Shows the first and the last day of a period of the given length, both inclusive.
     */
    public void setPeriodDates(CalendarDay startDay, int periodLength) {
        Calendar from = Calendar.getInstance();
        from.setTime(startDay.getDate());
        Calendar to = Calendar.getInstance();
        // A separate Calendar is copied from the start, so adding days to it leaves from
        // unchanged.
        to.setTime(from.getTime());
        // The last day is the start plus length - 1. A start on day 5 with length 5 ends on day 9,
        // and length 1 shows the same day at both ends.
        to.add(Calendar.DAY_OF_YEAR, periodLength - 1);
        periodDatesText.setText(ExportPdfContentView.getFromToDateStr(from, to));
    }

    public void setPeriodStartStateText(String text, boolean important) {
        DoubleStateView.setStateText(periodStartStateText, text, important);
    }

    public void setPeriodLengthStateText(String text, boolean important) {
        DoubleStateView.setStateText(periodLengthStateText, text, important);
    }
}
