/*
 * Fills a one-day forecast card with the most likely symptom and the most likely mood. bindData
 * writes the date, today moved by offset days, and then calls setupForecast once for each kind
 * with its probability list. setupForecast finds the position of the highest probability, takes
 * the item at that position from the matching demo item list and passes its name, icon and
 * rounded-up percent to setupItem, which also picks a level label and color.
 */
package co.melrenex.pinkbird.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.bean.PredictType
import co.melrenex.pinkbird.net.response.PredictItem
import java.util.Calendar
import kotlin.math.ceil
import app.util.DemoDataSource
import app.util.UiUtils

class ForecastView : LinearLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int,
    ) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        orientation = VERTICAL
        // Inflates view_forecast into this view, so the findViewById lookups below search its
        // children.
        inflate(context, R.layout.view_forecast, this)
    }

    // Shows the item with the highest predicted probability; type 1 is mood, otherwise symptom.
    private fun setupForecast(@PredictType type: Int, value: List<Double>?) {
        // indexOf gives the first position of the maximum, so ties go to the earlier item.
        // Position i of value is matched to item i of the list. A null or empty list gives -1,
        // getOrNull returns null, and that half of the card keeps what it showed before.
        val maxIndex = if (value != null) value.indexOf(value.maxOrNull()) else -1
        val item = (if (type == 1) DemoDataSource.getMoodItems() else DemoDataSource.getSymptomItems()).getOrNull(maxIndex)
        if (item != null) {
            val maxValue = value?.maxOrNull() ?: 0.0
            // Rounds up: 0.523 becomes 52.3 and then 53, so any positive probability shows at
            // least 1%.
            val percent = ceil(maxValue * 100).toInt()
            if (type == 1) {
                val percentView = findViewById<TextView>(R.id.tvMoodPercent)
                val nameView = findViewById<TextView>(R.id.tvMood)
                val levelView = findViewById<TextView>(R.id.tvMoodLevel)
                val iconView = findViewById<ImageView>(R.id.ivMoodIcon)
                setupItem(percentView, nameView, levelView, iconView, percent, item.name, item.iconDrawable)
            } else {
                val percentView = findViewById<TextView>(R.id.tvSymptomPercent)
                val nameView = findViewById<TextView>(R.id.tvSymptom)
                val levelView = findViewById<TextView>(R.id.tvSymptomLevel)
                val iconView = findViewById<ImageView>(R.id.ivSymptomIcon)
                setupItem(percentView, nameView, levelView, iconView, percent, item.name, item.iconDrawable)
            }
        }
    }

    private fun setupItem(
        percentView: TextView,
        nameView: TextView,
        levelView: TextView,
        iconView: ImageView,
        percent: Int,
        name: Int,
        iconDrawable: Drawable?,
    ) {
        nameView.setText(name)
        percentView.text = percent.toString() + "%"
        iconView.setImageDrawable(iconDrawable)
        // Above 70 takes the first rate_level entry in orange, 40 to 70 the second in the primary
        // color, and below 40 the third in green; exactly 70 falls in the middle band. getOrNull
        // leaves the text null if the array is shorter.
        if (percent > 70) {
            levelView.text = resources.getStringArray(R.array.rate_level).getOrNull(0)
            levelView.setTextColor(UiUtils.getColor(R.color.bg_edit_orange))
        } else if (percent >= 40) {
            levelView.text = resources.getStringArray(R.array.rate_level).getOrNull(1)
            levelView.setTextColor(UiUtils.getColor(R.color.primary))
        } else {
            levelView.text = resources.getStringArray(R.array.rate_level).getOrNull(2)
            levelView.setTextColor(UiUtils.getColor(R.color.bg_edit_green))
        }
    }

    fun bindData(item: PredictItem?, offset: Int) {
        val calendar = Calendar.getInstance()
        // offset counts days and may be negative; Calendar carries over month and year ends.
        calendar.add(Calendar.DAY_OF_MONTH, offset)
        val time = calendar.timeInMillis
        findViewById<TextView>(R.id.tvDate).text = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_ALL)
        val symptom = item?.symptomPre
        // A null item passes null to both calls, so neither half of the card changes.
        setupForecast(0, symptom)
        val mood = item?.moodPre
        setupForecast(1, mood)
    }
}
