/*
 * Shows a sex report with one icon per day for seven days and three bars that count the month's
 * records by sex code. The view model supplies periodRecords and monthRecords as LiveData and is
 * bound into the data-binding layout. refreshAll starts the loading. Each VIP state emission shows
 * or hides the try-free banner and reloads records and labels.
 */
package app.constants

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.binding.SexReportBinding
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.activity.VipActivity
import co.melrenex.pinkbird.fragment.SexReportViewModel
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.view.PbProgressView
import com.synerix.android.purchase.PurchaseAgent
import java.util.Calendar
import kotlin.math.max

class SexReportFragment : Fragment() {

    private lateinit var viewModel: SexReportViewModel
    private var binding: SexReportBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.sex_report_fragment, container, false)
        return binding?.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(SexReportViewModel::class.java)
        binding?.setViewModel(viewModel)
        viewModel.refreshAll(activity!!)
        requireView().findViewById<RelativeLayout>(R.id.rlTryFree).setOnClickListener {
            VipActivity.launch(it.context, "sex")
        }
        viewModel.periodRecords.observe(viewLifecycleOwner, Observer<List<UserRecord>> { recordList ->
            val idList = arrayOf(
                R.id.ivDay1,
                R.id.ivDay2,
                R.id.ivDay3,
                R.id.ivDay4,
                R.id.ivDay5,
                R.id.ivDay6,
                R.id.ivDay7
            )
            // For each slot i, the code uses the first record, in list order, whose weekday equals
            // that of getDayAt(i). Only the weekday is compared, not the full date. Record dates
            // are in seconds, hence the ×1000 to milliseconds.
            for (i in 0 until 7) {
                val record = recordList.firstOrNull {
                    val recordDate = Calendar.getInstance()
                    recordDate.timeInMillis = it.date * 1000
                    val dayOfWeek = recordDate.get(Calendar.DAY_OF_WEEK)
                    dayOfWeek == viewModel.getDayAt(i).get(Calendar.DAY_OF_WEEK)
                }
                val iv = binding?.root?.findViewById<ImageView>(idList[i])
                // sex codes: 8 none, 16 protected, 32 unprotected
                when (record?.sex) {
                    // When no record matches, or its code is none of the three, the icon is
                    // cleared, so no stale image from an earlier emission remains.
                    16 -> iv?.setImageResource(R.drawable.ic_sex_with_protection)
                    32 -> iv?.setImageResource(R.drawable.ic_sex_unprotected)
                    8 -> iv?.setImageResource(R.drawable.ic_sex_none)
                    else -> iv?.setImageDrawable(null)
                }
            }
        })
        // Each record is counted by its code. Records whose sex is none of 8, 16 or 32 fall into
        // no bar.
        viewModel.monthRecords.observe(viewLifecycleOwner, Observer<List<UserRecord>> { list ->
            var protectedSex = 0
            var unProtectedSex = 0
            var noSex = 0
            list.forEach { record ->
                when (record.sex) {
                    16 -> protectedSex++
                    32 -> unProtectedSex++
                    8 -> noSex++
                }
            }
            updateProgress(noSex, protectedSex, unProtectedSex)
        })
        PurchaseAgent.snapshot.vipState().observe(viewLifecycleOwner, Observer {
            if (it) {
                requireView().findViewById<RelativeLayout>(R.id.rlTryFree).visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlTryFree).visibility = View.VISIBLE
            }
            // Every VIP emission triggers a reload of records and labels, including the current
            // value that LiveData delivers on observe.
            viewModel.loadUserRecords()
            viewModel.refreshLabels(activity!!)
        })
    }

    /**
     * All three bars are scaled against the largest count, but never against less than 10. Counts
     * 2, 1, 0 are each drawn against max 10, and counts 3, 12, 4 against max 12.
     */
    private fun updateProgress(noSex: Int, protectedSex: Int, unProtectedSex: Int) {
        val maxCount = listOf(noSex, protectedSex, unProtectedSex).maxOrNull() ?: 100
        val max = max(10, maxCount)
        requireView().findViewById<PbProgressView>(R.id.progressNoSex)
            .setMaxAndProgress(max, noSex)
        requireView().findViewById<PbProgressView>(R.id.progressProtected)
            .setMaxAndProgress(max, protectedSex)
        requireView().findViewById<PbProgressView>(R.id.progressUnProtected)
            .setMaxAndProgress(max, unProtectedSex)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Builds a new instance with no arguments.
         */
        fun create(): SexReportFragment {
            return SexReportFragment()
        }
    }
}
