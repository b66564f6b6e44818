/*
 * Parses and compares dotted version strings and supplies the module's logger. A version name is
 * split at its first hyphen into a core and a suffix. compareVersions compares only the core,
 * segment by segment. The logger property and createHttpLogger let OkHttp's logging interceptor
 * write through the same tagged log.
 */
package com.synerix.android.versioncontrol

import applog.AppLog
import okhttp3.logging.HttpLoggingInterceptor

object Utils {
    /**
     * 比较两个版本号的大小
     * @param oldVersion 旧版本号
     * @param newVersion 新版本号
     * @return 1: oldVersion > newVersion, 0: oldVersion = newVersion, -1: oldVersion < newVersion
     */
    fun compareVersions(oldVersion: String, newVersion: String): Int {
        // 1. 格式预处理
        var v1 = getVersionCore(oldVersion).filter { it.isDigit() || it == '.' }
        var v2 = getVersionCore(newVersion).filter { it.isDigit() || it == '.' }
        if (v1.contains("-debug")) {
            v1 = v1.replace("-debug", "")
        }
        if (v2.contains("-debug")) {
            v2 = v2.replace("-debug", "")
        }

        // 2. 快速返回（相等时）
        if (v1 == v2) return 0

        // 3. 拆分数字部分，去掉末尾的空段
        val parts1 = v1.split(".").dropLastWhile { it.isEmpty() }
        // A trailing dot leaves an empty last segment, which is dropped here, so "1.2." compares
        // as [1, 2].
        val parts2 = v2.split(".").dropLastWhile { it.isEmpty() }
        val minLength = minOf(parts1.size, parts2.size)

        // 4. 核心比较逻辑：找到第一个非零差异立即终止
        var diffIndex: Int = -1
        var diffValue = 0
        for (i in 0 until minLength) {
            // A segment that is empty (as in "1..2") or too large for an Int counts as 0.
            val num1 = parts1[i].toIntOrNull() ?: 0
            val num2 = parts2[i].toIntOrNull() ?: 0
            val diff = num1 - num2
            // Example: 1.2.10 vs 1.2.9 first differs at index 2 with 10 - 9 = 1, so the method
            // returns 1.
            if (diff != 0) {
                diffIndex = i
                diffValue = diff
                break
            }
        }


        if (diffIndex == -1) {
            // 5. 处理长度不同的情况（如 1.0.0 vs 1.0.0.1）
            if (parts1.size != parts2.size) {
                val longerParts = if (parts1.size > parts2.size) parts1 else parts2
                val startIndex = minLength // 从较短版本的长度开始检查

                // 遍历更长部分的后续元素，找到第一个正数
                for (i in startIndex until longerParts.size) {
                    val num = longerParts[i].toIntOrNull() ?: 0
                    if (num > 0) {
                        // 更长的版本号后续有正数，比较大
                        return if (longerParts === parts1) 1 else -1
                    }
                }

                // 后续元素都是 0，认为版本相等（如 1.0.0 vs 1.0.0.0）
                return 0
            }
        } else {
            // 根据差异方向返回结果
            return if (diffValue > 0) 1 else -1
        }
        // Reached when all segments match and the lengths are equal but the strings differed, e.g.
        // 1.02 vs 1.2.
        return 0
    }

    fun getVersionSuffix(versionName: String): String {
        // Only the first hyphen splits, so "1.0-a-b" yields the suffix "a-b"; with no hyphen the
        // suffix is empty.
        val hyphenIndex = versionName.indexOf("-")
        return if (hyphenIndex >= 0) {
            versionName.substring(hyphenIndex + 1)
        } else {
            ""
        }
    }

    fun getVersionCore(versionName: String): String {
        // For "1.0-a-b" this gives "1.0"; without a hyphen the whole name is returned unchanged.
        val hyphenIndex = versionName.indexOf("-")
        return if (hyphenIndex >= 0) {
            versionName.substring(0, hyphenIndex)
        } else {
            versionName
        }
    }

    private fun logOkHttp(message: String) {
        logger.log { "okhttp: $message" }
    }

    /**
     * Declared as a getter, so AppLog.tag is called on every access.
     */
    val logger: AppLog.TagLogger
        get() = AppLog.tag("AppVersion")

    fun createHttpLogger(): HttpLoggingInterceptor.Logger {
        return HttpLoggingInterceptor.Logger { msg -> logOkHttp(msg) }
    }
}
