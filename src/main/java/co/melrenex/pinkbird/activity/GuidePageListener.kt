/*
 * Implements every ViewPager page-change callback as a no-op, so attaching it to a pager changes
 * nothing.
 */
package co.melrenex.pinkbird.activity

import androidx.viewpager.widget.ViewPager

class GuidePageListener : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {

    }
}
