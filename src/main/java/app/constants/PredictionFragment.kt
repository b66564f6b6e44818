/*
 * Shows the prediction report: two cards for symptom and mood predictions and six forecast rows,
 * all filled from ApiClient.predictResult. updateCycleDays() starts the request, choosing its
 * arguments from today's period data and the user profile. It runs once on setup and again
 * whenever the VIP state LiveData emits, and that observer also shows or hides the try-free
 * banner. A loading view stays up until a result arrives. Reaching the bottom of the scroll view
 * logs an analytics event, at most once per quiet second.
 */
package app.constants

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import analytics.AnalyticsLogger
import app.api.ApiClient
import app.period.sync.AppRepositories
import app.period.sync.PeriodSyncManager
import app.util.CalendarDateUtils
import app.util.DebugLog
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.activity.VipActivity
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.net.response.PredictBean
import co.melrenex.pinkbird.net.response.PredictItem
import co.melrenex.pinkbird.view.ForecastView
import co.melrenex.pinkbird.view.LoadingView
import co.melrenex.pinkbird.view.MyScrollView
import co.melrenex.pinkbird.view.PredictCard
import com.synerix.android.purchase.PurchaseAgent
import com.prolificinteractive.materialcalendarview.CalendarDay

class PredictionFragment : Fragment() {

    private lateinit var viewModel: PredictionViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.prediction_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(PredictionViewModel::class.java)
        // Type 0 and type 1 tell the two cards apart. Card 1 later gets the symptom predictions
        // and card 2 the mood predictions.
        requireView().findViewById<PredictCard>(R.id.predictCard1).setType(0)
        requireView().findViewById<PredictCard>(R.id.predictCard2).setType(1)

        requireView().findViewById<LoadingView>(R.id.loadingView).show()
        requireView().findViewById<MyScrollView>(R.id.scrollView)
                .onScrollChangedListener = object : MyScrollView.OnScrollChangedListener {
                    // This holds the time of the last bottom-reached event, not of the last logged
                    // one, so a run of events less than a second apart logs only once.
                    private var lastLogTime = 0L
                    override fun onScrollChanged(
                            scrollX: Int,
                            scrollY: Int,
                            oldScrollX: Int,
                            oldScrollY: Int
                    ) {
                        if (!requireView().findViewById<MyScrollView>(R.id.scrollView)
                                        .canScrollVertically(1)
                        ) {
                            // Example: events at t, t+500 and t+1200 ms log only at t, because
                            // each gap from the previous event is under 1000. Starting from 0, the
                            // first event always logs.
                            if (System.currentTimeMillis() - lastLogTime > 1000) {
                                AnalyticsLogger.logEventSimple(
                                        activity,
                                        "Page_Reports_prediction_slide"
                                )
                            }
                            lastLogTime = System.currentTimeMillis()
                        }
                    }
                }
        PurchaseAgent.snapshot.vipState().observe(viewLifecycleOwner, Observer {
            if (it) {
                requireView().findViewById<RelativeLayout>(R.id.rlTryFree).visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlTryFree).visibility =
                        View.VISIBLE
            }
            // LiveData hands a new observer its current value if one is set. In that case this
            // requests a prediction in addition to the call at the end of onActivityCreated.
            updateCycleDays()
        })

        ApiClient.predictResult.observe(
                viewLifecycleOwner,
                Observer<PredictBean> { bean ->
                    requireView().findViewById<LoadingView>(R.id.loadingView).hide()
                    // setText resets each title before the demo suffix is appended, so repeated
                    // results never stack the suffix.
                    requireView().findViewById<AppCompatTextView>(R.id.tvTodayExpTitle)
                            .setText(R.string.today_expectation)
                    requireView().findViewById<AppCompatTextView>(R.id.tvForecastTitle)
                            .setText(R.string.your_forecast)
                    // demo data gets a suffix on both titles
                    if (bean.demo) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvTodayExpTitle)
                                .append(" (" + getString(R.string.demo) + ")")
                        requireView().findViewById<AppCompatTextView>(R.id.tvForecastTitle)
                                .append(" (" + getString(R.string.demo) + ")")
                    }
                    // Entry 0 feeds both cards, and entries 1 to 6 go to the forecast rows with
                    // the same index. getOrNull yields null for a missing or short list, and that
                    // null is passed on to bindData.
                    val nextWeek: PredictItem? =
                            bean.data?.getOrNull(0)
                    requireView().findViewById<PredictCard>(R.id.predictCard1)
                            .bindData(nextWeek?.symptomPre, nextWeek?.commonSymptomPre)
                    requireView().findViewById<PredictCard>(R.id.predictCard2)
                            .bindData(nextWeek?.moodPre, nextWeek?.commonMoodPre)
                    requireView().findViewById<ForecastView>(R.id.forecastView1)
                            .bindData(bean.data?.getOrNull(1), 1)
                    requireView().findViewById<ForecastView>(R.id.forecastView2)
                            .bindData(bean.data?.getOrNull(2), 2)
                    requireView().findViewById<ForecastView>(R.id.forecastView3)
                            .bindData(bean.data?.getOrNull(3), 3)
                    requireView().findViewById<ForecastView>(R.id.forecastView4)
                            .bindData(bean.data?.getOrNull(4), 4)
                    requireView().findViewById<ForecastView>(R.id.forecastView5)
                            .bindData(bean.data?.getOrNull(5), 5)

                    requireView().findViewById<ForecastView>(R.id.forecastView6)
                            .bindData(bean.data?.getOrNull(6), 6)
                }
        )
        requireView().findViewById<RelativeLayout>(R.id.rlTryFree).setOnClickListener {
            VipActivity.launch(it.context, "prediction")
        }
        updateCycleDays()
    }

    private fun updateCycleDays() {
        // No request is made when there is no period data for today.
        val todayCycle = PeriodSyncManager.getTodayPeriodData() ?: return
        val daysFromStart =
                CalendarDateUtils.daysBetweenDays(CalendarDay.today(), CalendarDay.from(todayCycle.periodStart))
        val daysAfterEnd =
                CalendarDateUtils.daysBetweenDays(CalendarDay.today(), CalendarDay.from(todayCycle.periodEnd))
        DebugLog.logDebug(this, "daysFromStart=$daysFromStart")
        DebugLog.logDebug(this, "daysAfterEnd=$daysAfterEnd")
        // A missing profile falls back to a fresh UserProfile, and unset lop and loc fall back to
        // 5 and 28.
        val profile: UserProfile = AppRepositories.DataStore.profile().value ?: UserProfile()
        val lop = profile.lop ?: 5
        val loc = profile.loc ?: 28
        // Only one day count is sent, and the other slot is -1. With daysAfterEnd = 3 the call is
        // predict(-1, 3, lop, loc). With daysAfterEnd = -2 it is predict(daysFromStart, -1, lop,
        // loc).
        if (daysAfterEnd >= 0) {
            ApiClient.getInstance().predict(-1, daysAfterEnd, lop, loc)
        } else {
            ApiClient.getInstance().predict(daysFromStart, -1, lop, loc)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {

        fun create(): PredictionFragment {
            return PredictionFragment()
        }
    }
}
