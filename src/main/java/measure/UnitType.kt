package measure

/** A measurement unit holding a value in that unit. */
interface UnitType<T> {
    val unitValue: Float

    /**
     * Returns a T holding the new value. Whether this instance changes is up to the
     * implementation.
     */
    fun setUnitValue(unitValue: Float): T
}
