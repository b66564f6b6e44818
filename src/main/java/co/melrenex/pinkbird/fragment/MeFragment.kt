/*
 * Drives the "Me" tab: it shows the user's avatar, nickname, period length and cycle length, lets
 * the user change both lengths through two expandable pickers, and opens the settings, sync,
 * privacy, export, reminder, VIP and subscription pages. onCreateView inflates the data-bound
 * layout into rootView. onViewCreated wires the click handlers. onActivityCreated attaches
 * MedalViewModel. onStart reloads currProfile from AppRepositories.userProfile each time the
 * fragment starts. A saved length is written to the profile repository on an IO thread, and change
 * flags are posted to AppRepositories so other screens can react. Delete-all clears local records
 * first and then asks the server to delete the account, with a loading dialog that every callback
 * path dismisses.
 */
package co.melrenex.pinkbird.fragment

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import butterknife.ButterKnife
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.activity.AboutActivity
import co.melrenex.pinkbird.activity.AppSettingsActivity
import co.melrenex.pinkbird.activity.DataSyncActivity
import co.melrenex.pinkbird.activity.ExportDocActivity
import co.melrenex.pinkbird.activity.MainActivity
import co.melrenex.pinkbird.activity.PrivacyActivity
import co.melrenex.pinkbird.activity.RateActivity
import co.melrenex.pinkbird.activity.ReminderActivity
import co.melrenex.pinkbird.activity.SettingActivity
import co.melrenex.pinkbird.activity.TrackingOptionsActivity
import co.melrenex.pinkbird.activity.VipActivity
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.calculator.MensesDataProvider
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.net.response.ApiCallback
import co.melrenex.pinkbird.net.response.DeleteResponse
import co.melrenex.pinkbird.room.ProfileRepository
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.sync.ChangeSyncManager
import co.melrenex.pinkbird.view.ExpandablePickerView
import co.melrenex.pinkbird.view.GImageView
import com.afollestad.materialdialogs.MaterialDialog
import app.api.ApiClient
import analytics.AnalyticsLogger
import app.binding.ExpandableFormBinding
import app.constants.RotatingLoadingDialog
import app.defaults.MedalViewModel
import app.period.sync.AppRepositories
import app.util.AppHelper
import app.util.AppPrefs
import app.util.NewFunctionHelper
import app.util.SupportMail
import app.util.UiHelper

/**
 * Fragment for the Me tab; most views are looked up on rootView on demand instead of being held in
 * fields.
 */
class MeFragment : BaseFragment() {
    /**
     * Data-binding object from onCreateView; onActivityCreated hands it the MedalViewModel as view
     * state.
     */
    private var binding: ExpandableFormBinding? = null
    private var viewModel: MedalViewModel? = null

    /**
     * Set by bindProfile in onStart; the picker save handlers read and mutate it, so they depend
     * on onStart having run first.
     */
    private lateinit var currProfile: UserProfile

    /**
     * At most one loading dialog is tracked; showDeleteAllDialog dismisses the old one before
     * creating a new one.
     */
    private var loadingDialog: RotatingLoadingDialog? = null

    private fun animateMedal() {
        //add medal scale animation
        rootView?.findViewById<ImageView>(R.id.iv_medal)
            ?.animate()
            ?.scaleX(1.4f)
            ?.scaleY(1.4f)
            ?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                // Scales the medal back to 1 and clears the listener, so finishing the shrink does
                // not call onAnimationEnd again and restart the pulse.
                override fun onAnimationEnd(animation: Animator) {
                    rootView?.findViewById<ImageView>(R.id.iv_medal)
                        ?.animate()
                        ?.scaleX(1f)
                        ?.scaleY(1f)
                        ?.setListener(null)
                        ?.start()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            ?.start()
    }

    private fun updateProfile() {
        // The lambda ignores the emitted value and saves whatever currProfile holds when it runs
        // on the IO scheduler, which keeps the database write off the UI thread.
        io.reactivex.Observable.just(currProfile).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe { ProfileRepository.update(currProfile) }
    }

    private fun showMainTabGuide() { // 点亮tab bar me按钮
        val activity = activity
        if (activity is MainActivity) {
            // A null guide step becomes -1, so the Me tab highlight is shown only while the host's
            // guide is on step 6.
            val index = AppHelper.unboxIntOr(activity.guideStepIndex, -1)
            if (index == 6) {
                activity.highlightGuideView(rootView, index, intArrayOf(R.id.ll_me, R.id.tv_me), false)
            }
        }
    }

    private fun deleteAllData() {
        // Local records and caches are cleared before the network call, and they stay cleared even
        // if the server deletion fails; recordsUpdated tells observers to reload.
        RecordsRepository.deleteAll()
        MensesDataProvider.clearCaches()
        AppRepositories.recordsUpdated.postValue(true)

        ApiClient.getInstance().deleteAccount(object : ApiCallback<DeleteResponse>() {
            // Only a successful server deletion clears the pending change records; the error and
            // failure paths keep them and just report the failure.
            override fun onSuccess(t: DeleteResponse) {
                loadingDialog?.dismiss()
                ChangeSyncManager.clearChangeRecords()
                showMessage(R.string.delete_cloud_data_ok)
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                loadingDialog?.dismiss()
                showMessage(R.string.failed_delete_cloud_data)
            }

            override fun onFailure() {
                loadingDialog?.dismiss()
                showMessage(R.string.failed_delete_cloud_data)
            }
        })
    }

    private fun refreshMainActivity() { // 隐藏引导
        val activity = activity
        if (activity is MainActivity) {
            activity.hideGuide()
        }
    }

    private fun isFirstMedalShown(): Boolean {
        return AppPrefs.getBoolean("key_first_show_medal")
    }

    @SuppressLint("WrongConstant")
    private fun bindProfile() {
        // Falls back to an empty UserProfile when the LiveData has no value; lop, loc and step are
        // then dereferenced with !!, so a null field throws here.
        currProfile = AppRepositories.userProfile.value ?: UserProfile()

        // Picker entries are "2" to "14" (13 items), and the index is lop minus 2. A stored lop
        // above 14 is first clamped to 14, e.g. 20 becomes 14, which maps to index 12, the last
        // entry.
        val pickerData = Array(13) { (it + 2).toString() }
        if (currProfile.lop!! > pickerData.size + 1) {
            currProfile.lop = pickerData.size + 1
        }

        val pickerPeriodLength = rootView!!.findViewById<ExpandablePickerView>(R.id.epvPeriodLength)
        pickerPeriodLength.setPickerData(0, pickerData, currProfile.lop!! - 2)
        pickerPeriodLength.setOnSaveClickListener {
            // Reverses the index mapping: selected index 3 becomes a period length of 5.
            val selectedValue = rootView?.findViewById<ExpandablePickerView>(R.id.epvPeriodLength)?.getPickerSelected(0)!! + 2
            (mContext as Activity).runOnUiThread { applyPeriodLength(selectedValue) }
        }

        // Cycle entries are "15" to "100" (86 items), and the index is loc minus 15, e.g. 28 maps
        // to index 13; unlike the period picker, no clamp is applied.
        val pickerDataCycle = Array(86) { (it + 15).toString() }
        val pickerCycleLength = rootView!!.findViewById<ExpandablePickerView>(R.id.epvCycleLength)
        pickerCycleLength.setPickerData(0, pickerDataCycle, currProfile.loc!! - 15)
        pickerCycleLength.setOnSaveClickListener {
            val selectedValue = rootView?.findViewById<ExpandablePickerView>(R.id.epvCycleLength)?.getPickerSelected(0)!! + 15
            (mContext as Activity).runOnUiThread { applyCycleLength(selectedValue) }
        }

        // The step label is written only when the step level is positive; currProfile.step indexes
        // the first_steps array.
        if (AppPrefs.getStepLevel() > 0) {
            val tvStep = rootView!!.findViewById<TextView>(R.id.tvStep)
            val steps = resources.getStringArray(R.array.first_steps)
            tvStep.text = getString(R.string.first_step, steps[currProfile.step!!])
        }

        // The count is passed twice: once to pick the plural form and once as the format argument.
        rootView!!.findViewById<TextView>(R.id.tvCycleLength).text = resources.getQuantityString(R.plurals.days_pl, currProfile.loc!!, currProfile.loc)

        rootView!!.findViewById<TextView>(R.id.tvPeriodLength).text = resources.getQuantityString(R.plurals.days_pl, currProfile.lop!!, currProfile.lop)

        val act = activity
        val avatarView = rootView!!.findViewById<GImageView>(R.id.ivUserAvatar)
        val dim = UiHelper.getDimensionPixelSize(R.dimen.frequent_check_menu_fab_icon_padding)
        UiHelper.loadAvatar(act, avatarView, dim, currProfile.icon, R.mipmap.avatar_top)

        // An empty nickname leaves the label's existing text untouched.
        if (!TextUtils.isEmpty(currProfile.nickname)) {
            val tvNickname = rootView!!.findViewById<TextView>(R.id.tvNickname)
            tvNickname.text = currProfile.nickname
        }
    }

    private fun applyPeriodLength(length: Int) {
        // The label, the stored value, the database and the profileUpdated and periodLengthUpdated
        // flags change only when the length differs. The function-consume call and the analytics
        // event run on every save, even an unchanged one.
        if (currProfile.lop == null || currProfile.lop!! != length) { // 经期天数改变
            rootView!!.findViewById<TextView>(R.id.tvPeriodLength).text = resources.getQuantityString(R.plurals.days_pl, length, length)
            currProfile.lop = length
            updateProfile()

            AppRepositories.profileUpdated.postValue(true)
            AppRepositories.periodLengthUpdated.postValue(true)
        }

        NewFunctionHelper.getInstance().consumeFunction2(0)
        AnalyticsLogger.logEventWithParam(activity, "Page_Me_PeriodLength_Click_Save", "PeriodLength", length)

    }

    private fun applyCycleLength(length: Int) {
        // Same flow as applyPeriodLength, but a cycle change posts recordsUpdated instead of
        // periodLengthUpdated.
        if (currProfile.loc == null || currProfile.loc!! != length) { // 周期天数改变
            rootView!!.findViewById<TextView>(R.id.tvCycleLength).text = resources.getQuantityString(R.plurals.days_pl, length, length)
            currProfile.loc = length
            updateProfile()

            AppRepositories.profileUpdated.postValue(true)
            AppRepositories.recordsUpdated.postValue(true)
        }

        NewFunctionHelper.getInstance().consumeFunction2(0)
        AnalyticsLogger.logEventWithParam(activity, "Page_Me_CycleLength_Click_Save", "CycleLength", length)
    }

    /**
     * True only when the host is MainActivity and its guide is on step 6; it does not check which
     * tab is showing.
     */
    private val isMeTabSelected: Boolean
        private get() {
            val activity = activity
            if (activity is MainActivity) {
                val guideStep = AppHelper.unboxIntOr(activity.guideStepIndex, -1)
                if (guideStep == 6) return true
            }
            return false
        }

    private fun showReminderGuide() {
        val activity = activity
        // Runs from a posted callback, so the activity may already be gone; after this check the
        // host is cast to MainActivity.
        if (activity == null || activity.isFinishing) return
        val reminderTextView = rootView?.findViewById<TextView>(R.id.tvReminder)
        if (reminderTextView != null) {
            val mainActivity = activity as MainActivity
            val reminderRect = Rect()
            // Global visible rectangles are taken after layout; the reminder rectangle and the top
            // of the content container are passed on for the highlight.
            reminderTextView.getGlobalVisibleRect(reminderRect)
            val meRect = Rect()
            val contentLayout = rootView?.findViewById<LinearLayout>(R.id.meLayoutContainer)
            contentLayout?.getGlobalVisibleRect(meRect)
            mainActivity.showReminderHighlight(reminderRect, meRect.top)
        }
    }

    private fun bindClickListeners() {
        rootView!!.findViewById<RelativeLayout>(R.id.rlUserInfo).setOnClickListener {
            // Request code 108 is matched in onActivityResult, where a close_main result finishes
            // the host.
            startActivityForResult(Intent(mContext, SettingActivity::class.java), 108)
            AnalyticsLogger.logEventSimple(activity, "Page_Profile_Show") //进入profile per
        }
        // The label and the row share one toggle. Opening this picker collapses the cycle picker,
        // so at most one picker is expanded at a time. While the guide is on step 6, the click
        // also hides the guide.
        val clickPeriodLengthListener = View.OnClickListener {
            if (isMeTabSelected) {
                AnalyticsLogger.logEventSimple(activity, "Guide_SetLength_Click_Length")
                refreshMainActivity()
            }
            AnalyticsLogger.logEventSimple(activity, "Page_Me_Click_PeriodLength")
            val pickerView = rootView!!.findViewById<ExpandablePickerView>(R.id.epvPeriodLength)
            if (pickerView.isExpanded) {
                pickerView.collapse()
            } else {
                pickerView.expand()
                // 关闭其它已经打开的expandable表单
                val pickerViewCycleLength = rootView!!.findViewById<ExpandablePickerView>(R.id.epvCycleLength)
                if (pickerViewCycleLength.isExpanded) {
                    pickerViewCycleLength.collapse()
                }
            }
        }
        for (view in listOf<View>(rootView!!.findViewById<TextView>(R.id.tvPeriodLength), rootView!!.findViewById<LinearLayout>(R.id.llPeriodLength))) {
            view.setOnClickListener(clickPeriodLengthListener)
        }


        // Mirror of the period toggle; here the other picker is collapsed before this one expands.
        val clickCycleLengthListener = View.OnClickListener {
            if (isMeTabSelected) {
                AnalyticsLogger.logEventSimple(activity, "Guide_SetLength_Click_Length")
                refreshMainActivity()
            }
            AnalyticsLogger.logEventSimple(activity, "Page_Me_Edit_CycleLength")
            val pickerView = rootView!!.findViewById<ExpandablePickerView>(R.id.epvCycleLength)
            if (pickerView.isExpanded) {
                pickerView.collapse()
            } else {
                val pickerViewPeriodLength = rootView!!.findViewById<ExpandablePickerView>(R.id.epvPeriodLength)
                if (pickerViewPeriodLength.isExpanded) {
                    pickerViewPeriodLength.collapse()
                }
                pickerView.expand()
            }
        }

        for (view in listOf<View>(rootView!!.findViewById<TextView>(R.id.tvCycleLength), rootView!!.findViewById<LinearLayout>(R.id.llCycleLength))) {
            view.setOnClickListener(clickCycleLengthListener)
        }

        rootView!!.findViewById<TextView>(R.id.tvDataSync).setOnClickListener {
            AnalyticsLogger.logEventSimple(activity, "Page_Me_Click_SynaData") //选择其中syna data per
            startActivity(Intent(activity, DataSyncActivity::class.java))
        }
        rootView!!.findViewById<TextView>(R.id.tvPrivacy).setOnClickListener {
            AnalyticsLogger.logEventSimple(activity, "Page_Me_Click_Passcode")
            startActivity(Intent(activity, PrivacyActivity::class.java))
        }
        rootView!!.findViewById<TextView>(R.id.tvAbout).setOnClickListener { startActivity(Intent(activity, AboutActivity::class.java)) }
        rootView!!.findViewById<TextView>(R.id.tvFeedback).setOnClickListener {
            val activity = activity
            if (activity != null) {
                AnalyticsLogger.logEventSimple(activity, "Page_Me_Click_Feedback")
                // Runs only while the fragment is attached, so requireActivity does not throw
                // here.
                SupportMail.sendSupportEmail(requireActivity())
            }
        }
        rootView!!.findViewById<TextView>(R.id.tvTrackingOptions).setOnClickListener { startActivity(Intent(activity, TrackingOptionsActivity::class.java)) }
        rootView!!.findViewById<TextView>(R.id.tvExportReports).setOnClickListener {
            startActivity(Intent(activity, ExportDocActivity::class.java))
            AnalyticsLogger.logEventSimple(activity, "Page_Me_Click_ExportHealthReport")
        }
        rootView!!.findViewById<TextView>(R.id.tvSettings).setOnClickListener {
            AnalyticsLogger.logEventSimple(activity, "Page_Me_Click_Settings")
            startActivity(Intent(activity, AppSettingsActivity::class.java))
        }
        rootView!!.findViewById<TextView>(R.id.tvRateForUs).setOnClickListener {
            if (activity != null) {
                RateActivity.start(activity, "Me")
                AnalyticsLogger.logEventSimple(activity, "Page_Me_Click_Rate")
            }
        }


        rootView!!.findViewById<LinearLayout>(R.id.ll_vip).setOnClickListener {
            VipActivity.launch(activity, "Tabme")
        }



        rootView!!.findViewById<TextView>(R.id.tvReminder).setOnClickListener { startActivity(Intent(activity, ReminderActivity::class.java)) }
        rootView!!.findViewById<TextView>(R.id.tvDeleteAll).setOnClickListener { showDeleteAllDialog() }
        // Opens the store's subscription management page through openLink without a target
        // package.
        rootView!!.findViewById<TextView>(R.id.tvSubscribes).setOnClickListener {
            // 用户取消订阅页面
            openLink(
                it.context,
                "https://play.google.com/store/account/subscriptions"
            )
        }
    }

    private fun showDeleteAllDialog() {
        // Returns early when the fragment is detached, since requireContext would throw.
        if (context == null) return
        val builder = MaterialDialog.Builder(requireContext())
        builder.content(R.string.title_remove_all_periods)
        builder.positiveColor(ContextCompat.getColor(App.context, R.color.app_red))
        builder.negativeColor(ContextCompat.getColor(App.context, R.color.app_red))
        builder.positiveText(android.R.string.ok).negativeText(android.R.string.cancel)
            .dismissListener { dialogInterface -> dialogInterface.dismiss() }
            .onNegative { dialogInterface, _ ->
                dialogInterface.dismiss()
            }.onPositive { dialogInterface, _ ->
                dialogInterface.dismiss()
                // Confirming replaces any earlier loading dialog with a new one before starting
                // deleteAllData, whose callbacks dismiss it.
                loadingDialog?.dismiss()
                loadingDialog = RotatingLoadingDialog(requireActivity())
                loadingDialog!!.show()
                deleteAllData()
            }
        val dialog: Dialog? = builder.build()
        // Touching outside does not cancel the dialog, so only the OK and Cancel buttons close it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }


    /**
     * Ignores an empty link. It first tries the given package and, on any exception, retries
     * without one. For example, a package that is not installed makes the first startActivity
     * throw, and the generic viewer is tried next. A second failure is only printed.
     */
    fun openLink(context: Context, link: String, searchPackage: String? = null) {
        if (link.isEmpty()) return
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            if (!searchPackage.isNullOrEmpty()) {
                intent.setPackage(searchPackage)
            }
            context.startActivity(intent)
        } catch (ex: Exception) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                context.startActivity(intent)
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same MedalViewModel survives configuration changes while
        // the fragment lives.
        val medalViewModel: MedalViewModel = ViewModelProviders.of(this).get(MedalViewModel::class.java)
        viewModel = medalViewModel

        binding?.setViewState(medalViewModel)
        // Badge_Show is logged every time medals exist. The pulse plays only the first time, and
        // the flag is stored before the animation starts.
        if (medalViewModel.hasMedals?.get() == true) {
            AnalyticsLogger.logEventSimple(App.context, "Badge_Show")
            if (!isFirstMedalShown()) {
                AppPrefs.putBoolean("key_first_show_medal", true)
                animateMedal()
            }
        }

        //显示reminder移动导航
        if (AppPrefs.getBooleanOrDefault("reminder_has_bean_moved_guide_showed", true)) {
            // The preference defaults to true, so the reminder guide appears once and is switched
            // off before being shown. The post defers it until the view is laid out, so its
            // rectangles are valid.
            AppPrefs.putBoolean("reminder_has_bean_moved_guide_showed", false)
            rootView!!.findViewById<TextView>(R.id.tvReminder)?.post { showReminderGuide() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 108) {
            // A missing intent yields null, which is treated like false.
            val isClose = data?.getBooleanExtra("close_main", false)
            if (isClose == true) {
                activity?.finish()
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_me, container, false)
        // rootView comes from the binding root, and every findViewById in this class depends on
        // it.
        rootView = binding?.root
        ButterKnife.bind(this, rootView!!)
        return rootView
    }


    override fun onPause() {
        // Open pickers are collapsed and pending toasts cancelled on pause, so the screen returns
        // in a closed state.
        val pickerViewPeriodLength = rootView!!.findViewById<ExpandablePickerView>(R.id.epvPeriodLength)
        if (pickerViewPeriodLength.isExpanded) {
            pickerViewPeriodLength.collapse()
        }
        val pickerViewCycleLength = rootView!!.findViewById<ExpandablePickerView>(R.id.epvCycleLength)
        if (pickerViewCycleLength.isExpanded) {
            pickerViewCycleLength.collapse()
        }
        UiHelper.cancelToasts()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Medal tips are refreshed on every resume, not only at creation.
        viewModel?.refreshTips()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the labels and picker positions are reread from the current
        // profile and the save listeners are set again.
        bindProfile()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        // The sync service is started each time the view is created.
        ChangeSyncManager.startSyncService(App.context)
        AnalyticsLogger.logEventSimple(activity, "Page_Me_Show") //进入me per
        showMainTabGuide()
    }

    private fun showMessage(msgResId: Int) {
        // Routes the toast through runOnUiThread so that API callbacks can call it; when the
        // fragment has no activity, nothing is shown.
        activity?.runOnUiThread { UiHelper.showLongToast(getString(msgResId)) }
    }

    companion object
}
