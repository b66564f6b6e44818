/*
 * Finds the calendar screen's views in an inflated layout and stores them in CalendarFragment's
 * package-visible fields, then clears those fields again on unbind. The constructor needs the
 * fragment's layout to be already inflated as source. unbind must follow it exactly once, and the
 * fragment must not touch these fields after that, because they are then null.
 */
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

public final class CalendarFragment_ViewBinding implements Unbinder {
  private CalendarFragment target;

  /**
   * Each findRequiredViewAsType call throws, with the quoted field description, if the id is
   * missing or the view has another type. A layout that lacks one of these views therefore fails
   * here at bind time rather than later, when the field is first used.
   */
  public CalendarFragment_ViewBinding(CalendarFragment target, View source) {
    this.target = target;

    target.ibtnPrevMonth = Utils.findRequiredViewAsType(source, R.id.ibtn_prev_month, "field 'ibtnPrevMonth'", ImageView.class);
    target.ibtnNextMonth = Utils.findRequiredViewAsType(source, R.id.ibtn_next_month, "field 'ibtnNextMonth'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.calendarView = Utils.findRequiredViewAsType(source, R.id.compactcalendar_view, "field 'calendarView'", CompactCalendarView.class);
    target.periodCheckView = Utils.findRequiredViewAsType(source, R.id.period_check_view, "field 'periodCheckView'", PeriodCheckView.class);
    // This divider, the edit fragment holder, the custom bar and the top bar are looked up with
    // plain findViewById, so they are optional. Each of these fields is null when the layout does
    // not contain its id, and the fragment has to check for that before using it.
    target.dividerBelowPeriodCheck = source.findViewById(R.id.divider_below_period_check);
    target.todayBtn = Utils.findRequiredViewAsType(source, R.id.todayBtn, "field 'todayBtn'", TextView.class);
    target.recordNoneEditArea = Utils.findRequiredViewAsType(source, R.id.record_none_edit_area, "field 'recordNoneEditArea'", ViewGroup.class);
    target.editFragmentHolder = source.findViewById(R.id.edit_fragment_holder);
    target.textViewToday = Utils.findRequiredViewAsType(source, R.id.textViewToday, "field 'textViewToday'", TextView.class);
    target.bottomFrame = Utils.findRequiredViewAsType(source, R.id.bottom_frame, "field 'bottomFrame'", LinearLayout.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scroll_content, "field 'scrollContent'", LinearLayout.class);
    target.tvPeriodPredictImproving = Utils.findRequiredViewAsType(source, R.id.tv_improve_predict, "field 'tvPeriodPredictImproving'", TextView.class);
    target.tvImprovePeriodFinish = Utils.findRequiredViewAsType(source, R.id.tv_improve_period_finish, "field 'tvImprovePeriodFinish'", TextView.class);
    target.lavImproveAnim = Utils.findRequiredViewAsType(source, R.id.lav_improve_anim, "field 'lavImproveAnim'", LottieAnimationView.class);
    target.llDescContainer = Utils.findRequiredViewAsType(source, R.id.ll_desc_container, "field 'llDescContainer'", LinearLayout.class);
    target.ivDescClickFlag = Utils.findRequiredViewAsType(source, R.id.iv_desc_click_flag, "field 'ivDescClickFlag'", ImageView.class);
    target.customAppBarLayout = source.findViewById(R.id.custom_bar);
    target.topBar = source.findViewById(R.id.top_bar);
  }

  @Override
  public void unbind() {
    CalendarFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of quietly running again over
    // fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field leaves the fragment holding no references into the old view hierarchy.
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
