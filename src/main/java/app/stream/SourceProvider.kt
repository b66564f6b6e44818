/*
 * Declares a source that can be opened, possibly throwing IOException, and later closed.
 */
package app.stream

import app.io.streams.y_2
import java.io.IOException

interface SourceProvider {
    @Throws(IOException::class)
    fun openSource(): y_2

    fun close()
}
