/*
 * Walks an integer progression from first by step. hasNext is fixed at construction from the sign
 * of step, then cleared when last is returned, so nextInt stops there.
 */
package app.geometry

import java.util.NoSuchElementException

class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator()
{
    private val finalElement = last
    private var hasNext: Boolean = if (step > 0) first <= last else first >= last
    private var next = if (hasNext) first else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int
    {
        val value = next
        if (value == finalElement)
        {
            // Reached when the progression was empty from the start (next was set to last) or when
            // last has already been returned.
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        }
        else
        {
            next += step
        }
        return value
    }
}
