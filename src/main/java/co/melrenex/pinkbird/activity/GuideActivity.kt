/*
 * Runs a three-page setup guide in a ViewPager: period length, then cycle length, then period
 * start, with a page indicator bound to the pager. onNextPage moves forward one page with
 * animation. The back arrow and the system Back key both go through handleBack, which leaves the
 * activity only from the first page.
 */
package co.melrenex.pinkbird.activity

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.fragment.CycleLengthFragment
import co.melrenex.pinkbird.fragment.PeriodLengthFragment
import co.melrenex.pinkbird.fragment.PeriodStartFragment
import guide.OnNextPageListener
import android.widget.ImageView
import co.melrenex.pinkbird.view.PageIndicatorView

class GuideActivity : BaseActivity(), OnNextPageListener {

    companion object {
        /**
         * Must match the cases in GuidePagerAdapter.getItem, where any index of 2 or more yields
         * PeriodStartFragment.
         */
        val pageCount = 3
    }

    private val vpGuide: ViewPager get() = findViewById(R.id.vpGuide)
    private val vpIndicator: PageIndicatorView get() = findViewById(R.id.vpIndicator)
    private val ivBack: ImageView get() = findViewById(R.id.ivBack)

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.visibility = View.GONE

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        vpGuide.adapter = GuidePagerAdapter(supportFragmentManager)

        vpIndicator.setViewPager(vpGuide)

        vpGuide.addOnPageChangeListener(GuidePageListener())

        ivBack.setOnClickListener {
            handleBack()
        }

        runOnUiThread {
            vpGuide.offscreenPageLimit = 1
        }
    }

    private fun handleBack() {
        val fragmentManager = supportFragmentManager
        // isStateSaved is true once onSaveInstanceState has run, and from then on
        // popBackStackImmediate would throw.
        val stateLoss = fragmentManager.isStateSaved()
        val sdkApiLevel = Build.VERSION.SDK_INT

        if (stateLoss && sdkApiLevel <= Build.VERSION_CODES.N_MR1) {
            //API 25 and below: if state loss happened, give up the attempt and return.
            return
        }

        // When state is saved, the pop is skipped entirely. Otherwise a fragment back-stack entry
        // is popped first, and the pager steps back only when nothing was popped. For example, on
        // page 2 with an empty back stack, Back shows page 1.
        if (stateLoss || !fragmentManager.popBackStackImmediate()) {
            //On newer APIs, proceed even if the state was already saved.
            if (vpGuide.currentItem != 0) {
                vpGuide.currentItem = vpGuide.currentItem - 1
            } else {
                // This calls the superclass directly, because this class's own onBackPressed would
                // call handleBack again.
                super.onBackPressed()

            }
        }
    }

    // handleBack runs the default back itself, only on the first page.
    override fun onBackPressed() {
        handleBack()
    }

    override fun onNextPage() {
        vpGuide.setCurrentItem(vpGuide.currentItem + 1, true)
    }

    fun getGuideLayoutId(): Int {
        return R.layout.activity_guide
    }

    public override fun getLayoutId(): Int {
        return getGuideLayoutId()
    }

    private inner class GuidePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(i: Int): Fragment {
            return when (i) {
                0 -> PeriodLengthFragment()
                1 -> CycleLengthFragment()
                else -> PeriodStartFragment()
            }
        }

        override fun getCount(): Int {
            return pageCount
        }
    }
}
