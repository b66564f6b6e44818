package text

import app.geometry.coerceAtMost
import app.io.streams.Buffer
import java.io.EOFException

/**
 *
 * Returns true if the byte string appears to be a text file. We review a prefix of the byte string
 * to make the best decision we can. Note that this may give false positives such as for encrypted
 * data that happens to contain only ASCII characters.
 */
fun Buffer.isProbablyUtf8(): Boolean
{
    try
    {
        val prefix = Buffer()
        // At most 64 bytes are examined; a shorter buffer is taken whole.
        val byteCount = size.coerceAtMost(64)
        // Code points are read from prefix, not from this buffer.
        this.copyTo(prefix, 0, byteCount)
        // Read up to 16 code points.
        for (i in 0 until 16)
        {
            if (prefix.exhausted())
            {
                break // Hit EOF before 16 code points.
            }
            val codePoint = prefix.readUtf8CodePoint()
            // Tabs, newlines and other whitespace controls pass; any other control character means
            // not text.
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint))
            {
                return false
            }
        }
        return true
    }
    catch (e: EOFException)
    {
        return false // Truncated UTF-8 sequence.
    }
}
