/*
 * Persists Timber log calls at or above the configured disk level to one text file, "logging", in
 * the HyperLogger directory. Each call builds a line on the log-save dispatcher and appends it.
 * When the file tests big, expired "gz_" files are deleted, the file is gzipped and the plain copy
 * removed, so the next append starts a fresh file.
 */
package com.synerix.android.log

import com.synerix.android.log.util.LogWorkDispatchers
import timber.log.Timber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import level.LogLevels
import util.LogDateFormat
import util.fileOrNull
import util.gzip
import util.isBigFile
import java.io.File
import java.util.Date

internal class DiskLogTree : Timber.Tree() {

    public override fun isLoggable(tag: String?, priority: Int): Boolean {
        // This is checked on every call against the shared config. With the default Log.WARN (5),
        // Log.INFO (4) is dropped and Log.ERROR (6) is kept.
        return priority >= HyperLogger.getLoggerConfig().diskLogMinLevel
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // A new scope per call moves the file work off the caller's thread, so write order follows
        // the dispatcher's scheduling.
        CoroutineScope(LogWorkDispatchers.logSaveDispatcher).launch {
            try {
                val logLine = buildLogLine(priority, tag, message, t)
                val writeToFile = writeLogFile(logLine)
                if (writeToFile.isBigFile()) {
                    cleanupFiles(writeToFile)
                }
            } catch (t: Throwable) {
                HyperLogger.getLogTree().e(t, "save log failed")
            }
        }
    }

    private fun buildLogLine(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?
    ): String {
        val date = LogDateFormat.format(Date(System.currentTimeMillis()))
        val level = "[${LogLevels.nameOf(priority)}]"
        val appVersionName = "[${LoggerConfig.appVersionName}]"
        val defaultLogStr = "$tag: $message\n"
        // This yields, for example, "<date> | [<level name>] | [<version>] | net: timeout" with a
        // trailing newline. A null tag prints as "null".
        return "$date | $level | $appVersionName | $defaultLogStr"
    }

    /**
     * 写入log文件
     */
    private fun writeLogFile(content: String): File {
        HyperLogger.getLogDirectory().mkdirs()
        val logFile = getLogFile()
        logFile.appendText(content)
        return logFile
    }

    /**
     * 做文件的压缩和清除操作
     */
    private fun cleanupFiles(writeToFile: File) {
        try {
            // 删除过期日志
            deleteExpireFiles()
            //压缩文件
            val logFile = writeToFile.fileOrNull() ?: return
            // If compression yields null, the plain file is kept and cleanup runs again on the
            // next write that finds it big.
            val logFileGz = logFile.gzip() ?: return
            HyperLogger.getLogTree().d("gzip $logFile(${logFile.length()}) to $logFileGz(${logFileGz.length()})")
            // 删除原来的文件
            logFile.delete()
        } catch (ignore: Throwable) {

        }
    }

    private fun deleteExpireFiles() {
        HyperLogger.getLogDirectory()
            .listFiles { file -> file.name.startsWith("gz_") }
            ?.forEach { file ->
                val lastModified = file.lastModified()
                // With the default three days, a gz_ file last modified at time T is deleted on
                // the first cleanup after T plus three days.
                val expiredTime = lastModified + HyperLogger.getLoggerConfig().expiredTimeMs
                if (expiredTime < System.currentTimeMillis()) {
                    HyperLogger.getLogTree().d("$file is expired at ${Date(expiredTime)}")
                    file.delete()
                }
            }
    }

    private fun getLogFile(): File {
        return File(HyperLogger.getLogDirectory(), "logging")
    }

}
