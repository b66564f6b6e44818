/*
 * Shows a period report: two horizontal bar charts of period lengths and cycle lengths, a card
 * comparing the latest period with the lengths stored in MensesDataProvider, and a prediction
 * card. Each time the view is created, refreshContent reads the period list, sets horizontal
 * layout managers, builds both charts and the state texts, and shows the scroll view; an empty
 * list shows the empty layout instead. Chart rows are BarItem entries held by FastAdapter, each
 * scaling its bar against the largest value in its chart and animating it when bound.
 */
package co.melrenex.pinkbird.fragment;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.bean.PeriodBriefInfo;
import co.melrenex.pinkbird.calculator.MensesDataProvider;
import co.melrenex.pinkbird.view.DoubleStateView;
import co.melrenex.pinkbird.view.PeriodStateView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.LocaleConfig;

import app.util.AppHelper;
import app.util.CalendarDateUtils;
import app.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class ReportFragment extends BaseFragment {
    /**
     * Holds the bar view (countView, whose height is animated and which also shows the number) and
     * the date label of one chart row.
     */
    static class RowViewHolder extends RecyclerView.ViewHolder {
        TextView countView;
        TextView dateView;

        private RowViewHolder(View view) {
            super(view);
            countView = view.findViewById(R.id.count_view);
            dateView = view.findViewById(R.id.date_view);
        }
    }

    @BindView(R.id.period_state_view)
    PeriodStateView periodStateView;
    @BindView(R.id.predict_period_state_view)
    DoubleStateView predictPeriodStateView;
    @BindView(R.id.rv_cycle_length)
    RecyclerView rvCycleLength;
    @BindView(R.id.rv_period_length)
    RecyclerView rvPeriodLength;
    @BindView(R.id.scrollView)
    View scrollView;
    @BindView(R.id.empty_layout)
    View emptyLayout;

    /**
     * Maximum bar height in pixels, read once when the class is initialised and shared by every
     * bar in both charts.
     */
    public static final int maxBarHeight = UiHelper.getDimensionPixelSize(R.dimen.report_graph_max_height);

    /**
     * Returns the largest cycle length, or 0 for an empty list or when none is positive; the
     * result becomes the maxCount that scales each cycle bar.
     */
    private int maxCycleLength(ArrayList<PeriodBriefInfo> periods) {
        int result = 0;
        for (PeriodBriefInfo periodBriefInfo : periods) {
            if (periodBriefInfo.getPeriodCycleLength() > result)
                result = periodBriefInfo.getPeriodCycleLength();
        }
        return result;
    }

    /**
     * Same scan for period length; its result scales the period bars.
     */
    private int maxPeriodLength(ArrayList<PeriodBriefInfo> periods) {
        int result = 0;
        for (PeriodBriefInfo periodBriefInfo : periods) {
            if (periodBriefInfo.getPeriodLength() > result)
                result = periodBriefInfo.getPeriodLength();
        }
        return result;
    }

    private void setupCycleChart(ArrayList<PeriodBriefInfo> periodBriefs) {

        int maxCycle = maxCycleLength(periodBriefs);
        ArrayList<BarItem> items = new ArrayList();
        int color = UiHelper.getColor(R.color.colorPrimary);
        for (int i = 0; i < periodBriefs.size(); i++) {
            PeriodBriefInfo periodBriefInfo = periodBriefs.get(i);
            // Periods without a positive cycle length get no bar, so this chart can have fewer
            // rows than the period chart.
            if (periodBriefInfo.getPeriodCycleLength() > 0) {
                items.add(new BarItem()
                        .setDateText(formatDate(periodBriefInfo.getPeriodStartDay()))
                        .setCount(periodBriefInfo.getPeriodCycleLength())
                        .setMaxCount(maxCycle)
                        .setBarColor(color)
                        .setMaxHeight(maxBarHeight));
            }
        }

        // A new adapter replaces any earlier one, so each refresh rebuilds the rows from the
        // current list.
        com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<BarItem> fastItemAdapter = new com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<>();
        fastItemAdapter.setNewList(items);
        rvCycleLength.setAdapter(fastItemAdapter);
    }

    private void setupPeriodChart(ArrayList<PeriodBriefInfo> periodBriefs) {


        int maxPeriod = maxPeriodLength(periodBriefs);
        ArrayList<BarItem> items = new ArrayList();
        int color = UiHelper.getColor(R.color.secondary_var_700);
        // Unlike the cycle chart, every period gets a bar, even one whose length is 0.
        for (int i = 0; i < periodBriefs.size(); i++) {
            PeriodBriefInfo periodBriefInfo = periodBriefs.get(i);
            items.add(new BarItem()
                    .setDateText(formatDate(periodBriefInfo.getPeriodStartDay()))
                    .setCount(periodBriefInfo.getPeriodLength())
                    .setMaxCount(maxPeriod)
                    .setBarColor(color)
                    .setMaxHeight(maxBarHeight));
        }

        com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<BarItem> fastItemAdapter = new com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<>();
        fastItemAdapter.setNewList(items);
        rvPeriodLength.setAdapter(fastItemAdapter);
    }

    /**
     * Fills the card for the latest period, the last list entry. The list must not be empty;
     * refreshContent checks this before calling. With one entry there is nothing to compare, so
     * both texts are empty; otherwise the start day is compared with a predicted start and the
     * length with the provider's period length.
     */
    private void setupPeriodState(ArrayList<PeriodBriefInfo> periodBriefs) {

        String emptyKey = getString(R.string.empty);
        PeriodBriefInfo currentPeriod = periodBriefs.get(periodBriefs.size() - 1);
        periodStateView.setPeriodDates(currentPeriod.getPeriodStartDay(), currentPeriod.getPeriodLength());

        if (periodBriefs.size() == 1) {
            periodStateView.setPeriodStartStateText(emptyKey, false);
            periodStateView.setPeriodLengthStateText(emptyKey, false);
        } else {
            CalendarDay lastStartDay = periodBriefs.get(periodBriefs.size() - 2).getPeriodStartDay();
            // The predicted start is the previous period's start plus the cycle length from
            // MensesDataProvider.
            CalendarDay predictedStartDay = CalendarDateUtils.plusDays(lastStartDay, MensesDataProvider.INSTANCE.getCycleLength());

            int diffDays = CalendarDateUtils.daysBetweenDays(currentPeriod.getPeriodStartDay(), predictedStartDay);

            // A deviation of up to a week from the predicted start is not reported.
            if (Math.abs(diffDays) <= 7) {
                periodStateView.setPeriodStartStateText(emptyKey, false);
            } else {
                String msg;
                // A positive difference selects the late pattern, a negative one the early pattern
                // with its magnitude: 10 gives late by 10, -9 gives early by 9.
                if (diffDays > 0) {
                    msg = getString(R.string.period_start_date_late_pattern, diffDays);
                } else {
                    msg = getString(R.string.period_start_date_early_pattern, Math.abs(diffDays));
                }
                periodStateView.setPeriodStartStateText(msg, true);
            }

            // Example: a 9-day period against a provider length of 5 gives 4, the long pattern for
            // 4 days, flagged important because 9 lies outside 3 to 7.
            int diffPeriod = currentPeriod.getPeriodLength() - MensesDataProvider.INSTANCE.getPeriodLength();

            if (diffPeriod == 0) {
                periodStateView.setPeriodLengthStateText(emptyKey, false);
            } else {
                // Lengths between 3 and 7 days are not highlighted.
                boolean important = !(currentPeriod.getPeriodLength() > 2 && currentPeriod.getPeriodLength() < 8);
                periodStateView.setPeriodLengthStateText(getPluralText(
                        diffPeriod > 0 ? R.plurals.period_time_long_pattern : R.plurals.period_time_short_pattern,
                        Math.abs(diffPeriod)), important);
            }
        }
    }

    /**
     * The left side shows the provider's period length in days, the right side its cycle length,
     * under the prediction title.
     */
    private void setupPredictState() {
        predictPeriodStateView.setLeftStateText(getString(R.string.next_period),
                getPluralText(R.plurals.days, MensesDataProvider.INSTANCE.getPeriodLength()), false
        );
        predictPeriodStateView.setRightStateText(getString(R.string.menu_setting),
                getPluralText(R.plurals.days, MensesDataProvider.INSTANCE.getCycleLength()), false
        );
        predictPeriodStateView.setTitle(getString(R.string.period_prediction));
    }

    /**
     * Builds year/month/day with a two-digit month and day; the month is zero-based here, so a
     * month value of 0 prints as 01.
     */
    private String formatDate(CalendarDay calendarDay) {
        return calendarDay.getYear() + "/" + AppHelper.formatTwoDigits(calendarDay.getMonth() + 1) + "/" + AppHelper.formatTwoDigits(calendarDay.getDay());
    }

    private void setupLinearLayout(RecyclerView recyclerView) {
        // Horizontal and not reversed, so bars run left to right in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    private String getPluralText(int id, int quantity) {
        // The quantity both picks the plural form and fills the pattern's number argument.
        return getResources().getQuantityString(id, quantity, quantity);
    }

    /**
     * Called from onViewCreated, so the report reflects the provider's data whenever the view is
     * created again.
     */
    private void refreshContent() {
        ArrayList<PeriodBriefInfo> periodBriefs = MensesDataProvider.INSTANCE.getPeriodBriefInfos();

        if (periodBriefs.size() > 0) {
            // Layout managers are set before the adapters so the RecyclerViews can lay out their
            // rows.
            setupLinearLayout(rvCycleLength);
            setupLinearLayout(rvPeriodLength);

            setupPeriodChart(periodBriefs);
            setupCycleChart(periodBriefs);
            setupPeriodState(periodBriefs);
            setupPredictState();

            scrollView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.tv_record_btn)
    void onRecordBtnClicked(View view) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).selectTab(1);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_report;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshContent();
    }

    /**
     * One chart bar: the setters fill it in a chain, and bindView turns count and maxCount into a
     * pixel height that grows from 0.
     */
    static class BarItem extends com.mikepenz.fastadapter.items.AbstractItem<BarItem, RowViewHolder> {
        protected int count;
        protected int maxCount;
        protected String dateText;
        int maxHeight;
        int barColor;

        @Override
        public int getLayoutRes() {
            return R.layout.item_report;
        }

        @Override
        public RowViewHolder getViewHolder(View view) {
            return new RowViewHolder(view);
        }

        @Override
        public void bindView(RowViewHolder holder, List<Object> payloads) {
            super.bindView(holder, payloads);
            bindBar(holder);
        }

        /**
         * Example: count 28, maxCount 35, maxHeight 200 gives round(0.8 * 200) = 160. If every
         * value in the chart is 0, maxCount is 0 and 0/0 is NaN, which Math.round turns into 0.
         */
        private void bindBar(final RowViewHolder holder) {
            // Bar height is proportional to count relative to the largest count in the chart.
            int targetHeight = Math.round(count * 1.0f / maxCount * maxHeight);
            animateBar(targetHeight, holder);
        }

        private void animateBar(int targetHeight, final RowViewHolder holder) {
            // Each bind restarts from 0, so a recycled or rebound row replays the 500 ms growth.
            ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Writing the height back through setLayoutParams makes the view request a new
                    // layout on every frame.
                    int animatedValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                    ViewGroup.LayoutParams layoutParams = holder.countView.getLayoutParams();
                    layoutParams.height = animatedValue;
                    holder.countView.setLayoutParams(layoutParams);
                }
            });
            animator.setDuration(500);
            animator.start();

            holder.dateView.setText(dateText);
            // The count is formatted with the locale from LocaleConfig, so its digits follow that
            // locale.
            holder.countView.setText(String.format(LocaleConfig.getAppLocale(), "%d", count));
            holder.countView.setBackgroundColor(barColor);
        }

        @Override
        public int getType() {
            // FastAdapter uses this id as the view type of bar rows.
            return R.id.bar_view;
        }

        public BarItem setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public BarItem setBarColor(int color) {
            this.barColor = color;
            return this;
        }

        public BarItem setCount(int count) {
            this.count = count;
            return this;
        }

        public BarItem setDateText(String dateText) {
            this.dateText = dateText;
            return this;
        }

        public BarItem setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }
    }
}
