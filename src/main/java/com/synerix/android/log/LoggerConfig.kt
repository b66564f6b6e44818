/*
 * LoggerConfig carries the options HyperLogger and the disk tree read: the logcat and disk
 * toggles, size and age limits for log files, and the lowest level written to disk. Only
 * enableLogcat is a var, so a config action can change only that flag.
 */
package com.synerix.android.log

import android.util.Log
import com.synerix.android.appcontext.AppContextHolder
import plugin.DefaultExtraInfoProvider
import plugin.ExtraInfoProvider
import plugin.LogUploader
import java.util.concurrent.TimeUnit

data class LoggerConfig(
    var enableLogcat: Boolean = false,
    val enableDiskLog: Boolean = false,
    private val userId: String = "",
    /**
     * 超过LOG文件超过则压缩和删除原文件
     */
    val batchFileSize: Long = 2 * 1024 * 1024, // 2M
    /**
     * 压缩的LOG文件保存的天数，超过则删除
     */
    val expiredTimeMs: Long = TimeUnit.DAYS.toMillis(3), // 3D
    /**
     * 保存到磁盘最小的LEVEL
     */
    val diskLogMinLevel: Int = Log.WARN, // 默认日志等级
    // upload logs
    private val logUploader: LogUploader? = null,
    // collect extra info
    private val extraInfoProvider: ExtraInfoProvider = DefaultExtraInfoProvider()
) {

    fun isLogEnabled(): Boolean = enableLogcat

    companion object {
        /**
         * The version name is looked up once and cached. Any failure, including a null versionName
         * tripping the !!, yields the fallback string.
         */
        val appVersionName: String by lazy {
            try {
                AppContextHolder.appContext.packageManager.getPackageInfo(AppContextHolder.appContext.packageName, 0).versionName!!
            } catch (t: Throwable) {
                "App-Version-Unknown"
            }
        }
    }
}
