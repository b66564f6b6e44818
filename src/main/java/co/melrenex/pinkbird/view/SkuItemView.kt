/*
 * Selectable tile for one billing product. Construction inflates the layout and applies the
 * unchecked look. setChecked switches between the highlighted look, which shows the top strip and
 * title, hides bgContent and recolors price and name, and the plain look, which reverses each of
 * these. setData fills the price, trial label, product name and title text from SkuDetails without
 * touching what setChecked sets, so the two can be called in either order.
 */
package co.melrenex.pinkbird.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import co.melrenex.pinkbird.R
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails

class SkuItemView : ConstraintLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun init() {
        inflate(context, R.layout.view_sku_selection, this)
        setChecked(false)
    }

    fun setChecked(checked: Boolean) {
        if (checked) {
            background = ContextCompat.getDrawable(context, R.drawable.bg_sku_highlight)
            findViewById<View>(R.id.vTop).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tvTitle).visibility = View.VISIBLE
            findViewById<View>(R.id.bgContent).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.tvPrice)
                .setTextColor(ContextCompat.getColor(context, R.color.sku_price_checked))
            findViewById<TextView>(R.id.tvSkuName)
                .setTextColor(ContextCompat.getColor(context, R.color.sku_price_checked))
        } else {
            // A transparent color drawable clears the highlight background.
            background = ContextCompat.getDrawable(context, android.R.color.transparent)
            findViewById<View>(R.id.vTop).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.tvTitle).visibility = View.INVISIBLE
            findViewById<View>(R.id.bgContent).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tvPrice)
                .setTextColor(ContextCompat.getColor(context, R.color.sku_price_unchecked))
            findViewById<TextView>(R.id.tvSkuName)
                .setTextColor(ContextCompat.getColor(context, R.color.sku_price_unchecked))
        }
    }

    fun setData(details: SkuDetails?) {
        // A null product leaves the tile as it was.
        if (details == null) {
            return
        }

        // A null or empty trial period counts as no trial.
        val hasFreeTrial = details.freeTrialPeriod?.isNotEmpty() == true
        findViewById<AppCompatTextView>(R.id.tvPrice).text = details.price
        // In-app products get the lifetime label but leave tvTrialEnd's visibility as it was.
        if (details.type == BillingClient.SkuType.INAPP) {
            findViewById<AppCompatTextView>(R.id.tvTrialEnd).setText(R.string.lifetime)
        } else if (hasFreeTrial) {
            findViewById<AppCompatTextView>(R.id.tvTrialEnd).setText(R.string.free_trial)
            findViewById<AppCompatTextView>(R.id.tvTrialEnd).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.tvTrialEnd).visibility = View.INVISIBLE
        }

        // Periods are ISO 8601 durations: P1M is monthly and P1Y yearly; any other value, an empty
        // one included, falls to the lifetime name and best-value title.
        when (details.subscriptionPeriod) {
            "P1M" -> {
                // The monthly tile leaves tvTitle's text unchanged.
                findViewById<TextView>(R.id.tvSkuName).setText(R.string.sku_month)
                return
            }
            "P1Y" -> {
                findViewById<TextView>(R.id.tvSkuName).setText(R.string.sku_year)
                findViewById<AppCompatTextView>(R.id.tvTitle).text = context.getString(R.string.most_popular)
                return
            }
            else -> {
                findViewById<TextView>(R.id.tvSkuName).setText(R.string.sku_lifetime)
                findViewById<AppCompatTextView>(R.id.tvTitle).text = context.getString(R.string.best_value)
            }
        }
    }
}
