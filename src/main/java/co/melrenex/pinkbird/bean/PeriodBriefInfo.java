/*
 * Holds one period's start day together with its period length and cycle length, and defines an
 * ordering so that sorting a list of these puts the most recent start first and records without a
 * start day last.
 */
package co.melrenex.pinkbird.bean;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Date;

public class PeriodBriefInfo implements Comparable<PeriodBriefInfo>{

    private CalendarDay periodStartDay;
    private int periodLength;
    private int periodCycleLength;

    public PeriodBriefInfo(CalendarDay periodStartDay, int periodLength, int periodCycleLength) {
        this.periodStartDay = periodStartDay;
        this.periodLength = periodLength;
        this.periodCycleLength = periodCycleLength;
    }

    // Later start days sort first; only two missing dates compare as equal
    @Override
    public int compareTo(PeriodBriefInfo info) {
        CalendarDay thatDay = (info == null) ? null : info.getPeriodStartDay();
        CalendarDay thisDay = getPeriodStartDay();
        Date thatDate = (thatDay == null) ? null : thatDay.getDate();
        Date thisDate = (thisDay == null) ? null : thisDay.getDate();

        // A null argument is handled like a record with no start day, so any record that has a
        // date sorts before it.
        if(thatDate == null) {
            return thisDate == null ? 0 : -1;
        }
        if(thisDate == null) {
            return 1;
        }

        // Example: if this record starts on the 10th and the other on the 5th, this time is not
        // smaller, so -1 places this record first.
        return thisDate.getTime() < thatDate.getTime() ? 1 : -1;
    }

    public int getPeriodCycleLength() {
        return periodCycleLength;
    }

    public int getPeriodLength() {
        return periodLength;
    }

    public CalendarDay getPeriodStartDay() {
        return periodStartDay;
    }

    public void setPeriodCycleLength(int periodCycleLength) {
        this.periodCycleLength = periodCycleLength;
    }

    public void setPeriodLength(int periodLength) {
        this.periodLength = periodLength;
    }

    public void setPeriodStartDay(CalendarDay periodStartDay) {
        this.periodStartDay = periodStartDay;
    }
}
