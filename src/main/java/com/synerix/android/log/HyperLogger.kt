package com.synerix.android.log

import com.synerix.android.appcontext.AppContextHolder
import ka.a_2
import java.io.File

/**
 * HyperLogger主要负责初始化和配置日志相关参数
 */
object HyperLogger {

    private val loggerConfig : LoggerConfig by lazy { LoggerConfig() }

    /**
     * Trees are planted after the action runs, so flags set inside it take effect; each call
     * plants them again.
     */
    fun config(action: LoggerConfig.() -> Unit) {
        action(getLoggerConfig())
        if (getLoggerConfig().enableLogcat) {
            a_2.a.m(a_2.a_3())
        }
        if (getLoggerConfig().enableDiskLog) {
            // 磁盘保存LOG
            a_2.a.m(DiskLogTree())
        }
        getLogTree().b { "config: ${getLoggerConfig()}, treeCount=${a_2.a.o()}" }
    }

    // 获取Log目录
    fun getLogDirectory(): File  {
        // Created on every call; getExternalFilesDir may return null, which places the directory
        // under a relative path.
        val logDir: File = File(AppContextHolder.appContext.getExternalFilesDir(null), "hyper-logs").apply { this.mkdirs() }
        return logDir
    }
    // 获取Log Tree
    fun getLogTree(): a_2.c_2 = a_2.a.n("HyperLogger")

    // logger配置
    fun getLoggerConfig(): LoggerConfig = loggerConfig
}
