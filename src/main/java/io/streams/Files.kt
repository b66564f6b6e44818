/*
 * Appends bytes or charset-encoded text (UTF-8 by default) by opening the file in append mode. The
 * use call closes the stream even if the write fails.
 */
package io.streams

import java.io.File
import java.io.FileOutputStream
import java.nio.charset.Charset

public fun File.appendBytes(array: ByteArray): Unit = FileOutputStream(this, true).use { it.write(array) }

public fun File.appendText(text: String, charset: Charset = Charsets.UTF_8): Unit {
    this.appendBytes(text.toByteArray(charset))
}
