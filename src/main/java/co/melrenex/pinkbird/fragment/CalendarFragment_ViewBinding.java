package co.melrenex.pinkbird.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import binding.ViewBindingUtils;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.PeriodCheckView;

import com.airbnb.lottie.LottieAnimationView;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

/**
 * Assigns the fragment's views from the layout and clears them again on unbind.
 */
public final class CalendarFragment_ViewBinding implements Unbinder {
  private CalendarFragment target;

  public CalendarFragment_ViewBinding(CalendarFragment target, View source) {
    this.target = target;

    target.ibtnPrevMonth = ViewBindingUtils.findViewAs(source, R.id.ibtnPrevMonth, "field 'ibtnPrevMonth'", ImageView.class);
    target.ibtnNextMonth = ViewBindingUtils.findViewAs(source, R.id.ibtnNextMonth, "field 'ibtnNextMonth'", ImageView.class);
    target.tvTitle = ViewBindingUtils.findViewAs(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.calendarView = ViewBindingUtils.findViewAs(source, R.id.calendarView, "field 'calendarView'", CompactCalendarView.class);
    target.periodCheckView = ViewBindingUtils.findViewAs(source, R.id.pcvHelper, "field 'periodCheckView'", PeriodCheckView.class);
    // Plain lookups here are optional; they leave the field null when the layout lacks the id.
    target.dividerBelowPeriodCheck = source.findViewById(R.id.divider_below_perioid_check);
    target.todayBtn = ViewBindingUtils.findViewAs(source, R.id.tvToday, "field 'todayBtn'", TextView.class);
    target.recordNoneEditArea = ViewBindingUtils.findViewAs(source, R.id.recordNoneEditArea, "field 'recordNoneEditArea'", ViewGroup.class);
    target.editFragmentHolder = source.findViewById(R.id.editFragmentHolder);
    target.textViewToday = ViewBindingUtils.findViewAs(source, R.id.tvBackToday, "field 'textViewToday'", TextView.class);
    target.bottomFrame = ViewBindingUtils.findViewAs(source, R.id.bottomFrame, "field 'bottomFrame'", LinearLayout.class);
    target.scrollContent = ViewBindingUtils.findViewAs(source, R.id.llScrollContent, "field 'scrollContent'", LinearLayout.class);
    target.tvPeriodPredictImproving = ViewBindingUtils.findViewAs(source, R.id.tv_improving_predict, "field 'tvPeriodPredictImproving'", TextView.class);
    target.tvImprovePeriodFinish = ViewBindingUtils.findViewAs(source, R.id.tv_improve_predict_finish, "field 'tvImprovePeriodFinish'", TextView.class);
    target.lavImproveAnim = ViewBindingUtils.findViewAs(source, R.id.lav_improve, "field 'lavImproveAnim'", LottieAnimationView.class);
    target.llDescContainer = ViewBindingUtils.findViewAs(source, R.id.ll_guide_container, "field 'llDescContainer'", LinearLayout.class);
    target.ivDescClickFlag = ViewBindingUtils.findViewAs(source, R.id.iv_show_guide_flag, "field 'ivDescClickFlag'", ImageView.class);
    target.customAppBarLayout = source.findViewById(R.id.customAppBarLayout);
    target.topBar = source.findViewById(R.id.toolbar);
  }

  @Override
  public void unbind() {
    CalendarFragment target = this.target;
    // Unbinding twice throws, so callers must unbind once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ibtnPrevMonth = null;
    target.ibtnNextMonth = null;
    target.tvTitle = null;
    target.calendarView = null;
    target.periodCheckView = null;
    target.dividerBelowPeriodCheck = null;
    target.todayBtn = null;
    target.recordNoneEditArea = null;
    target.editFragmentHolder = null;
    target.textViewToday = null;
    target.bottomFrame = null;
    target.scrollContent = null;
    target.tvPeriodPredictImproving = null;
    target.tvImprovePeriodFinish = null;
    target.lavImproveAnim = null;
    target.llDescContainer = null;
    target.ivDescClickFlag = null;
    target.customAppBarLayout = null;
    target.topBar = null;
  }
}
