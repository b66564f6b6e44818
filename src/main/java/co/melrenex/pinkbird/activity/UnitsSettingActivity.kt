/*
 * For each of three unit enums, bindRow ties a row, a value label and an ExpandablePickerView
 * together. Picker labels follow the enum's values() order and the start index is the enum's
 * ordinal, so picker index and ordinal match. The save callback maps an index back through the
 * same array.
 */
package co.melrenex.pinkbird.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.units.HeightUnit
import co.melrenex.pinkbird.units.TemperatureUnit
import co.melrenex.pinkbird.units.WeightUnit
import co.melrenex.pinkbird.view.ExpandablePickerView
import unit.UnitManager

/**
 * Units of height (cm/ft), weight (kg/lbs) and temperature (°C/°F): a row shows the unit in use, a
 * tap opens its picker, and saving stores the choice in UnitManager.
 */
class UnitsSettingActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_units_setting
    }

    override fun getDefaultTitle(): CharSequence {
        return getString(R.string.units_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val heights = HeightUnit.values()
        bindRow(R.id.llHeightUnit, R.id.tvHeightUnit, R.id.epvHeight, heights.map { it.label() }, UnitManager.getHeightUnit().ordinal) {
            UnitManager.setHeightUnit(heights[it])
        }
        val weights = WeightUnit.values()
        bindRow(R.id.llWeightUnit, R.id.tvWeightUnit, R.id.epvWeight, weights.map { it.label() }, UnitManager.getWeightUnit().ordinal) {
            UnitManager.setWeightUnit(weights[it])
        }
        val temperatures = TemperatureUnit.values()
        bindRow(R.id.llTemperature, R.id.tvTemperatureUnit, R.id.epvTemperature, temperatures.map { it.label() }, UnitManager.getTemperatureUnit().ordinal) {
            UnitManager.setTemperatureUnit(temperatures[it])
        }
    }

    /**
     * selected must be a valid index into labels. save receives the picker index, and nothing is
     * stored until save is tapped.
     */
    private fun bindRow(rowId: Int, valueId: Int, pickerId: Int, labels: List<String>, selected: Int, save: (Int) -> Unit) {
        val valueView = findViewById<TextView>(valueId)
        val picker = findViewById<ExpandablePickerView>(pickerId)
        valueView.text = labels[selected]
        // One column, index 0, holding all labels.
        picker.setPickerData(0, labels.toTypedArray(), selected)
        picker.collapse()
        findViewById<LinearLayout>(rowId).setOnClickListener {
            // Tapping the row opens the picker or closes it.
            if (picker.isExpanded) picker.collapse() else picker.expand()
        }
        picker.setOnSaveClickListener {
            // Read at save time, so scrolling alone changes nothing.
            val index = picker.getPickerSelected(0)
            save(index)
            valueView.text = labels[index]
            picker.collapse()
        }
    }
}
