/*
 * Fills one row of the period export list from a PeriodBriefInfo. The row shows the date range,
 * the period and cycle lengths, and a progress bar that compares the period length to the cycle
 * length. isAbnormalCycle checks both lengths against fixed bounds and against a limit taken from
 * the user profile held in AppRepositories.DataStore. bind then switches the warning views and
 * text colours to match. Because holders are recycled, both branches set every view they touch.
 */
package co.melrenex.pinkbird.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.bean.PeriodBriefInfo;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.view.ChartProgressView;
import co.melrenex.pinkbird.view.ExportPdfContentView;

import app.util.AppHelper;
import app.period.sync.AppRepositories;

import java.util.Calendar;

public class ExportItemViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.tv_period_length)
    TextView tvPeriodLength;
    @BindView(R.id.cp)
    ChartProgressView cp;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_warning)
    TextView tvWarning;
    @BindView(R.id.tv_cycle_length)
    TextView tvCycleLength;
    @BindView(R.id.ic_warning)
    View icWarning;

    public ExportItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * A period length outside the range 2 to 14 is abnormal. So is a cycle shorter than 15 or
     * longer than twice the limit, and the limit defaults to 28. With no profile a 57-day cycle is
     * flagged and a 56-day one is not; with a profile limit of 30, 61 is flagged and 60 is not.
     */
    private boolean isAbnormalCycle(PeriodBriefInfo periodBriefInfo) {
        if (periodBriefInfo.getPeriodLength() < 2 || periodBriefInfo.getPeriodLength() > 14) {
            return true;
        }
        int limitDay = 28;
        if (AppRepositories.DataStore.getUserProfileData().getValue() != null) {
            // The limit comes from the profile's getLoc value through AppHelper.unboxIntOr, with
            // 28 given as the fallback argument.
            limitDay = AppHelper.unboxIntOr(((UserProfile) AppRepositories.DataStore.getUserProfileData().getValue()).getLoc(), 28);
        }
        return periodBriefInfo.getPeriodCycleLength() < 15 || periodBriefInfo.getPeriodCycleLength() > limitDay * 2;
    }

    public void bind(PeriodBriefInfo periodBriefInfo) {
        // With null info the method returns without touching any view, so a recycled row keeps
        // whatever it showed before.
        if (periodBriefInfo != null) {
            final int periodLength = periodBriefInfo.getPeriodLength();
            final int periodCycleLength = periodBriefInfo.getPeriodCycleLength();
            if (periodBriefInfo.getPeriodStartDay() != null) {
                Calendar fromCalendar = Calendar.getInstance();
                fromCalendar.setTime(periodBriefInfo.getPeriodStartDay().getDate());
                Calendar toCalendar = Calendar.getInstance();
                toCalendar.setTime(fromCalendar.getTime());
                // The end date is start + cycleLength − 1, so the range is inclusive: a 28-day
                // cycle runs from day 1 to day 28. With no start day, tvTime is not set and keeps
                // its previous text.
                toCalendar.add(Calendar.DAY_OF_YEAR, periodCycleLength - 1);

                tvTime.setText(ExportPdfContentView.getFromToDateStr(fromCalendar, toCalendar));
            }
            tvPeriodLength.setText(itemView.getContext().getResources().getQuantityString(R.plurals.days, periodLength, periodLength));
            tvCycleLength.setText(itemView.getContext().getResources().getQuantityString(R.plurals.days, periodCycleLength, periodCycleLength));

            // The max is set before the progress, so the bar shows the period as a fraction of the
            // whole cycle, for example 5 of 28.
            cp.setMax(periodCycleLength);
            cp.setProgress(periodLength);


            if (isAbnormalCycle(periodBriefInfo)) {
                tvWarning.setVisibility(View.VISIBLE);
                tvCycleLength.setTextColor(itemView.getContext().getResources().getColor(R.color.text_abnormal));
                tvTime.setTextColor(itemView.getContext().getResources().getColor(R.color.text_abnormal));
                // The warning icon is VISIBLE here and INVISIBLE in the normal branch, so it keeps
                // its space in both cases, while tvWarning is removed from the layout with GONE.
                icWarning.setVisibility(View.VISIBLE);
            } else {
                tvCycleLength.setTextColor(0xFF757575);
                tvWarning.setVisibility(View.GONE);
                tvTime.setTextColor(itemView.getContext().getResources().getColor(R.color.text_gray));
                icWarning.setVisibility(View.INVISIBLE);
            }


        }
    }
}
