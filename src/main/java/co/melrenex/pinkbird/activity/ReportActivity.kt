/*
 * Shows a report screen with three pages (period, sex and prediction) in a swipeable pager, linked
 * to a tab strip whose selected tab is drawn in bold. Whether any period records exist is read
 * once at startup. That flag decides whether the history button is shown and which fragment fills
 * the first page. Pressing back, or the toolbar home button, starts an interstitial ad load and
 * records its outcome. The screen then closes at once, without waiting for the ad.
 */
package co.melrenex.pinkbird.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import ads.loader.sdk.core.AdLoader
import ads.loader.sdk.core.callback.AdLoadCallback
import butterknife.BindView
import butterknife.OnClick
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.AdAnalytics
import co.melrenex.pinkbird.analytics.PageAnalytics
import co.melrenex.pinkbird.calculator.MensesDataProvider
import app.constants.PredictionFragment
import co.melrenex.pinkbird.fragment.ReportEmptyFragment
import co.melrenex.pinkbird.fragment.ReportFragment
import app.constants.SexReportFragment
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.tabs.TabLayout

class ReportActivity : BaseActivity() {

    @BindView(R.id.vpTabPager)
    @JvmField
    var vpTabPager: ViewPager? = null
    @BindView(R.id.tvHistoryBtn)
    @JvmField
    var tvHistoryBtn: TextView? = null

    /**
     * Must be set in onCreate before the adapter builds page 0, because getItem reads it. It is
     * not refreshed if records change while the screen stays open.
     */
    private var hasMenstrualData = false

    companion object {
        private const val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    }

    override fun onBackPressed() {
        // The load is asynchronous, and super.onBackPressed below runs without waiting for it. By
        // the time a callback arrives, the screen is often no longer resumed, so the ad is not
        // shown.
        AdLoader.getInstance().load(0, AD_UNIT_ID).setCallback(object : AdLoadCallback<InterstitialAd> {
            override fun onAdLoadSuccess(id: String, ad: InterstitialAd, cacheMode: Boolean) {
                // The interstitial is only shown while this screen is still in the foreground.
                if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                    ad.show()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    AdAnalytics.reportInterstitialAdOutcome(true, AD_UNIT_ID, 0)
                } else {
                    // The last argument tells the three outcomes apart: 0 when the ad was shown, 1
                    // when it loaded after the screen left the foreground, and 2 when loading
                    // failed.
                    AdAnalytics.reportInterstitialAdOutcome(false, AD_UNIT_ID, 1)
                }
            }

            override fun onAdLoadFailed(code: Int, id: String, extra: Int) {
                AdAnalytics.reportInterstitialAdOutcome(false, AD_UNIT_ID, 2)
            }
        })
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // True as soon as at least one day holds a period record.
        hasMenstrualData = MensesDataProvider.periodRecordsByDay.size() > 0
        toolbarTitleTv.setText(R.string.title_report)
        val adapter = ReportPagerAdapter(getSupportFragmentManager(), arrayOf<CharSequence>(getString(R.string.text_menstrual_period), getString(R.string.text_sex), getString(R.string.prediction)))
        vpTabPager!!.adapter = adapter
        tvHistoryBtn!!.visibility = if (hasMenstrualData) View.VISIBLE else View.GONE
        // Builds the tabs from the adapter's page titles, so three tabs exist by the next loop.
        // Tab 0 starts bold to match the page the pager opens on.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(vpTabPager)
        val tabStrip = findViewById<TabLayout>(R.id.tabLayout)
        for (i in 0 until tabStrip.tabCount) {
            val tab = findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)
            setTabTypeface(tab, if (i == 0) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
        }

        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            // Restyles every tab so that only the selected one is bold. Tabs are matched by
            // identity against selectedTab.
            override fun onTabSelected(selectedTab: TabLayout.Tab?) {
                val tabStrip = findViewById<TabLayout>(R.id.tabLayout)
                val tabCount = tabStrip?.tabCount ?: 0
                for (i in 0 until tabCount) {
                    val tab = findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)
                    setTabTypeface(tab, if (tab == selectedTab) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
                }
                // Only the sex (1) and prediction (2) pages log a page step. Selecting page 0 logs
                // nothing.
                when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
                    1 -> PageAnalytics.advancePageStep(this@ReportActivity, "Page_Reports_sex_show")
                    2 -> PageAnalytics.advancePageStep(this@ReportActivity, "Page_Reports_prediction_show")
                }
            }
        })
    }

    override fun getLayoutId(): Int
        = R.layout.activity_report

    override fun getContainerLayoutId(): Int
        = R.layout.view_pink_bird_toolbar

    @OnClick(R.id.tvHistoryBtn)
    fun onHistoryBtnClicked(v: View) {
        startActivity(Intent(this, ReportHistoryActivity::class.java))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Routes the toolbar's up arrow through onBackPressed, so it triggers the same ad attempt
        // as the system back button.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Inflates view_tab_text as the tab's custom view the first time only, and reuses it on later
     * calls. The text is set only if that layout contains a view with the android.R.id.text1 id. A
     * null tab is ignored.
     */
    fun setTabTypeface(tab: TabLayout.Tab?, typeface: Typeface) {
        if (tab?.customView == null) {
            tab?.setCustomView(R.layout.view_tab_text)
        }
        val tabTextView = tab?.customView?.findViewById<TextView>(android.R.id.text1)
        tabTextView?.typeface = typeface
    }

    /**
     * The page count comes from the titles array, while getItem handles positions 0 to 2 and
     * throws for any other. Adding a title therefore needs a matching branch in getItem.
     */
    inner class ReportPagerAdapter(fm: FragmentManager, private val titles: Array<CharSequence>) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return titles.size
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                // The empty-state fragment replaces the report when no period records existed at
                // startup.
                0 -> if (hasMenstrualData) ReportFragment() else ReportEmptyFragment()
                1 -> SexReportFragment.Factory.create()
                2 -> PredictionFragment.Factory.create()
                else -> throw UnsupportedOperationException("undefined position. please add fragment at this position")
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
