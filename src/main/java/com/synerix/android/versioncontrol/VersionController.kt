package com.synerix.android.versioncontrol

import android.content.Context
import com.synerix.android.log.HyperLogger
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import g9.g_2
import g9.m0_2
import g9.x0_2
import o9.a0_2
import o9.b0_2
import o9.w_2
import o9.y_2
import o9.z_2
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import versioncheck.UidProvider
import versioncheck.VersionCallback

object VersionController {
    /**
     * Body-level HTTP logging is decided once, on first use; later changes to the log config do
     * not affect this client.
     */
    private val client: y_2 by lazy {
        if (HyperLogger.getLoggerConfig().isLogEnabled()) {
            val logging =
                HttpLoggingInterceptor(Utils.createHttpLogger())
            logging.level = HttpLoggingInterceptor.Level.BODY
            y_2.a_2()
                .a(logging).c()
        } else {
            y_2()
        }
    }

    private fun isAlreadyReported(context: Context, versionCore: String): Boolean {
        val prefs = context.getSharedPreferences("sp_app_version_control", Context.MODE_PRIVATE)
        val lastSuccessVersionCore =
            prefs.getString("key_report_success_version", "") ?: ""
        // An empty saved value means nothing was ever reported; otherwise a saved core equal to or
        // above the current one suppresses another report.
        return lastSuccessVersionCore.isNotEmpty() &&
                Utils.compareVersions(
                    lastSuccessVersionCore,
                    versionCore
                ) >= 0
    }

    private fun reportAppChannelVersion(
        context: Context,
        appDistChannel: String?,
        appPackageName: String?,
        versionCore: String,
        uuid: String?
    ) {
        val urlBuilder =
            z_2.a_2()
                .i("https://api.service.example/reportAppChannelVersion")

        val jsonParam = JSONObject()
        jsonParam.put("app_package_name", appPackageName)
        jsonParam.put("app_dist_channel", appDistChannel)
        jsonParam.put("app_version", versionCore)
        jsonParam.put("app_uuid", uuid)

        val jsonString = jsonParam.toString()
        val requestBody: a0_2 =
            a0_2.a.a(
                jsonString,
                w_2.g.b("application/json; charset=utf-8")
            )

        try {
            val request = urlBuilder.f(requestBody).b()
            val response: b0_2 =
                FirebasePerfOkHttpClient.execute(client.b(request))
            // Success needs both a successful HTTP status and a body "code" of 200; only then is
            // the version remembered, so any failure leaves it to be retried on a later fetch.
            if (response.d0()) {
                val responseStr = response.a()?.C() ?: ""
                val json = JSONObject(responseStr)
                val code = json.optInt("code", -1)
                if (code == 200) {
                    saveReportedVersion(context, versionCore)
                }
            }
        } catch (e: Exception) {
            // Report failures are logged only and never reach the caller's callback.
            Utils.logger.logError(e) { "ReportAppChannelVersionTask failed" }
        }
    }

    private fun saveReportedVersion(context: Context, versionCore: String) {
        context.getSharedPreferences("sp_app_version_control", Context.MODE_PRIVATE)
            .edit()
            .putString("key_report_success_version", versionCore)
            .apply()
    }

    private var uidProvider: UidProvider? = null

    // 核心请求方法：查询线上版本
    fun fetchOnlineVersion(
        context: Context,
        packageName: String,
        localVersion: String,
        iuUidProvider: UidProvider,
        callback: VersionCallback
    ) {
        // The provider is kept in a shared field, so concurrent fetches read whichever was set
        // last.
        uidProvider = iuUidProvider
        // 在协程中异步执行
        g_2.b(x0_2.f, m0_2.b()) {
            val versionCore = Utils.getVersionCore(localVersion)
            val appDistChannel = Utils.getVersionSuffix(localVersion)
            val prefs = context.getSharedPreferences("sp_app_version_control", Context.MODE_PRIVATE)
            val cacheOnlineVersion =
                prefs.getString("key_online_version", "") ?: ""
            // With a cached online version the callback is asked first; returning true skips the
            // network request entirely.
            if (cacheOnlineVersion.isNotEmpty()) {
                val newerVersion = Utils.compareVersions(
                    cacheOnlineVersion,
                    versionCore
                ) >= 0
                val ret = callback.onCachedVersion(
                    cacheOnlineVersion,
                    versionCore,
                    newerVersion
                )
                // Logged whether or not the cache is newer, so the ">" in the text does not always
                // hold.
                Utils.logger.log { "Already online, $cacheOnlineVersion > $versionCore" }
                if (ret) {
                    return@b
                }
            }
            try {
                // 构建有效URL
                val urlBuilder =
                    z_2.a_2()
                        .i("https://api.service.example/appsOnlineVersions")

                // 构建请求体
                val jsonParam = JSONObject()
                jsonParam.put("app_package_name", packageName)
                jsonParam.put("app_dist_channel", appDistChannel)
                val jsonString =
                    jsonParam.toString()
                val mediaType =
                    w_2.g.b("application/json; charset=utf-8")

                val requestBody: a0_2 =
                    a0_2.a.a(jsonString, mediaType)

                // 发起请求
                val request = urlBuilder.f(requestBody).b()
                val response: b0_2 =
                    FirebasePerfOkHttpClient.execute(client.b(request))


                // 解析结果
                if (response.d0()) {
                    val responseStr = response.a()?.C() ?: ""
                    val json = JSONObject(responseStr)
                    val code = json.optInt("code", -1)
                    // A non-200 body code is reported with the HTTP status and message, not the
                    // body code.
                    if (code == 200) {
                        val data = json.optJSONObject("data")
                        val onlineVersion = data?.optString("version")
                        if (!onlineVersion.isNullOrEmpty()) {
                            // 比较线上版本和当前版本
                            val newerVersion =
                                Utils.compareVersions(
                                    onlineVersion,
                                    versionCore
                                ) >= 0
                            // Only a version not below the local core is cached; older online
                            // values never replace the cache.
                            if (newerVersion) {
                                // 线上版本不小于当前版本，缓存线上版本
                                context.getSharedPreferences("sp_app_version_control", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("key_online_version", onlineVersion)
                                    .apply()
                            } else {
                                // 当前版本比线上版本大，上报
                                if (!isAlreadyReported(context, versionCore)) {
                                    // A missing provider id is sent as an empty string.
                                    val provideId = uidProvider?.getId() ?: ""
                                    reportAppChannelVersion(
                                        context,
                                        appDistChannel,
                                        packageName,
                                        versionCore,
                                        provideId
                                    )
                                }
                            }
                            callback.onOnlineVersion(
                                onlineVersion,
                                versionCore,
                                newerVersion
                            )
                        } else {
                            callback.onError(
                                Exception("Online version is empty")
                            )
                        }
                    } else {
                        callback.onError(
                            Exception("Error ${response.s()}: ${response.X()}")
                        )
                    }
                } else {
                    callback.onError(Exception("Http ${response.s()}: ${response.X()}"))
                }
            } catch (e: Exception) {
                // Network errors and malformed JSON both end here, so every path that does not
                // return early calls the callback exactly once.
                callback.onError(e)
            }
        }
    }
}
