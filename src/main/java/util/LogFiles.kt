package util

import com.synerix.android.log.HyperLogger
import java.io.File
import java.util.zip.GZIPOutputStream

fun File.fileOrNull(): File? = if (exists()) this else null

/** Bigger than the configured batch size. */
fun File.isBigFile(): Boolean = length() > HyperLogger.getLoggerConfig().batchFileSize

/** Compresses the file to gz_<time> beside it; null when that fails. */
fun File.gzip(): File? {
    val target = File(parentFile, "gz_" + System.currentTimeMillis())
    return try {
        // Both streams close before target is returned, so the gzip trailer is written.
        inputStream().use { input -> GZIPOutputStream(target.outputStream()).use { input.copyTo(it) } }
        target
    } catch (e: Exception) {
        // A partial output is removed on failure. The source file is left in place.
        target.delete()
        null
    }
}
