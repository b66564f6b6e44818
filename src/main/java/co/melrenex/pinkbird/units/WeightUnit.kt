/*
 * Kilogram and pound units, each enum constant holding one mutable unitValue shared by all
 * callers. convertTo scales the receiver's value by the factor 2.2046, writes the result into the
 * target constant and returns that constant, and asking for the same unit returns the receiver
 * untouched. formatString and label read the constant's own string resources.
 */
package co.melrenex.pinkbird.units

import androidx.annotation.StringRes
import co.melrenex.pinkbird.R
import measure.UnitType
import app.util.UiUtils
import java.util.Locale

enum class WeightUnit(
    unitValue: Float,
    @StringRes private val formatTextResId: Int,
    @StringRes private val labelTextResId: Int
) : UnitType<WeightUnit> {

    KILOGRAMS(0f, R.string.unit_kg_value, R.string.unit_kg_label) {
        override fun convertTo(unit: WeightUnit): WeightUnit {
            return when (unit) {
                KILOGRAMS -> this
                POUNDS -> {
                    // Example: 70 kg × 2.2046 = 154.32 lb.
                    POUNDS.unitValue = unitValue * 2.2046f
                    return POUNDS
                }
            }
        }
    },

    POUNDS(0f, R.string.unit_lbs_value, R.string.unit_lbs_label) {
        override fun convertTo(unit: WeightUnit): WeightUnit {
            return when (unit) {
                POUNDS -> this
                KILOGRAMS -> {
                    // Example: 154.32 lb / 2.2046 ≈ 70 kg; a round trip can shift slightly because
                    // of float rounding.
                    KILOGRAMS.unitValue = unitValue / 2.2046f
                    return KILOGRAMS
                }
            }
        }
    };

    final override var unitValue: Float = unitValue
        private set

    /**
     * The constant is returned for chaining, for example setUnitValue(70f).convertTo(POUNDS).
     */
    override fun setUnitValue(unitValue: Float): WeightUnit {
        this.unitValue = unitValue
        return this
    }

    abstract fun convertTo(unit: WeightUnit): WeightUnit

    open fun formatString(): String {
        return String.format(
            UiUtils.getStringRes(formatTextResId),
            UiUtils.formatFloat(unitValue, 1),
            Locale.ENGLISH
        )
    }

    open fun label(): String = UiUtils.getStringRes(labelTextResId)

    companion object {
        fun getDefaultUnit() = KILOGRAMS
    }
}
