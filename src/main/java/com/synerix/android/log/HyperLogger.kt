/*
 * HyperLogger holds one shared LoggerConfig and plants Timber trees according to its flags.
 * config() should run before logging, since trees exist only after it runs. Other classes get the
 * log directory, config and tagged tree from here.
 */
package com.synerix.android.log

import com.synerix.android.appcontext.AppContextHolder
import timber.log.Timber
import java.io.File

/**
 * HyperLogger主要负责初始化和配置日志相关参数
 */
object HyperLogger {

    private val lazyLoggerConfig : LoggerConfig by lazy { LoggerConfig() }

    fun config(action: LoggerConfig.() -> Unit) {
        action(getLoggerConfig())
        if (getLoggerConfig().enableLogcat) {
            Timber.plant(Timber.DebugTree())
        }
        if (getLoggerConfig().enableDiskLog) {
            // 磁盘保存LOG
            Timber.plant(DiskLogTree())
        }
        getLogTree().d("config: ${getLoggerConfig()}, treeCount=${Timber.treeCount}")
    }

    // 获取Log目录
    fun getLogDirectory(): File  {
        // The directory sits under the app's external files folder and is created on every call,
        // so callers always receive a path whose creation was attempted.
        val logDir: File = File(AppContextHolder.appContext.getExternalFilesDir(null), "hyper-logs").apply { this.mkdirs() }
        return logDir
    }
    // 获取Log Tree
    fun getLogTree(): Timber.Tree = Timber.tag("HyperLogger")

    // logger配置
    fun getLoggerConfig(): LoggerConfig = lazyLoggerConfig
}
