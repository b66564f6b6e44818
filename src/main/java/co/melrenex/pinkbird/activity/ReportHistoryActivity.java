/*
 * Lists the user's past periods, showing start day, period length and cycle length on each row.
 * onCreate takes the summaries from the period data provider. showHistory wraps each one in a
 * PeriodItem and sorts them with PeriodItem.compareTo, and the adapter binds each item to a
 * HistoryViewHolder built from the row layout. Opening the page is also logged as an analytics
 * event.
 */
package co.melrenex.pinkbird.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import analytics.AnalyticsLogger;

import app.util.AppHelper;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.bean.PeriodBriefInfo;
import co.melrenex.pinkbird.calculator.MensesDataProvider;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportHistoryActivity extends BaseActivity {
    @BindView(R.id.rvHistory)
    RecyclerView rvHistory;
    /**
     * Builds a new vertical layout manager and adapter on each call, so the shown list is replaced
     * rather than extended.
     */
    private void showHistory(ArrayList<PeriodBriefInfo> periods) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvHistory.setLayoutManager(layoutManager);
        ArrayList<PeriodItem> pList = new ArrayList<>();
        for (int i = 0; i < periods.size(); i++) {
            pList.add(new PeriodItem().setPeriodInfo(periods.get(i)));
        }
        Collections.sort(pList);
        com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<PeriodItem> adapter = new com.mikepenz.fastadapter.commons.adapters.FastItemAdapter();
        adapter.setNewList(pList);
        rvHistory.setAdapter(adapter);
    }

    /**
     * One list row per period summary; getType lets the adapter tell these rows from other item
     * kinds, and the holder wraps the view inflated from getLayoutRes.
     */
    static class PeriodItem extends com.mikepenz.fastadapter.items.AbstractItem<PeriodItem, HistoryViewHolder> implements Comparable<PeriodItem> {
        PeriodBriefInfo periodInfo;

        @Override
        public int getLayoutRes() {
            return R.layout.list_item_report_period;
        }

        @Override
        public int getType() {
            return R.id.holder_period_item;
        }

        @Override
        public HistoryViewHolder getViewHolder(View v) {
            return new HistoryViewHolder(v);
        }

        /**
         * A cycle length of 0 or below shows as a dash instead of a number.
         */
        @Override
        public void bindView(HistoryViewHolder holder, List<Object> list) {
            super.bindView(holder, list);
            holder.startDay.setText(formatDate(periodInfo.getPeriodStartDay()));
            holder.periodLength.setText(String.valueOf(periodInfo.getPeriodLength()));
            holder.cycleLength.setText(periodInfo.getPeriodCycleLength() > 0 ? String.valueOf(periodInfo.getPeriodCycleLength()) : "-");
        }

        // items without period info sort first
        @Override
        public int compareTo(PeriodItem o2) {
            // Cases: other missing and this present gives 1, both missing gives 0, only this
            // missing gives -1. When both are present, the period summaries decide.
            if (!isValid(o2)) {
                return isValid(this) ? 1 : 0;
            }
            if (!isValid(this)) {
                return -1;
            }
            return this.periodInfo.compareTo(o2.periodInfo);
        }

        /**
         * The month is shifted by one before formatting, so a month value of 0 prints as month 1;
         * the year is printed unpadded.
         */
        private String formatDate(CalendarDay day) {
            return day.getYear() + "-" + AppHelper.formatTwoDigits(day.getMonth() + 1) + "-" + AppHelper.formatTwoDigits(day.getDay());
        }

        private boolean isValid(PeriodItem item) {
            return item != null && item.periodInfo != null;
        }

        /**
         * Returns this so that creating and filling an item fit in one expression, as showHistory
         * uses it.
         */
        public PeriodItem setPeriodInfo(PeriodBriefInfo info) {
            this.periodInfo = info;
            return this;
        }
    }

    /**
     * Looks up the three row text views once per row view, so bindView only has to set text.
     */
    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView startDay;
        TextView periodLength;
        TextView cycleLength;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            startDay = itemView.findViewById(R.id.tvStartDay);
            periodLength = itemView.findViewById(R.id.tvPeriodLength);
            cycleLength = itemView.findViewById(R.id.tvCycleLength);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        toolbarTitleTv.setText(getString(R.string.period_history));
        showHistory(MensesDataProvider.INSTANCE.getPeriodBriefInfos());
        AnalyticsLogger.logEventSimple(this, "Page_Reports_History_Show");
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_report_history;
    }
}
