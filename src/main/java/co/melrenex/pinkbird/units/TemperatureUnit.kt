/*
 * Celsius and Fahrenheit units, each enum constant holding one mutable unitValue shared by all
 * callers. convertTo computes from the receiver's value, stores the result in the target constant
 * and returns it, and asking for the same unit returns the receiver untouched. The starting values
 * 0 °C and 32 °F are the same temperature, and isDefaultValue compares each constant with its own
 * starting value.
 */
package co.melrenex.pinkbird.units

import androidx.annotation.StringRes
import co.melrenex.pinkbird.R
import measure.UnitType
import app.util.UiUtils
import java.util.Locale

enum class TemperatureUnit(
    unitValue: Float,
    @StringRes private val formatTextResId: Int,
    @StringRes private val labelTextResId: Int
) : UnitType<TemperatureUnit> {

    CELSIUS(0f, R.string.unit_celsius_value, R.string.unit_celsius_label) {
        override fun convertTo(unit: TemperatureUnit): TemperatureUnit {
            return when (unit) {
                CELSIUS -> this
                FAHRENHEIT -> {
                    // Example: 37 °C × 1.8 + 32 = 98.6 °F.
                    FAHRENHEIT.unitValue = unitValue * 1.8f + 32
                    return FAHRENHEIT
                }
            }
        }
    },

    FAHRENHEIT(32f, R.string.unit_fahrenheit_value, R.string.unit_fahrenheit_label) {
        override fun convertTo(unit: TemperatureUnit): TemperatureUnit {
            return when (unit) {
                FAHRENHEIT -> this
                CELSIUS -> {
                    // Example: (98.6 − 32) / 1.8 = 37 °C.
                    CELSIUS.unitValue = (unitValue - 32) / 1.8f
                    return CELSIUS
                }
            }
        }
    };

    final override var unitValue: Float = unitValue
        private set

    override fun setUnitValue(unitValue: Float): TemperatureUnit {
        this.unitValue = unitValue
        return this
    }

    abstract fun convertTo(unit: TemperatureUnit): TemperatureUnit

    open fun formatString(): String {
        return String.format(
            UiUtils.getStringRes(formatTextResId),
            UiUtils.formatFloat(unitValue, 1),
            Locale.ENGLISH
        )
    }

    open fun label(): String = UiUtils.getStringRes(labelTextResId)

    /**
     * The comparison is exact, so a converted value that lands near but not exactly on 0 or 32
     * counts as non-default.
     */
    fun isDefaultValue(): Boolean = when (this) {
        CELSIUS -> unitValue == 0f
        FAHRENHEIT -> unitValue == 32f
    }

    companion object {
        fun getDefaultUnit() = CELSIUS
    }
}
