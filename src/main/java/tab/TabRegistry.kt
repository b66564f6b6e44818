package tab

import co.melrenex.pinkbird.R
import model.TabItem

/**
 * One tab per reminder kind, indexed by the remind uid (0 period start ... 5 pill).
 */
object TabRegistry {
    @JvmField
    val tabs = arrayOf(
        TabItem(R.string.text_notice_period_start),
        TabItem(R.string.text_notice_period_end),
        TabItem(R.string.text_notice_ovulation_start),
        TabItem(R.string.text_notice_ovulation_day),
        TabItem(R.string.text_notice_ovulation_end),
        TabItem(R.string.remind_content_take_drugs)
    )
}
