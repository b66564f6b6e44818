/*
 * Shows the most likely symptom or mood from two lists of probabilities. setType must run before
 * bindData, since only setType fills itemList, the entries that list positions refer to; without
 * it both sections find no entry and keep their inflated content. bindData stores both lists, then
 * refreshes the top section from pre and the bottom section from commonPre. mType picks the labels
 * and highlight icon: 0 means symptoms, any other value mood.
 */
package co.melrenex.pinkbird.view

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.bean.PredictType
import co.melrenex.pinkbird.view.model.BitEditItem
import kotlin.math.ceil
import app.util.DemoDataSource

class PredictCard : ConstraintLayout {
    private var mCommonPre: List<Double>? = null
    /**
     * Position i in either list is the probability of itemList[i].
     */
    private var mPre: List<Double>? = null
    private var itemList: List<BitEditItem>? = null

    private var mType: Int = 0

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.view_predict_card, this)
        // Adds nine unlit icons once, at construction; setupBottomCard later swaps their images
        // instead of adding views, so the count stays fixed.
        repeat(9) {
            with(findViewById<LinearLayout>(R.id.llRate)) {
                val view = ImageView(context)
                view.setImageResource(R.drawable.ic_rate_heart_false)
                view.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val layoutParams = (view.layoutParams as LinearLayout.LayoutParams)
                // The dimension is read in pixels as a float and truncated.
                layoutParams.marginEnd = view.resources.getDimension(R.dimen.rate_image_left_margin).toInt()
                addView(view)
            }
        }
    }

    private fun setupBottomCard() {
        // Picks the first position holding the largest value; a null or empty list gives -1, which
        // getOrNull turns into no item, so the section is left untouched.
        val commonIndex = mCommonPre?.indexOf(mCommonPre?.maxOrNull()) ?: -1
        val commonItem = itemList?.getOrNull(commonIndex)
        // Rounds up to a whole percent, e.g. 0.734 becomes 74.
        val commonPercent = ceil((mCommonPre?.getOrNull(commonIndex) ?: 0.0) * 100).toInt()

        if (commonItem != null) {
            with(findViewById<TextView>(R.id.tvRate)) {
                // Parses the formatted message as HTML, so markup in the string resource is
                // rendered.
                text = Html.fromHtml(
                    resources.getString(
                        R.string.predict_msg,
                        "$commonPercent%",
                        resources.getString(commonItem.name)
                    )
                )
            }

            // One highlighted icon per ten percent, rounded
            val rateToDown = Math.rint(commonPercent / 10.0).toInt()
            // Math.rint rounds halves to even: 74% lights 7 icons, 65% lights 6, 75% lights 8, and
            // 86% or more lights all nine.
            with(findViewById<LinearLayout>(R.id.llRate)) {
                repeat(this.childCount) {
                    val child = this.getChildAt(it)
                    if (child is android.widget.ImageView) {
                        var highlightIcon = if (mType == 0) {
                            R.drawable.ic_rate_flower_true
                        } else {
                            R.drawable.ic_rate_heart_true
                        }
                        // Positions past the count always get the unlit heart, whatever mType is.
                        if (rateToDown < it + 1) {
                            highlightIcon = R.drawable.ic_rate_heart_false
                        }
                        child.setImageResource(highlightIcon)
                    }
                }
            }
        }
    }

    private fun setupTopCard() {
        // Same first-maximum lookup as the bottom section, applied to pre.
        val index = mPre?.indexOf(mPre?.maxOrNull()) ?: -1
        val item = itemList?.getOrNull(index)
        val currentPercent = ceil((mPre?.getOrNull(index) ?: 0.0) * 100).toInt()

        if (item != null) {
            findViewById<ImageView>(R.id.ivIcon).setImageDrawable(item.iconDrawable)
            // name is a string resource id, not text.
            findViewById<TextView>(R.id.tvTitle).setText(item.name)
            with(findViewById<TextView>(R.id.tvPossible)) {
                setText(R.string.predict_possibility_text)
                append(" ")
                append(resources.getString(if (mType == 0) R.string.symptoms_new else R.string.mood))
            }
            findViewById<TextView>(R.id.tvPercent).text = "$currentPercent%"
        }
    }

    /**
     * Either list may be null; its section then keeps its previous content.
     */
    fun bindData(pre: List<Double>?, commonPre: List<Double>?) {
        mPre = pre
        mCommonPre = commonPre
        setupTopCard()
        setupBottomCard()
    }

    /**
     * Replaces itemList, so the displayed results are not redrawn with the new entries until
     * bindData runs again.
     */
    fun setType(@PredictType type: Int) {
        mType = type
        if (type == 0) {
            itemList = DemoDataSource.getSymptomItems()
            findViewById<TextView>(R.id.tvType).setText(R.string.symptoms_new)
            findViewById<View>(R.id.vTop).setBackgroundResource(R.drawable.bg_predict_bird)
        } else {
            itemList = DemoDataSource.getMoodItems()
            findViewById<TextView>(R.id.tvType).setText(R.string.mood)
            findViewById<View>(R.id.vTop).setBackgroundResource(R.drawable.bg_predict_bird_brown)
        }
    }
}
