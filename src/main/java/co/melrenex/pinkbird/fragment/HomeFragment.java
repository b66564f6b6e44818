/*
 * Draws the home cycle dial and picks which card appears above it. refreshDashboard calls
 * loadCycleData, which reads the period record and cycle lengths into fields.
 * computeDashboardAngles turns those into angles, and the arcs, pointer and day labels are placed
 * from them. resolveStateAt then maps the pointer to a dial state, and updateCenterState fills the
 * centre texts and tip strings from it. updateCenterState posts a card state to the shared
 * home-state LiveData, and the observer set in onViewCreated shows the matching card. These steps
 * share fields, so data must be loaded before angles are computed, and angles before the arcs or
 * the state are derived.
 */
package co.melrenex.pinkbird.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.OnClick;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.NotesEditActivity;
import co.melrenex.pinkbird.activity.TipsActivity;
import co.melrenex.pinkbird.activity.VipActivity;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.bean.PeriodData;
import co.melrenex.pinkbird.calculator.MensesDataProvider;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.view.MultiStateDashboardView;
import co.melrenex.pinkbird.view.RateMiniBar;

import com.airbnb.lottie.LottieAnimationView;
import com.synerix.android.purchase.PurchaseAgent;
import com.github.sundeepk.compactcalendarview.AnimatorListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.LocaleConfig;

import analytics.AnalyticsLogger;
import analytics.SessionTracker;
import app.period.sync.AppRepositories;
import app.period.sync.PeriodSyncManager;
import app.util.AppHelper;
import app.util.AppPrefs;
import app.util.CalendarDateUtils;
import app.util.CycleWeightTable;
import app.util.PeriodRecordPolicy;
import app.util.SupportMail;
import app.util.UiHelper;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HomeFragment extends BaseFragment {
    /**
     * Colours are read once, when the class is loaded. Arc 100 uses the base colour, arc 200
     * (fertile label) the secondary colour, arc 300 (one-degree marker) the fertile colour, and
     * arc 400 the period colour.
     */
    public static final int arcColorSecondary = UiHelper.getColor(R.color.colorSecondary),
            arcColorFertile = UiHelper.getColor(R.color.color_fertiled),
            arcColorPeriod = UiHelper.getColor(R.color.colorPrimary),
            arcColorBase = UiHelper.getColor(R.color.h_gray);
    @BindView(R.id.lav_home_guide_record_arrow)
    LottieAnimationView lavHomeGuideRecordArrow;
    /**
     * The empty-state label. showEmptyState shows it and updateDashboardArcs hides it.
     */
    @BindView(R.id.flHomeGuide)
    TextView tvNoRecords;
    @BindView(R.id.ivPinkbird)
    ImageView ivPinkbird;
    @BindView(R.id.tvTipsTitle)
    TextView tvTipsTitle;
    @BindView(R.id.tvTipsContent)
    TextView tvTipsContent;
    @BindView(R.id.tvMore)
    TextView tvMore;
    @BindView(R.id.mTipsLl)
    ViewGroup mTipsLl;
    @BindView(R.id.dashboard_multistate)
    MultiStateDashboardView dashboardView;
    @BindView(R.id.rlGoVip)
    View rlGoVip;
    @BindView(R.id.topAreaFrame)
    FrameLayout topAreaFrame;
    /**
     * Looked up by hand in onViewCreated rather than bound, so it can be null; showRateBar and
     * onClick check for that.
     */
    RateMiniBar rateMiniBar;
    /**
     * Origin of the dial. The ring sweeps 342 degrees from here, so it ends at 261, which matches
     * arc 100 and the last day label placed in updateDashboardArcs.
     */
    private float startAngle = -81f;
    /**
     * Width of one cycle day on the dial, 342 / cycleLength; for a 28-day cycle about 12.214
     * degrees.
     */
    private float degreesPerDay;
    /**
     * Day of the cycle counted from 1 at the period start. It can be zero or negative when the
     * period start is after today.
     */
    private int cycleDay;
    /**
     * Day counts set by loadCycleData; the ovulation values are offsets in days from the period
     * start.
     */
    private int periodLength;
    private int cycleLength;
    private int ovulationStartDay;
    private int ovulationDuration;
    private int ovulationDay;
    private Date periodStartDate, periodEndDate;
    /**
     * Absolute angles derived in computeDashboardAngles; each one is startAngle plus a day offset
     * times degreesPerDay.
     */
    private float periodEndAngle;
    private float ovulationStartAngle;
    private float ovulationEndAngle;
    private float currentDayStartAngle;
    private float currentDayEndAngle;
    private float pointerAngle;
    /**
     * Dial state produced by resolveStateAt, or 4 when no data exists. This is separate from the
     * card state held in the shared LiveData, although resolveHomeState reads it.
     */
    private int homeState = 4;
    /**
     * Filled by updateCenterState for the current dial state, shown by showTipsCard and passed to
     * TipsActivity on tap.
     */
    private String tipsTitle = "", tipsContent = "";
    /**
     * Loaded from resources on first use in updateCenterState, then kept for the rest of the
     * fragment's life.
     */
    private String[] dayTitles, dayMessages,
            prePeriodTitles, prePeriodMessages,
            followingTitles, followingMessages,
            postOvulationTitles, postOvulationMessages;
    /**
     * Last card state handled by the home-state observer. onClick uses it to route taps, and the
     * observer uses it to log show events only when the state changes.
     */
    private int currentState = 0;
    /**
     * Kept so stopBirdAnimation can cancel the endlessly repeating pulse.
     */
    private AnimatorSet birdAnimatorSet;

    /**
     * Tip cards and the rate bar are only shown in these two locales. Elsewhere the top frame is
     * hidden, and tapping the bird opens a support email.
     */
    public static boolean isSupportedLanguage() {
        return LocaleConfig.isCurrentLang(Locale.SIMPLIFIED_CHINESE)
                || LocaleConfig.isCurrentLang(Locale.ENGLISH);
    }

    /**
     * Needs the angle fields from computeDashboardAngles, so it must run after that method.
     */
    private void updateDashboardArcs() {
        // Make sure the empty-state label does not linger on top of the rebuilt dashboard.
        tvNoRecords.setVisibility(View.GONE);
        dashboardView.getArcState(400)
                .setStartAngle(startAngle)
                .setSweepAngle(periodEndAngle - startAngle);

        // Chooses where the fertile arc starts so it never draws over the period arc. Example with
        // a 28-day cycle, period 5, ovulation start 11, duration 10: periodEnd ≈ -19.93, ovStart ≈
        // 53.36, ovEnd = 175.5. The period ends before the window, so the arc starts at 53.36 and
        // sweeps ≈ 122.14. A period ending past ovEnd gives a zero sweep.
        float startAngle = periodEndAngle >= ovulationEndAngle ?
                ovulationEndAngle :
                (periodEndAngle > ovulationStartAngle ?
                        periodEndAngle :
                        ovulationStartAngle);
        float sweepAngle = ovulationEndAngle - startAngle;
        dashboardView.getArcState(200)
                .setStartAngle(startAngle)
                .setSweepAngle(sweepAngle);

        // One-degree tick at the middle of the ovulation-day slice. With ovulationDay 16 the slice
        // runs from ≈114.43 to ≈126.64, so the tick sits at ≈120.54.
        dashboardView.getArcState(300)
                .setStartAngle(currentDayStartAngle + (currentDayEndAngle - currentDayStartAngle) / 2f)
                .setSweepAngle(1);

        // Cleared first so labels from an earlier, longer period do not remain.
        dashboardView.clearDialText();
        for (int i = 0; i < periodLength; i++) {
            dashboardView.addDialTextState(i + 1,
                    new MultiStateDashboardView.DialTextDrawState()
                            .setText((i + 1) + "")
                            .setColor(Color.WHITE)
                            .setStartAngle(this.startAngle + degreesPerDay * i)
                            .setSweepAngle(degreesPerDay));
        }
        // Labels the final slice with the cycle length. The slice ends at 261, the end of the
        // 342-degree ring.
        dashboardView.addDialTextState(cycleLength,
                new MultiStateDashboardView.DialTextDrawState()
                        .setText(cycleLength + "")
                        .setColor(UiHelper.getColor(R.color.c_black_33))
                        .setStartAngle(261f - degreesPerDay)
                        .setSweepAngle(degreesPerDay));
    }

    /**
     * Runs at the start of every refresh. It re-registers all four arcs, which resets the
     * "predicted" labels that updateCenterState case 3 may have set. Arcs 200 and 400 start with
     * zero sweep until updateDashboardArcs sizes them; arc 300 gets only a colour here.
     */
    private void initArcStates() {
        dashboardView
                .putArcState(new MultiStateDashboardView.ArcState.StateBuilder()
                        .setId(100)
                        .setColor(arcColorBase)
                        .setStartAngle(-81)
                        .setSweepAngle(342)
                        .build())
                .putArcState(new MultiStateDashboardView.ArcState.StateBuilder()
                        .setId(200)
                        .setColor(arcColorSecondary)
                        .setStartAngle(0)
                        .setSweepAngle(0)
                        .setLabel(getResources().getString(R.string.title_fertile).toUpperCase(LocaleConfig.getAppLocale()))
                        .build())
                .putArcState(new MultiStateDashboardView.ArcState.StateBuilder()
                        .setId(300)
                        .setColor(arcColorFertile)
                        .build())
                .putArcState(new MultiStateDashboardView.ArcState.StateBuilder()
                        .setId(400)
                        .setColor(arcColorPeriod)
                        .setStartAngle(0)
                        .setSweepAngle(0)
                        .setLabel(getResources().getString(R.string.title_period).toUpperCase(LocaleConfig.getAppLocale()))
                        .build());
        // Slot 2 holds the main day text and gets the large size. Slots 0, 1, 3 and 4 (date,
        // status, secondary text, percent) use the smaller size, matching what updateCenterState
        // writes.
        dashboardView.setCenterTextSize(2, UiHelper.getDimensionPixelSize(R.dimen.text_large_40))
                .setCenterTextSize(1, UiHelper.getDimensionPixelSize(R.dimen.text_large_18))
                .setCenterTextSize(0, UiHelper.getDimensionPixelSize(R.dimen.text_large_18))
                .setCenterTextSize(3, UiHelper.getDimensionPixelSize(R.dimen.text_large_18))
                .setCenterTextSize(4, UiHelper.getDimensionPixelSize(R.dimen.text_large_18));
    }

    private void updatePointer() {
        try {
            // The pointer is one day-slice wide. Exceptions from the view are printed and
            // swallowed, so the refresh continues.
            dashboardView.setPointer(pointerAngle, degreesPerDay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTextLines(TextView view, int linesCount) {
        // Both calls are needed so the text is capped at, and also takes up exactly, this many
        // lines, which keeps the card height fixed.
        view.setMaxLines(linesCount);
        view.setLines(linesCount);
    }

    @Override
    int getLayoutId() {
        return R.layout.frag_home;
    }

    private void showHomeGuide() {
        lavHomeGuideRecordArrow.setVisibility(View.VISIBLE);
        lavHomeGuideRecordArrow.playAnimation();
        // A new listener is added on every call; stopGuideArrow removes all of them. When the
        // arrow animation ends, the host MainActivity shows its click dot.
        lavHomeGuideRecordArrow.addAnimatorListener(new AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showClickDot();
                }
            }
        });
    }

    /**
     * Called from updateCenterState case 4.
     */
    private void showEmptyState() {
        // Reset the dashboard back to the very first launch experience when no cycle data exists yet.
        dashboardView.clearDialText();
        dashboardView.setCenterCircleColor(Color.WHITE);
        dashboardView.clearPointer();
        dashboardView.clearCenterText();
        // All arcs are dropped and only the full base ring is put back, so no period or fertile
        // arc remains.
        dashboardView.clearArcState();
        dashboardView.putArcState(new MultiStateDashboardView.ArcState.StateBuilder()
                .setId(100)
                .setColor(arcColorBase)
                .setStartAngle(-81)
                .setSweepAngle(342)
                .build());
        tvNoRecords.setText(R.string.label_no_records_2);
        tvNoRecords.setVisibility(View.VISIBLE);
        dashboardView.invalidateDrawParameters();

        // Posts only on the old UI, when the guide has not been shown before, the data store
        // allows it, no records exist and the user has not purchased. The observer in
        // onViewCreated checks the records again after a delay before it shows the arrow.
        if (!AppHelper.isNewUi() && !AppPrefs.getBoolean("key_has_show_home_guide")
                && AppRepositories.DataStore.canShowHomeGuide()
                && RecordsRepository.INSTANCE.getRecordsCount() == 0
                && !App.isPurchased) {
            // Ask for the record guide arrow while nothing has been recorded yet.
            AppRepositories.DataStore.getShowHomeGuide().postValue(true);
        }
    }

    /**
     * Called when the VIP state becomes paid. Unsupported locales hide the top frame but keep its
     * layout space.
     */
    private void updateTipsCard() {
        if (isSupportedLanguage()) {
            showTipsCard();
        } else {
            UiHelper.setVisible(topAreaFrame, View.INVISIBLE);
        }
    }

    /**
     * Each card variant sets the visibility of every shared card view it uses, because the same
     * views serve all variants. A view a variant does not touch keeps its previous visibility.
     */
    private void showCycleStartTips() {
        UiHelper.setVisible(rateMiniBar, View.GONE);
        UiHelper.setVisible(mTipsLl, View.VISIBLE);
        UiHelper.setVisible(tvTipsTitle, View.GONE);
        UiHelper.setVisible(tvTipsContent, View.VISIBLE);
        UiHelper.setVisible(tvMore, View.GONE);
        tvTipsContent.setText(R.string.card_t_cycle_start);
        // One line, with a trailing arrow drawable that signals the card is tappable.
        setTextLines(tvTipsContent, 1);
        tvTipsContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_home_btn_arrow, 0);
    }

    private void showPinkbirdTips() {
        UiHelper.setVisible(rateMiniBar, View.GONE);
        UiHelper.setVisible(mTipsLl, View.VISIBLE);
        UiHelper.setVisible(tvTipsTitle, View.GONE);
        UiHelper.setVisible(tvTipsContent, View.VISIBLE);
        UiHelper.setVisible(ivPinkbird, View.VISIBLE);
        UiHelper.setVisible(tvMore, View.VISIBLE);
        tvMore.setText(R.string.btn_about);
        tvTipsContent.setText(R.string.tv_multi_func);
        // Two lines with no drawable; the "more" button is relabelled as an about button.
        setTextLines(tvTipsContent, 2);
        tvTipsContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void showTipsCard() {
        // The null check skips the update when the bound views are not available.
        if (tvTipsTitle != null) {
            UiHelper.setVisible(rateMiniBar, View.GONE);
            UiHelper.setVisible(mTipsLl, View.VISIBLE);
            UiHelper.setVisible(tvTipsTitle, View.VISIBLE);
            UiHelper.setVisible(tvTipsContent, View.VISIBLE);
            UiHelper.setVisible(tvMore, View.VISIBLE);
            tvMore.setText(R.string.label_show_more);
            tvTipsTitle.setText(tipsTitle);
            tvTipsContent.setText(tipsContent);
            setTextLines(tvTipsContent, 1);
            // Clearing this flag changes resolveHomeState: once the tips card has been shown, a
            // later call that meets the rate conditions returns 4, the rate bar.
            App.isFirstForeground = false;
            tvTipsContent.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0);
        }
    }

    private void showGuideTips() {
        UiHelper.setVisible(mTipsLl, View.VISIBLE);
        UiHelper.setVisible(rateMiniBar, View.GONE);
        UiHelper.setVisible(ivPinkbird, View.VISIBLE);
        UiHelper.setVisible(tvTipsTitle, View.GONE);
        UiHelper.setVisible(tvTipsContent, View.VISIBLE);
        UiHelper.setVisible(tvMore, View.VISIBLE);
        tvTipsContent.setText(R.string.tips_how_to_use);
        tvMore.setText(R.string.btn_got);
        // Repeats the GONE already set through UiHelper just above.
        tvTipsTitle.setVisibility(View.GONE);
        setTextLines(tvTipsContent, 2);
        tvTipsContent.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                0,
                0);
    }

    /**
     * The rate bar replaces the tips layout in the same frame. A star tap does nothing here. A
     * cancel resets the bar on the UI thread, and is skipped when the fragment has no activity.
     */
    private void showRateBar() {
        if (rateMiniBar != null) {
            UiHelper.setVisible(rateMiniBar, View.VISIBLE);
            UiHelper.setVisible(mTipsLl, View.GONE);

            rateMiniBar.startClickGuideAnim();
            rateMiniBar.setOnRateClickListener(new RateMiniBar.onRateClickListener() {
                @Override
                public void onRatesClick(int stars) {
                }

                @Override
                public void onCancel() {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rateMiniBar.resetView();
                        }
                    });
                }
            });
        }
    }

    @OnClick({R.id.tvTipsTitle, R.id.tvTipsContent, R.id.tvMore, R.id.mTipsLl, R.id.ivPinkbird, R.id.rlGoVip})
    public void onClick(View view) {
        // Taps on the tips card parts fall through to the bird case unless the rate bar is
        // showing. In that case they are ignored.
        switch (view.getId()) {
            case R.id.tvMore:
            case R.id.mTipsLl:
            case R.id.tvTipsTitle:
            case R.id.tvTipsContent:
                if (rateMiniBar != null && rateMiniBar.getVisibility() == View.VISIBLE) {
                    break;
                }
                // Otherwise handled like a tap on the top frame.
            case R.id.ivPinkbird:
                // Routing by card state: 2 or 3 open the tip detail, 5 opens today's note editor,
                // 6 switches to the calendar tab. Other states do nothing.
                if (currentState == 2 || currentState == 3) {
                    if (!isSupportedLanguage()) {
                        if (getActivity() != null)
                            SupportMail.sendSupportEmail(getActivity());
                        return;
                    }
                    Intent intent = new Intent(getActivity(), TipsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", tipsTitle);
                    bundle.putString("content", tipsContent);
                    intent.putExtras(bundle);
                    // Request code 1000. onActivityResult is empty, so no result is acted on.
                    startActivityForResult(intent, 1000);
                    AnalyticsLogger.logEventSimple(getContext(), "TipsCard_Click");
                } else if (currentState == 5) {
                    if (getActivity() instanceof MainActivity) {
                        // Makes today's record (created if absent) the shared current record
                        // before NotesEditActivity starts.
                        PeriodSyncManager.INSTANCE.setCurrentRecord(PeriodRecordPolicy.INSTANCE.getOrCreateRecord(App.TODAY));
                        Intent intent = new Intent(App.context, NotesEditActivity.class);
                        startActivity(intent);
                    }
                } else if (currentState == 6) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).selectCalendarTab();
                    }
                }
                break;
            case R.id.rlGoVip:
                // Passes "TabHome" as the launch source.
                VipActivity.launch(mContext, "TabHome");
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A missing value is treated as 6. When the about card (5) was showing, 6 is posted so the
        // next view shows the guide card instead.
        if (AppHelper.unboxIntOr(AppRepositories.DataStore.getHomeState().getValue(), 6) == 5) {
            AppRepositories.DataStore.getHomeState().postValue(6);
        }

        AppRepositories.DataStore.getHomeState().removeObservers(this);
        AppRepositories.DataStore.getRefreshEvent().removeObservers(this);
        AppRepositories.DataStore.getDialogShowing().removeObservers(this);
        AppRepositories.DataStore.getShowHomeGuide().removeObservers(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with startBirdAnimation in onResume, so the endless pulse runs only while the
        // fragment is resumed.
        stopBirdAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        startBirdAnimation();
        // Only state 3 is pushed here, and only when it differs from the stored value, to avoid a
        // redundant observer callback.
        int state = resolveHomeState();
        if (3 == state) {
            if (3 != AppHelper.unboxIntOr(AppRepositories.DataStore.getHomeState().getValue(), 0)) {
                AppRepositories.DataStore.getHomeState().postValue(3);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rateMiniBar = view.findViewById(R.id.rate_mini_bar);

        // A refresh event rebuilds the whole dashboard, whatever value it carries.
        AppRepositories.DataStore.getRefreshEvent().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean refresh) {
                refreshDashboard();
            }
        });

        AppRepositories.DataStore.getShowHomeGuide().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean == Boolean.TRUE) {
                    // After 600 ms, records, dialogs and period days are checked again, because
                    // they can change during the delay. Any other value hides the arrow.
                    lavHomeGuideRecordArrow.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (RecordsRepository.INSTANCE.getRecordsCount() == 0 && getActivity() != null && !((MainActivity) getActivity()).isDialogShowing()
                                    && MensesDataProvider.INSTANCE.getPeriodRecordsByDay().size() == 0) {
                                // Reveal the record guide arrow once nothing has been recorded yet.
                                showHomeGuide();
                                // Mark the guide as shown so it does not reappear on the next launch.
                                AppPrefs.putBoolean("key_has_show_home_guide", true);
                            }
                        }
                    }, 600);
                } else {
                    stopGuideArrow();
                }
            }
        });
        AppRepositories.DataStore.getHomeState().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer homeState) {
                // A missing card state is handled as 2, the cycle-start tip.
                if (homeState == null) {
                    homeState = 2;
                }

                switch (homeState) {
                    case 2:
                        if (isSupportedLanguage()) {
                            UiHelper.setVisible(topAreaFrame, View.VISIBLE);
                            showCycleStartTips();
                        } else {
                            UiHelper.setVisible(topAreaFrame, View.INVISIBLE);
                        }
                        break;
                    case 3:
                        if (isSupportedLanguage()) {
                            showTipsCard();
                            // Report the tips-card exposure only when the home state changes.
                            if (currentState != homeState) {
                                AnalyticsLogger.logEventSimple(getActivity(), "TipsCard_Show");
                            }
                        } else {
                            UiHelper.setVisible(topAreaFrame, View.INVISIBLE);
                        }
                        break;
                    case 4:
                        if (isSupportedLanguage()) {
                            UiHelper.setVisible(topAreaFrame, View.VISIBLE);
                            showRateBar();
                            // Report the rate exposure only when the home state changes.
                            if (currentState != homeState) {
                                AnalyticsLogger.logEventWithParam(getActivity(), "Rate_Show", "FromView", "HomeBirdCard");
                            }
                        } else {
                            UiHelper.setVisible(topAreaFrame, View.INVISIBLE);
                        }
                        break;
                    case 5:
                        // Shown in every locale, unlike the other cards.
                        showPinkbirdTips();
                        break;
                    case 6:
                        if (isSupportedLanguage()) {
                            showGuideTips();
                        } else {
                            UiHelper.setVisible(topAreaFrame, View.INVISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                // Stored last so the comparisons above see the previous state.
                currentState = homeState;
            }
        });

        AppRepositories.DataStore.getDialogShowing().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // When a dialog closes, the card state is recomputed so the card that was held
                // back can appear.
                if (aBoolean == Boolean.FALSE) {
                    AppRepositories.DataStore.getHomeState().postValue(resolveHomeState());
                }
            }
        });

        // The first build of the dial; later builds come through the refresh-event observer.
        refreshDashboard();
        // Reports the dial state just set by refreshDashboard, not the card state.
        SessionTracker.trackTodayStatus(getActivity(), homeState);
        PurchaseAgent.INSTANCE.getSnapshot().vipState().observe(getViewLifecycleOwner(), this::onVipStatusChanged);
    }

    private void stopBirdAnimation() {
        ivPinkbird.clearAnimation();
        // Cancelling the set stops its endlessly repeating animators. The field is cleared so a
        // later stop does nothing.
        if (birdAnimatorSet != null) {
            birdAnimatorSet.cancel();
            birdAnimatorSet = null;
        }
    }

    private void startBirdAnimation() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any running pulse is stopped first, so two endless animations never drive the
                // bird at once.
                stopBirdAnimation();
                AnimatorSet animatorSet = createPulseAnimator(ivPinkbird);
                birdAnimatorSet = animatorSet;
                animatorSet.start();
            }
        });
    }

    /**
     * Clamps the index to the array bounds. Example with length 7: an index of 9 becomes 6 and an
     * index of -2 becomes 0. The array must not be empty.
     */
    private String pickMessage(String[] messages, int index) {
        if (index < 0) {
            index = 0;
        }
        if (index >= messages.length) {
            index = messages.length - 1;
        }
        return messages[index];
    }

    private String currentTimeText() {
        // Today's date with the weekday, abbreviated; it becomes centre slot 0.
        return DateUtils.formatDateTime(getContext(), new Date().getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL);
    }

    /**
     * Requires loadCycleData to have returned true, so that periodStartDate is set and cycleLength
     * is positive.
     */
    private void computeDashboardAngles() {
        // Split the dial into one slice per cycle day, then place the period and fertile arcs on it.
        degreesPerDay = 342f / cycleLength;
        // Example with cycleLength 28: degreesPerDay ≈ 12.214, and a 5-day period ends at ≈ 61.07
        // - 81 = -19.93.
        periodEndAngle = degreesPerDay * periodLength + startAngle;
        ovulationStartAngle = degreesPerDay * ovulationStartDay + startAngle;
        ovulationEndAngle = degreesPerDay * (ovulationStartDay + ovulationDuration) + startAngle;
        currentDayStartAngle = degreesPerDay * ovulationDay + startAngle;
        currentDayEndAngle = degreesPerDay * (ovulationDay + 1) + startAngle;

        Date now = new Date();
        // The day count is taken from the period start to now.
        int daysBetweenDates = CalendarDateUtils.daysBetweenDates(now, periodStartDate);
        // The modulo by cycleLength wraps the count back to day 1 once today passes the final
        // cycle day. Example: with cycleLength 28, 28 elapsed days gives cycleDay 28 % 28 + 1 = 1.
        cycleDay = daysBetweenDates % cycleLength + 1;
        // Puts the pointer at the start of today's slice. cycleDay 8 with a 28-day cycle gives 7 ×
        // 12.214 - 81 ≈ 4.5. Java's % keeps the sign, so -3 elapsed days give cycleDay -2 and an
        // angle below startAngle.
        pointerAngle = (cycleDay - 1) * degreesPerDay + startAngle;
    }

    /**
     * The first matching test wins. A fertile-start day for the period start overrides the angle
     * checks with 3. The ovulation-day slice (7) is tested before the wider fertile window (6), so
     * it takes priority. Angles below startAngle fall through to 4. Example with defaults and
     * cycleDay 17: the angle ≈ 114.43 lies in the ovulation-day slice, so the result is 7.
     */
    private int resolveStateAt(float angle) {
        return PeriodSyncManager.INSTANCE.isFertileStart(CalendarDay.from(periodStartDate)) ?
                3 :
                angle >= startAngle && angle < periodEndAngle ?
                        1 :
                        angle >= periodEndAngle && angle < ovulationStartAngle ?
                                2 :
                                angle >= currentDayStartAngle && angle < currentDayEndAngle ?
                                        7 :
                                        angle >= ovulationStartAngle && angle < ovulationEndAngle ?
                                                6 :
                                                angle >= ovulationEndAngle ?
                                                        5 :
                                                        4;
    }

    /**
     * States 1 and 6 use the period-day wording, 2 and 5 the plural cycle-day wording. Any other
     * state gets an empty string.
     */
    private String getDayText(int state, int day) {
        switch (state) {
            case 1:
            case 6:
                return getString(R.string.tip_period_txt, day);
            case 2:
            case 5:
                return getResources().getQuantityString(R.plurals.cycle_day, day, day);
        }
        return "";
    }

    /**
     * Maps to a card state. Once 5 has been posted it stays until changed elsewhere. When the rate
     * conditions hold, a supported locale on first foreground with a non-empty dial falls through
     * to 3, the tips card. An empty dial (4) gives 6, an unsupported locale gives 2, and
     * everything else gives 3.
     */
    private int resolveHomeState() {
        Integer isHomePeriodEnd = AppRepositories.DataStore.getHomeState().getValue();
        if (isHomePeriodEnd != null && isHomePeriodEnd == 5) {
            return 5;
        } else if (AppHelper.shouldSuppressRate() && !AppHelper.canShowRatePrompt() && !AppPrefs.hasRated()) {
            if (!isSupportedLanguage() || homeState == 4 || !App.isFirstForeground) {
                return 4;
            }
        } else if (homeState == 4) {
            return 6;
        } else if (!isSupportedLanguage()) {
            return 2;
        }
        return 3;
    }

    private void updateCenterState(int state) {
        // A cycleDay of 0 or below (a period start after today) is used as index 0.
        int dayIndex = Math.max(cycleDay, 0);
        boolean stateValid = false;
        String centerText2 = "";
        String status = "";
        String centerText3 = "";
        String percent = "";
        int circleColor = 0;
        int textColor = 0;
        mTipsLl.setVisibility(View.VISIBLE);
        ivPinkbird.setVisibility(View.VISIBLE);
        // The weight comes from the cycle position. The "0.#" format keeps at most one decimal, so
        // 12.345 becomes "12.3%". Period states blank it again below.
        float weight = CycleWeightTable.getCycleWeight(cycleDay,
                periodLength, ovulationStartDay, ovulationDay, ovulationStartDay + ovulationDuration);
        DecimalFormat format = new DecimalFormat("0.#");
        percent = format.format(weight) + "%";
        switch (state) {
            case 1:
                circleColor = arcColorPeriod;
                centerText2 = getDayText(state, dayIndex);
                textColor = Color.WHITE;
                status = getString(R.string.title_period);
                // The end date is abbreviated and shown in slot 3.
                centerText3 = getString(R.string.example_estimated_period_end_date,
                        DateUtils.formatDateTime(getContext(), periodEndDate.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                percent = "";
                if (dayTitles == null) {
                    dayTitles = getResources().getStringArray(R.array.tip_period_day_titles);
                    dayMessages = getResources().getStringArray(R.array.tip_period_day);
                }
                // The tip index is the cycle day, so day 3 of the period picks entry 3, clamped to
                // the array length.
                tipsTitle = pickMessage(dayTitles, dayIndex);
                tipsContent = pickMessage(dayMessages, dayIndex);
                stateValid = true;
                break;
            case 3: {
                circleColor = UiHelper.getColor(R.color.circle_predicted_period);
                textColor = Color.WHITE;
                status = getString(R.string.title_period);
                // dayIndex becomes the number of days from today to the queried day. Zero shows
                // the predicted label and tip 1. Example: 2 days gives "day 3" and tip 3.
                CalendarDay periodStartDay = PeriodSyncManager.INSTANCE.getQueryDay(CalendarDay.today());
                if (periodStartDay != null) {
                    dayIndex = CalendarDateUtils.daysBetweenDays(CalendarDay.today(), periodStartDay);
                }
                int tipIndex;
                if (dayIndex == 0) {
                    status = getString(R.string.predicted_period);
                    centerText2 = getResources().getString(R.string.tip_period_txt, 1);
                    tipIndex = 1;
                } else {
                    tipIndex = dayIndex + 1;
                    centerText2 = getResources().getString(R.string.xth_day, tipIndex);
                }
                stateValid = true;
                percent = "";
                if (dayTitles == null) {
                    dayTitles = getResources().getStringArray(R.array.tip_period_day_titles);
                    dayMessages = getResources().getStringArray(R.array.tip_period_day);
                }
                tipsTitle = pickMessage(dayTitles, tipIndex);
                tipsContent = pickMessage(dayMessages, tipIndex);
                // Relabels both arcs as predicted; the next initArcStates restores the plain
                // labels.
                dashboardView.getArcState(400)
                        .setLabel(getString(R.string.predicted_period).toUpperCase(LocaleConfig.getAppLocale()));
                dashboardView.getArcState(200)
                        .setLabel(getString(R.string.predicted_fertile).toUpperCase(LocaleConfig.getAppLocale()));
                break;
            }
            case 7:
                circleColor = UiHelper.getColor(R.color.circle_fertile);
                centerText2 = getString(R.string.title_ovulation_starts).toUpperCase();
                centerText3 = getString(R.string.text_probability_highest);
                stateValid = true;
                if (followingTitles == null) {
                    followingTitles = getResources().getStringArray(R.array.tip_fertile_title);
                    followingMessages = getResources().getStringArray(R.array.tip_fertile);
                }
                // The ovulation day always uses fertile tip entry 4.
                tipsTitle = pickMessage(followingTitles, 4);
                tipsContent = pickMessage(followingMessages, 4);
                textColor = Color.WHITE;
                break;
            case 2:
                centerText3 = getString(R.string.label_pre_period);
                textColor = UiHelper.getColor(R.color.c_black_33);
                circleColor = arcColorBase;
                status = getString(R.string.title_period_coming);
                // Example with ovulationStartDay 11 and dayIndex 8: the text uses 4. The tip index
                // dayIndex - periodLength gives 8 - 5 = 3.
                centerText2 = getDayText(state, ovulationStartDay - dayIndex + 1);
                stateValid = true;
                if (prePeriodTitles == null) {
                    prePeriodTitles = getResources().getStringArray(R.array.tip_pre_period_title);
                    prePeriodMessages = getResources().getStringArray(R.array.tip_pre_period);
                }
                int index = dayIndex - periodLength;
                tipsTitle = pickMessage(prePeriodTitles, index);
                tipsContent = pickMessage(prePeriodMessages, index);
                break;
            case 6:
                circleColor = UiHelper.getColor(R.color.circle_fertile);
                textColor = Color.WHITE;
                status = getString(R.string.text_pregnancy_chance_high);
                centerText3 = getString(R.string.title_fertile_stage);
                // Example with dayIndex 14 and ovulationStartDay 11: fertileIndex 3 and tip index
                // 4. When the window starts inside the period (start 3, period 5, dayIndex 7), the
                // overlap is subtracted: 4 - 2 = 2.
                int fertileIndex = dayIndex - ovulationStartDay;
                if (ovulationStartDay <= periodLength) {
                    fertileIndex = fertileIndex - (periodLength - ovulationStartDay);
                }
                centerText2 = getDayText(state, fertileIndex);
                stateValid = true;
                if (followingTitles == null) {
                    followingTitles = getResources().getStringArray(R.array.tip_fertile_title);
                    followingMessages = getResources().getStringArray(R.array.tip_fertile);
                }
                tipsTitle = pickMessage(followingTitles, dayIndex - ovulationStartDay + 1);
                tipsContent = pickMessage(followingMessages, dayIndex - ovulationStartDay + 1);
                break;
            case 5:
                circleColor = arcColorBase;
                status = getString(R.string.title_ovulation_ends);
                centerText3 = getString(R.string.label_pre_period);
                // Shows the days left in the cycle, for example 28 - 24 = 4. Out-of-range day
                // indexes show 1.
                if (dayIndex < cycleLength && dayIndex > 0)
                    centerText2 = getDayText(state, cycleLength - dayIndex);
                else
                    centerText2 = getDayText(state, 1);
                textColor = UiHelper.getColor(R.color.c_black_33);
                stateValid = true;
                if (postOvulationTitles == null) {
                    postOvulationTitles = getResources().getStringArray(R.array.tip_post_period_title);
                    postOvulationMessages = getResources().getStringArray(R.array.tip_post_period);
                }
                // Counts from the first day after the fertile window. With start 11, duration 10
                // and dayIndex 24, the index is 4.
                tipsTitle = pickMessage(postOvulationTitles, dayIndex - ovulationStartDay - ovulationDuration + 1);
                tipsContent = pickMessage(postOvulationMessages, dayIndex - ovulationStartDay - ovulationDuration + 1);
                break;
            case 4:
                showEmptyState();
                // Falls through: the empty state has no center texts.
            default:
                break;
        }
        // Only states with centre content redraw the texts and post the resolved card state. State
        // 4 and unknown states post 6, the guide card.
        if (stateValid) {
            String centerText1 = currentTimeText();
            dashboardView.setCenterCircleColor(circleColor);
            dashboardView.setCenterTextColor(textColor);
            dashboardView.setCenterText(3, centerText3);
            dashboardView.setCenterText(4, percent);
            dashboardView.setCenterText(0, centerText1);
            dashboardView.setCenterText(1, status);
            dashboardView.setCenterText(2, centerText2);
            dashboardView.invalidateDrawParameters();

            AppRepositories.DataStore.getHomeState().postValue(resolveHomeState());
        } else {
            AppRepositories.DataStore.getHomeState().postValue(6);
        }
    }

    private void stopGuideArrow() {
        // Hides the arrow and drops every listener added by showHomeGuide, so a stale listener
        // cannot show the click dot later.
        lavHomeGuideRecordArrow.clearAnimation();
        lavHomeGuideRecordArrow.setVisibility(View.GONE);
        lavHomeGuideRecordArrow.removeAllAnimatorListeners();
    }

    private boolean loadCycleData() {
        // Lengths come from the profile only when one is loaded; a period record below overrides
        // periodLength.
        if (AppRepositories.DataStore.getUserProfile().getValue() != null) {
            periodLength = MensesDataProvider.INSTANCE.getPeriodLength();
            cycleLength = MensesDataProvider.INSTANCE.getCycleLength();
        }
        PeriodData periodRecord = PeriodSyncManager.INSTANCE.getTodayPeriodData();
        Calendar periodStartCal = null;
        Calendar periodEndCal = null;
        if (periodRecord != null) {
            periodStartCal = periodRecord.getPeriodStart();
            periodEndCal = periodRecord.getPeriodEnd();
            Calendar ovulationStartCal = periodRecord.getOvulationStart();
            Calendar ovulationEndCal = periodRecord.getOvulationEnd();
            Calendar ovulationDayCal = periodRecord.getOvulationDay();
            // Offsets are counted in days from the period start; the window length includes both
            // end days, hence +1.
            ovulationStartDay = CalendarDateUtils.daysBetweenCalendars(ovulationStartCal, periodStartCal);
            ovulationDuration = CalendarDateUtils.daysBetweenCalendars(ovulationEndCal, ovulationStartCal) + 1;
            // A window starting before the period is cut back. Example: start -2 with duration 10
            // becomes start 1 with duration 8.
            if (ovulationStartDay < 0) {
                ovulationDuration = ovulationDuration + ovulationStartDay;
                ovulationStartDay = 1;
            }

            ovulationDay = CalendarDateUtils.daysBetweenCalendars(ovulationDayCal, periodStartCal);
            periodLength = CalendarDateUtils.daysBetweenCalendars(periodEndCal, periodStartCal) + 1;
        } else {
            // Default offsets used when today has no period record.
            ovulationStartDay = 11;
            ovulationDuration = 10;
            ovulationDay = 16;
        }
        // Values of zero or below fall back to a 5-day period and a 28-day cycle, which keeps the
        // division in computeDashboardAngles valid.
        if (periodLength <= 0) {
            periodLength = 5;
        }
        if (cycleLength <= 0) {
            cycleLength = 28;
        }
        boolean hasData = true;
        // Without a start date the method reports no data and clears the stored has-data flag. In
        // that case the date fields keep their earlier values.
        if (periodRecord == null || periodStartCal == null) {
            hasData = false;
            AppPrefs.setHasCycleData(false);
        } else {
            periodStartDate = periodStartCal.getTime();
            periodEndDate = periodEndCal != null ? periodEndCal.getTime() : null;
        }
        // Zero values are replaced with the same defaults as the no-record case.
        if (ovulationDuration == 0) {
            ovulationDuration = 10;
        }
        if (ovulationDay == 0) {
            ovulationDay = 16;
        }
        return hasData;
    }

    private void refreshDashboard() {
        // Arcs are reset before loading, so labels changed in an earlier pass do not carry over.
        initArcStates();
        if (loadCycleData()) {
            // Rebuild the arcs from the latest period/cycle data and sync the center copy.
            computeDashboardAngles();
            updatePointer();
            updateDashboardArcs();

            // The dial state is taken from the pointer, so it must be computed after
            // updatePointer's inputs are set.
            homeState = resolveStateAt(pointerAngle);
        } else {
            // No cycle data is stored yet, so show the first-launch empty state.
            homeState = 4;
        }
        // Also runs in the empty case, where state 4 leads to showEmptyState.
        updateCenterState(homeState);
    }

    private void onVipStatusChanged(Boolean isPaid) {
        // A paid user gets the tips card. The VIP entry becomes INVISIBLE, so its layout space is
        // kept.
        if (isPaid) {
            updateTipsCard();
            rlGoVip.setVisibility(View.INVISIBLE);
        } else {
            rlGoVip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales the view between 1.0 and 1.1 over 500 ms each way and repeats forever. The caller
     * must cancel it, as onPause does through stopBirdAnimation.
     */
    public static AnimatorSet createPulseAnimator(View target) {
        // 1. 放大动画
        ObjectAnimator scaleXUp = ObjectAnimator.ofFloat(target, View.SCALE_X, 1.0f, 1.1f).setDuration(500);
        ObjectAnimator scaleYUp = ObjectAnimator.ofFloat(target, View.SCALE_Y, 1.0f, 1.1f).setDuration(500);

        // 使用 REVERSE 模式 + 无限次重复
        scaleXUp.setRepeatMode(ObjectAnimator.REVERSE);
        // REVERSE plays every second repeat backwards from 1.1 to 1.0, so one full pulse lasts
        // 1000 ms.
        scaleYUp.setRepeatMode(ObjectAnimator.REVERSE);
        scaleXUp.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYUp.setRepeatCount(ObjectAnimator.INFINITE);

        // 2. 设置动画集合
        AnimatorSet animatorSet = new AnimatorSet();
        // Both axes start together and share timing, so the view keeps its aspect ratio while it
        // scales.
        animatorSet.playTogether(scaleXUp, scaleYUp);

        // Returned unstarted; startBirdAnimation starts it and keeps it for cancelling.
        return animatorSet;
    }
}
