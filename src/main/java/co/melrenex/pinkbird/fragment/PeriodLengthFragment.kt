/*
 * Fills in the period-length question for BaseCycleFragment: its layout, the views it binds from
 * rootView, the picker range and start value, the question, unsure and help texts, and the
 * analytics events for done, forgot and help. The chosen length is written to the lop field of the
 * stored profile on an IO thread. A profile is created when none exists.
 */
package co.melrenex.pinkbird.fragment

import analytics.AnalyticsLogger
import app.constants.BaseCycleFragment
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.room.ProfileRepository
import co.melrenex.pinkbird.view.NumberPickerView
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * First onboarding question: the usual period length, 2 to 14 days (5 when the user doesn't know).
 */
class PeriodLengthFragment : BaseCycleFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_guide_length_picker
    }

    override fun bindViews() {
        titleText = rootView.findViewById(R.id.tvGuideNext)
        subtitleText = rootView.findViewById(R.id.tvGuideSubtitle)
        valuePicker = rootView.findViewById(R.id.npvGuideValue)
        helpButton = rootView.findViewById(R.id.ibtGuideHelp)
        iconView = rootView.findViewById(R.id.ivGuideIcon)
        statusText = rootView.findViewById(R.id.tvGuideStatus)
        toggleView = rootView.findViewById(R.id.cbGuideNotSure)
        iconView?.setImageResource(R.drawable.ic_flow)
    }

    /**
     * The start value is copied into selectedValue, so selectedValue already holds 5 before
     * anything reads it in onModeChanged.
     */
    override fun bindPicker(picker: NumberPickerView) {
        picker.minValue = 2
        picker.maxValue = 14
        picker.value = 5
        selectedValue = picker.value
    }

    /**
     * Stores the picked length in the profile, off the main thread.
     */
    override fun onModeSelected(value: Int) {
        // subscribeOn(io) moves the read and the insert off the caller's thread. When no profile
        // is stored, a new UserProfile gets lop set and is inserted, and its other fields keep
        // their defaults.
        Observable.just(value).subscribeOn(Schedulers.io()).subscribe {
            val profile = ProfileRepository.get() ?: UserProfile()
            profile.lop = it
            ProfileRepository.insert(profile)
        }
    }

    override fun onModeChanged(mode: Int) {
        // Active mode logs the string Forgot instead of a number. Otherwise the picked value, such
        // as 7, goes into the same parameter, hence the Any type.
        val selectedType: Any = if (mode == MODE_ACTIVE) "Forgot" else selectedValue
        AnalyticsLogger.logEventWithParam(activity, "Page_Q1_Click_Done", "SelectedType", selectedType)
    }

    override fun onActiveStarted() {
        AnalyticsLogger.logEventSimple(activity, "Page_Q1_Click_Forgot")
    }

    override fun onHelpRequested() {
        AnalyticsLogger.logEventSimple(activity, "Page_Q1_Click_Help")
    }

    override fun getIdleLabel(): String {
        return getString(R.string.guide_period_length_question)
    }

    override fun getActiveLabel(): String {
        return getString(R.string.guide_period_length_unsure)
    }

    override fun getHelpContent(): Pair<String, Int> {
        return Pair(getString(R.string.guide_period_length_help), R.drawable.ic_flow)
    }
}
