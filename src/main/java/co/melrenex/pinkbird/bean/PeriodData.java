/*
 * Carries the result of one cycle calculation: the period's start and end, the ovulation window
 * and its peak day, the predicted next start, and two flags that mark whether the start and the
 * end are predictions. The class only stores values, and whatever computes a cycle fills it
 * through the setters. Each setter keeps the Calendar reference it is given, so later changes to
 * that Calendar elsewhere also show up in what this object returns.
 */
package co.melrenex.pinkbird.bean;

import app.util.CalendarDateUtils;

import java.util.Calendar;

public class PeriodData {
    private Calendar periodStart;   //月经开始日期
    private Calendar periodEnd;     //月经结束日期
    private Calendar ovulationDay; //预测排卵日
    private Calendar ovulationStart; //排卵期开始
    private Calendar ovulationEnd; //排卵期结束
    private Calendar nextPeriodStart; //下次月经预测开始时间
    private boolean predictedStart;   //本次月经开始日期是否为预测
    private boolean isPredictedEnd; //本次月经结束日期是否为预测

    @Override
    public String toString() {
        return "\n"
                + "p-start="+CalendarDateUtils.formatIsoDate(periodStart)+" / p-end="+ CalendarDateUtils.formatIsoDate(periodEnd)+"\n"
                + "o-start="+CalendarDateUtils.formatIsoDate(ovulationStart)+" / o-day="+CalendarDateUtils.formatIsoDate(ovulationDay)+" / o-end="+CalendarDateUtils.formatIsoDate(ovulationEnd)+"\n"
                + "isPredictStart=" + predictedStart + " / isPredictedEnd=" + isPredictedEnd + "\n"
                + "*next-p-start*=" + CalendarDateUtils.formatIsoDate(nextPeriodStart) + "\n";
    }

    public Calendar getNextPeriodStart() {
        return nextPeriodStart;
    }

    public Calendar getOvulationDay() {
        return ovulationDay;
    }

    public Calendar getOvulationEnd() {
        return ovulationEnd;
    }

    public Calendar getOvulationStart() {
        return ovulationStart;
    }

    public Calendar getPeriodEnd() {
        return periodEnd;
    }

    public Calendar getPeriodStart() {
        return periodStart;
    }

    public boolean isPredictedEnd() {
        return isPredictedEnd;
    }

    public boolean isPredictedStart() {
        return predictedStart;
    }

    public void setNextPeriodStart(Calendar nextPeriodStart) {
        this.nextPeriodStart = nextPeriodStart;
    }

    public void setOvulationDay(Calendar ovulationDay) {
        this.ovulationDay = ovulationDay;
    }

    public void setOvulationEnd(Calendar ovulationEnd) {
        this.ovulationEnd = ovulationEnd;
    }

    public void setOvulationStart(Calendar ovulationStart) {
        this.ovulationStart = ovulationStart;
    }

    public void setPeriodEnd(Calendar periodEnd) {
        this.periodEnd = periodEnd;
    }

    public void setPeriodStart(Calendar periodStart) {
        this.periodStart = periodStart;
    }

    /**
     * Writes isPredictedEnd, the field that isPredictedEnd() reads, even though the parameter is
     * named predictEnd.
     */
    public void setPredictedEnd(boolean predictEnd) {
        isPredictedEnd = predictEnd;
    }

    public void setPredictedStart(boolean predictedStart) {
        this.predictedStart = predictedStart;
    }
}
