/*
 * Height units in centimetres and decimal feet, each enum constant holding one mutable unitValue
 * that every caller shares. A conversion reads the receiver's value, writes the scaled result into
 * the target constant and returns that constant, while a same-unit conversion returns the receiver
 * as is. FEET formats as whole feet and inches; CM uses its string resource.
 */
package co.melrenex.pinkbird.units

import androidx.annotation.StringRes
import co.melrenex.pinkbird.R
import measure.UnitType
import app.util.UiUtils
import java.util.Locale

enum class HeightUnit(
    unitValue: Float,
    private @StringRes val formatTextResId: Int,
    private @StringRes val labelTextResId: Int
) : UnitType<HeightUnit> {

    CM(0f, R.string.unit_cm_value, R.string.unit_cm_label) {
        override fun toCm(): HeightUnit = this

        override fun toFeet(): HeightUnit {
            // Example: 170 cm × 0.0328084 = 5.577 ft.
            FEET.unitValue = unitValue * 0.0328084f
            return FEET
        }

    },
    FEET(0f, R.string.unit_ft_value, R.string.unit_ft_label) {
        override fun toCm(): HeightUnit {
            CM.unitValue = unitValue * 30.48f
            return CM
        }

        override fun toFeet(): HeightUnit {
            return this
        }

        override fun formatString(): String {
            val h = getFeetDescInt()
            return h.first.toString() + "'" + h.second.toString() + "\""
        }
    };

    /**
     * Outside code can write this only through setUnitValue, which returns the constant so calls
     * can chain; conversions assign it directly.
     */
    final override var unitValue: Float = unitValue
        private set

    override fun setUnitValue(unitValue: Float): HeightUnit {
        this.unitValue = unitValue
        return this
    }

    abstract fun toCm(): HeightUnit

    abstract fun toFeet(): HeightUnit

    open fun formatString(): String {
        return String.format(
            UiUtils.getStringRes(formatTextResId),
            UiUtils.formatFloat(unitValue, 1),
            Locale.ENGLISH
        )
    }

    open fun label(): String = UiUtils.getStringRes(labelTextResId)

    fun getFeetDescInt(): Pair<Int, Int> {
        // Called on CM, this also overwrites FEET.unitValue, because toFeet stores its result
        // there.
        val feet = toFeet()
        val integer = feet.unitValue.toInt()
        // The fraction becomes truncated inches: 5.577 ft gives 5 and 0.577 × 12 = 6.93, so 6,
        // which FEET renders as 5'6".
        val inches = ((feet.unitValue - integer) * 12).toInt()
        return Pair(integer, inches)
    }

    companion object {
        val defaultUnit: HeightUnit
            get() = CM
    }

}
