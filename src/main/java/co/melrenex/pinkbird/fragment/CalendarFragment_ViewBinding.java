package co.melrenex.pinkbird.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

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

    target.ibtnPrevMonth = Utils.findRequiredViewAsType(source, R.id.ibtnPrevMonth, "field 'ibtnPrevMonth'", ImageView.class);
    target.ibtnNextMonth = Utils.findRequiredViewAsType(source, R.id.ibtnNextMonth, "field 'ibtnNextMonth'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'calendarView'", CompactCalendarView.class);
    target.periodCheckView = Utils.findRequiredViewAsType(source, R.id.pcvHelper, "field 'periodCheckView'", PeriodCheckView.class);
    // Plain lookups here are optional; they leave the field null when the layout lacks the id.
    target.dividerBelowPeriodCheck = source.findViewById(R.id.divider_below_perioid_check);
    target.todayBtn = Utils.findRequiredViewAsType(source, R.id.tvToday, "field 'todayBtn'", TextView.class);
    target.recordNoneEditArea = Utils.findRequiredViewAsType(source, R.id.recordNoneEditArea, "field 'recordNoneEditArea'", ViewGroup.class);
    target.editFragmentHolder = source.findViewById(R.id.editFragmentHolder);
    target.textViewToday = Utils.findRequiredViewAsType(source, R.id.tvBackToday, "field 'textViewToday'", TextView.class);
    target.bottomFrame = Utils.findRequiredViewAsType(source, R.id.bottomFrame, "field 'bottomFrame'", LinearLayout.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.llScrollContent, "field 'scrollContent'", LinearLayout.class);
    target.tvPeriodPredictImproving = Utils.findRequiredViewAsType(source, R.id.tv_improving_predict, "field 'tvPeriodPredictImproving'", TextView.class);
    target.tvImprovePeriodFinish = Utils.findRequiredViewAsType(source, R.id.tv_improve_predict_finish, "field 'tvImprovePeriodFinish'", TextView.class);
    target.lavImproveAnim = Utils.findRequiredViewAsType(source, R.id.lav_improve, "field 'lavImproveAnim'", LottieAnimationView.class);
    target.llDescContainer = Utils.findRequiredViewAsType(source, R.id.ll_desc_container, "field 'llDescContainer'", LinearLayout.class);
    target.ivDescClickFlag = Utils.findRequiredViewAsType(source, R.id.iv_desc_click_flag, "field 'ivDescClickFlag'", ImageView.class);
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
