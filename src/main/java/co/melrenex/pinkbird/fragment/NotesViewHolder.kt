package co.melrenex.pinkbird.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.view.BitsEditView
import com.github.vipulasri.timelineview.TimelineView

/**
 * One row of the day-record list; each row layout holds only some of these views, the others stay
 * null.
 */
class NotesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The views are looked up once, when the holder is built, so rebinding a recycled row does not
     * search the view tree again.
     */
    var labelView: TextView? = view.findViewById(R.id.tvEditItemName)
    var secondaryLabelView: TextView? = view.findViewById(R.id.tvEditItemValue)
    var tertiaryLabelView: TextView? = view.findViewById(R.id.tvEditItemName2)
    var timelineView: TimelineView? = view.findViewById(R.id.tlvTimeLine)
    var bitsView: BitsEditView? = view.findViewById(R.id.rvEditListView)
}
