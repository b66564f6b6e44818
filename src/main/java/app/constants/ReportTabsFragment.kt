/*
 * Shows the reports screen as a swipeable pager with a tab strip above it. Whether any period
 * records exist decides everything when the view is created: with records it offers three pages
 * (period, sex, prediction) plus a history button; without them it offers only the period page and
 * hides both the tab strip and the button. The inner adapter maps each pager position to a page
 * fragment. A tab-selection listener keeps the selected tab's title bold and logs analytics when
 * the second or third page is shown.
 */
package app.constants

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.activity.ReportHistoryActivity
import co.melrenex.pinkbird.calculator.MensesDataProvider
import co.melrenex.pinkbird.fragment.ReportFragment
import com.google.android.material.tabs.TabLayout
import analytics.AnalyticsLogger

class ReportTabsFragment : Fragment() {

    /**
     * set once in onViewCreated; read there to pick the titles and the visibility of the tab strip
     * and history button.
     */
    private var hasRecords: Boolean = false

    // inflates the custom tab view on first use, then sets the title's typeface
    fun applyTabTypeface(tab: TabLayout.Tab?, typeface: Typeface) {
        // the let branch runs only when the tab has no custom view yet, so the tab layout is
        // inflated at most once per tab; a null tab, or a custom view without android.R.id.text1,
        // leaves nothing changed.
        val tabView = (tab?.customView ?: tab?.let {
            tab.setCustomView(R.layout.layout_tab_text)
            tab.customView
        })?.findViewById<TextView?>(android.R.id.text1)
        tabView?.typeface = typeface
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // any record at all gives three tabs; an empty list gives a single tab.
        hasRecords = MensesDataProvider.getPeriodBriefInfos().size > 0
        val titles = if (hasRecords) {
            arrayOf(
                getString(R.string.text_menstrual_period),
                getString(R.string.text_sex),
                getString(R.string.prediction)
            )
        } else {
            arrayOf(
                getString(R.string.text_menstrual_period)
            )
        }
        // getCount returns titles.size, so getItem is asked only for positions 0..2 with records,
        // or only 0 without.
        val tabsPagerAdapter = TabsPagerAdapter(childFragmentManager, titles)
        val viewPager = view.findViewById<ViewPager>(R.id.vpTabPager)
        viewPager!!.adapter = tabsPagerAdapter

        view.findViewById<TextView>(R.id.tvRightActionBtn).visibility =
            if (hasRecords) View.VISIBLE else View.GONE

        val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
        // tabs are built from the adapter's page titles, so this has to follow setting the
        // adapter; tabCount below then equals titles.size.
        tabLayout.setupWithViewPager(view.findViewById<ViewPager>(R.id.vpTabPager))
        tabLayout.visibility = if (hasRecords) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tvRightActionBtn).setOnClickListener { v -> onHistoryClick(v) }

        for (i in 0 until tabLayout.tabCount) {
            val pos = i
            val tab: TabLayout.Tab? = tabLayout.getTabAt(pos)
            // position 0 starts bold and the rest plain, before any selection event arrives.
            val typeface = if (pos == 0) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            applyTabTypeface(tab, typeface)
        }


        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // every tab is reset on each selection, so only the newly selected tab stays bold.
                for (i in 0 until tabLayout.tabCount) {
                    val currTab = tabLayout.getTabAt(i)
                    val typeface = if (currTab == tab) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                    applyTabTypeface(currTab, typeface)
                }
                val position = tabLayout.selectedTabPosition
                // position 0 is not logged; only the sex (1) and prediction (2) pages send a show
                // event.
                when (position) {
                    1 -> {
                        AnalyticsLogger.logEventSimple(
                            context,
                            "Page_Reports_sex_show"
                        )
                    }
                    2 -> {
                        AnalyticsLogger.logEventSimple(
                            context,
                            "Page_Reports_prediction_show"
                        )
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    private fun onHistoryClick(v: View) {
        val historyActivity = Intent(context, ReportHistoryActivity::class.java)
        startActivity(historyActivity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_report_tabs, container, false)
    }

    /**
     * titles fixes the page count and labels, while getItem decides which fragment fills each
     * position.
     */
    inner class TabsPagerAdapter(fm: FragmentManager?, private val titles: Array<String>) :
        FragmentPagerAdapter(fm!!) {
        /**
         * builds a new page fragment for the position; the 0..2 mapping follows the title order
         * used in onViewCreated.
         */
        override fun getItem(i: Int): Fragment {
            val fragment1 =
                when (i) {
                    0 -> ReportFragment()
                    1 -> SexReportFragment.create()
                    2 -> PredictionFragment.create()
                    else -> throw UnsupportedOperationException("undefined position. please add fragment at this position")
                }
            return fragment1
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
