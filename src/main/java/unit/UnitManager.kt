package unit

import co.melrenex.pinkbird.units.HeightUnit

object UnitManager {
    @JvmStatic
    fun getHeightUnit(): HeightUnit = HeightUnit.defaultUnit
}
