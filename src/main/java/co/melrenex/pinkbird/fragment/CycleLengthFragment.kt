/*
 * Fills in the hooks of BaseCycleFragment for the cycle-length page. bindViews hands the page's
 * views to the base fields, bindPicker sets the range and start value, and the other hooks log
 * analytics events or save the choice. Labels and help text come from string resources.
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
 * Second onboarding question: the usual cycle length, 15 to 100 days (28 when the user doesn't know).
 */
class CycleLengthFragment : BaseCycleFragment() {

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
        // Calendar icon, also used in the help content.
        iconView?.setImageResource(R.drawable.tab_ic_calendar_pink)
    }

    override fun bindPicker(picker: NumberPickerView) {
        picker.minValue = 15
        picker.maxValue = 100
        picker.value = 28
        // Seeded so selectedValue holds 28 even if the picker is never scrolled.
        selectedValue = picker.value
    }

    /**
     * Stores the picked length in the profile, off the main thread.
     */
    override fun onModeSelected(value: Int) {
        // Read, change, write: with no profile stored, a new UserProfile is made, so only loc is
        // set on it.
        Observable.just(value).subscribeOn(Schedulers.io()).subscribe {
            val profile = ProfileRepository.get() ?: UserProfile()
            profile.loc = it
            ProfileRepository.insert(profile)
        }
    }

    override fun onModeChanged(mode: Int) {
        // In MODE_ACTIVE the event carries "Forgot" in place of a number; otherwise it carries the
        // selected value, such as 28 when the picker is untouched.
        val selectedType: Any = if (mode == MODE_ACTIVE) "Forgot" else selectedValue
        AnalyticsLogger.logEventWithParam(activity, "Page_Q2_Click_Done", "SelectedType", selectedType)
    }

    override fun onActiveStarted() {
        AnalyticsLogger.logEventSimple(activity, "Page_Q2_Click_Forgot")
    }

    override fun onHelpRequested() {
        AnalyticsLogger.logEventSimple(activity, "Page_Q2_Click_Help")
    }

    override fun getIdleLabel(): String {
        return getString(R.string.guide_cycle_length_question)
    }

    override fun getActiveLabel(): String {
        return getString(R.string.guide_cycle_length_unsure)
    }

    override fun getHelpContent(): Pair<String, Int> {
        return Pair(getString(R.string.guide_cycle_length_help), R.drawable.tab_ic_calendar_pink)
    }
}
