/*
 * Reads and writes the user's height, weight and temperature units as enum ordinals in AppPrefs.
 * Each getter passes the stored int to getOrElse, so any index outside the enum, negative or past
 * its last member, reads as that unit's default.
 */
package unit

import app.util.AppPrefs
import co.melrenex.pinkbird.units.HeightUnit
import co.melrenex.pinkbird.units.TemperatureUnit
import co.melrenex.pinkbird.units.WeightUnit

object UnitManager {
    @JvmStatic
    fun getHeightUnit(): HeightUnit = HeightUnit.values().getOrElse(AppPrefs.getInt("key_height_unit")) { HeightUnit.defaultUnit }

    /** The units chosen in UnitsSettingActivity, kept by ordinal; unset (-1) reads as cm, kg and °C. */
    @JvmStatic
    fun setHeightUnit(unit: HeightUnit) = AppPrefs.putInt("key_height_unit", unit.ordinal)

    /**
     * Because ordinals are stored, reordering WeightUnit's members would change which unit an
     * existing saved value reads as.
     */
    @JvmStatic
    fun getWeightUnit(): WeightUnit = WeightUnit.values().getOrElse(AppPrefs.getInt("key_weight_unit")) { WeightUnit.KILOGRAMS }

    @JvmStatic
    fun setWeightUnit(unit: WeightUnit) = AppPrefs.putInt("key_weight_unit", unit.ordinal)

    @JvmStatic
    fun getTemperatureUnit(): TemperatureUnit = TemperatureUnit.values().getOrElse(AppPrefs.getInt("key_temperature_unit")) { TemperatureUnit.CELSIUS }

    @JvmStatic
    fun setTemperatureUnit(unit: TemperatureUnit) = AppPrefs.putInt("key_temperature_unit", unit.ordinal)
}
