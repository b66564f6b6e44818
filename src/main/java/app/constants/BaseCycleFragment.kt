/*
 * An abstract base for a picker screen that switches between an idle state, where a number is
 * chosen, and an active state, entered by checking a toggle. Subclasses assign the view fields in
 * bindViews(). onViewCreated runs bindViews() before initListeners(), so a field left null simply
 * gets no listener or visibility change. Tapping the title reports the mode to the subclass. When
 * idle, it also reports the picked value. It then asks the host activity to move to the next page,
 * if the host implements OnNextPageListener.
 */
package app.constants

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import guide.OnNextPageListener
import co.melrenex.pinkbird.fragment.BaseFragment
import co.melrenex.pinkbird.view.NumberPickerView

abstract class BaseCycleFragment : BaseFragment() {
    private var listener: OnNextPageListener? = null
    var titleText: TextView? = null
    var subtitleText: TextView? = null
    var valuePicker: NumberPickerView? = null
    var helpButton: ImageButton? = null
    var iconView: ImageView? = null
    var statusText: TextView? = null
    var toggleView: CheckBox? = null
    /**
     * Only the picker's value-changed listener updates this. If the user never moves the picker,
     * it keeps whatever value it had, 0 by default, and that value is what onModeSelected
     * receives.
     */
    var selectedValue = 0
    private var mode = MODE_IDLE

    abstract fun bindViews()

    abstract fun bindPicker(picker: NumberPickerView)

    abstract fun onModeSelected(value: Int)

    abstract fun onModeChanged(mode: Int)

    abstract fun onActiveStarted()

    abstract fun onHelpRequested()

    abstract fun getIdleLabel(): String

    abstract fun getActiveLabel(): String

    abstract fun getHelpContent(): Pair<String, Int>

    /**
     * Setup starts in the idle state, so mode is MODE_IDLE until the toggle is checked. The toggle
     * sets mode before redrawing because showActiveState, unlike showIdleState, does not set it.
     */
    private fun initListeners() {
        showIdleState()
        titleText?.setOnClickListener { view ->
            onModeChanged(mode)
            if (mode == MODE_IDLE) {
                onModeSelected(selectedValue)
                listener?.onNextPage()
            } else if (mode == MODE_ACTIVE) {
                listener?.onNextPage()
            }
        }
        toggleView?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mode = MODE_ACTIVE
                showActiveState()
                onActiveStarted()
            } else {
                mode = MODE_IDLE
                showIdleState()
            }
        }
        helpButton?.setOnClickListener {
            showHelpDialog(getHelpContent())
            onHelpRequested()
        }
        valuePicker?.let { bindPicker(it) }
        valuePicker?.setOnValueChangedListener { _, _, newValue ->
            selectedValue = newValue
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
        initListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    open fun showActiveState() {
        iconView?.visibility = View.VISIBLE
        subtitleText?.visibility = View.INVISIBLE
        valuePicker?.visibility = View.INVISIBLE
        helpButton?.visibility = View.INVISIBLE
        statusText?.text = getActiveLabel()
    }

    fun showIdleState() {
        mode = MODE_IDLE
        iconView?.visibility = View.INVISIBLE
        subtitleText?.visibility = View.VISIBLE
        valuePicker?.visibility = View.VISIBLE
        helpButton?.visibility = View.VISIBLE
        statusText?.text = getIdleLabel()
    }

    /**
     * Only the String from the pair reaches the dialog. fragmentManager!! throws if the fragment
     * is not attached.
     */
    fun showHelpDialog(content: Pair<String, Int>) {
        MessageDialogFragment()
            .setMessage(content.first)
            .show(fragmentManager!!, "helpDialog")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host is not an OnNextPageListener, listener stays null and report calls are skipped.
        if (context is OnNextPageListener) {
            listener = context
        }
    }

    companion object {
        const val MODE_IDLE = 1
        const val MODE_ACTIVE = 2
    }
}
