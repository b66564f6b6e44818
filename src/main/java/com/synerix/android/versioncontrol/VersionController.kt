/*
 * Asks a server for the online version of a package and distribution channel, then caches it, and
 * reports the local version when the local build is newer. Both values live in the
 * "sp_app_version_control" preferences file: key_online_version holds the last online version that
 * was not below the local core. key_report_success_version holds the last core the server
 * accepted. fetchOnlineVersion does all work in a GlobalScope coroutine on Dispatchers.IO, so
 * every callback method runs on that background thread. The report call runs inline in that same
 * coroutine. It uses the UidProvider saved by the most recent fetch.
 */
package com.synerix.android.versioncontrol

import android.content.Context
import com.synerix.android.log.HyperLogger
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import versioncheck.UidProvider
import versioncheck.VersionCallback

object VersionController {
    /**
     * Built on first use, so whether bodies are logged is fixed by the logging config at that
     * moment.
     */
    private val client: OkHttpClient by lazy {
        if (HyperLogger.getLoggerConfig().isLogEnabled()) {
            val logging =
                HttpLoggingInterceptor(Utils.createHttpLogger())
            logging.level = HttpLoggingInterceptor.Level.BODY
            OkHttpClient.Builder()
                .addInterceptor(logging).build()
        } else {
            OkHttpClient()
        }
    }

    private fun isAlreadyReported(context: Context, versionCore: String): Boolean {
        val prefs = context.getSharedPreferences("sp_app_version_control", Context.MODE_PRIVATE)
        val lastSuccessVersionCore =
            prefs.getString("key_report_success_version", "") ?: ""
        // True only when a stored core exists and is not below the current one. For example,
        // stored 2.1.0 vs current 2.0.5 compares to 1, so no new report is sent.
        return lastSuccessVersionCore.isNotEmpty() &&
                Utils.compareVersions(
                    lastSuccessVersionCore,
                    versionCore
                ) >= 0
    }

    /**
     * Runs synchronously on the caller's thread. Failures are only logged and never reach the
     * VersionCallback. Nothing is saved on failure, so the next fetch that finds the local build
     * newer tries again.
     */
    private fun reportAppChannelVersion(
        context: Context,
        appDistChannel: String?,
        appPackageName: String?,
        versionCore: String,
        uuid: String?
    ) {
        val urlBuilder =
            Request.Builder()
                .url(System.getProperty("pinkbird.version.url", "https://api.service.example") + "/reportAppChannelVersion")

        val jsonParam = JSONObject()
        jsonParam.put("app_package_name", appPackageName)
        jsonParam.put("app_dist_channel", appDistChannel)
        jsonParam.put("app_version", versionCore)
        jsonParam.put("app_uuid", uuid)

        val jsonString = jsonParam.toString()
        val requestBody: RequestBody =
            jsonString.toRequestBody(
                "application/json; charset=utf-8".toMediaType()
            )

        try {
            val request = urlBuilder.post(requestBody).build()
            val response: Response =
                FirebasePerfOkHttpClient.execute(client.newCall(request))
            if (response.isSuccessful) {
                val responseStr = response.body?.string() ?: ""
                val json = JSONObject(responseStr)
                val code = json.optInt("code", -1)
                // An HTTP success is not enough; the JSON "code" field must also be 200 before the
                // version is recorded.
                if (code == 200) {
                    saveReportedVersion(context, versionCore)
                }
            }
        } catch (e: Exception) {
            Utils.logger.logError(e) { "ReportAppChannelVersionTask failed" }
        }
    }

    /**
     * apply() writes in the background, so a read made right after may still see the old value.
     */
    private fun saveReportedVersion(context: Context, versionCore: String) {
        context.getSharedPreferences("sp_app_version_control", Context.MODE_PRIVATE)
            .edit()
            .putString("key_report_success_version", versionCore)
            .apply()
    }

    /**
     * Overwritten by every fetchOnlineVersion call and read only when a report is sent.
     */
    private var uidProvider: UidProvider? = null

    // 核心请求方法：查询线上版本
    fun fetchOnlineVersion(
        context: Context,
        packageName: String,
        localVersion: String,
        iuUidProvider: UidProvider,
        callback: VersionCallback
    ) {
        // Saved before the coroutine starts, so a later call can replace the provider before this
        // one's report reads it.
        uidProvider = iuUidProvider
        // 在协程中异步执行
        GlobalScope.launch(Dispatchers.IO) {
            val versionCore = Utils.getVersionCore(localVersion)
            val appDistChannel = Utils.getVersionSuffix(localVersion)
            val prefs = context.getSharedPreferences("sp_app_version_control", Context.MODE_PRIVATE)
            val cacheOnlineVersion =
                prefs.getString("key_online_version", "") ?: ""
            // With a cached version, onCachedVersion is told whether the cache is at least the
            // local core. Returning true ends the work without any network request. Returning
            // false goes on to a fresh fetch.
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
                // Logged whenever a cache exists, whatever the comparison result.
                Utils.logger.log { "Already online, $cacheOnlineVersion > $versionCore" }
                if (ret) {
                    return@launch
                }
            }
            try {
                // 构建有效URL
                val urlBuilder =
                    Request.Builder()
                        .url(System.getProperty("pinkbird.version.url", "https://api.service.example") + "/appsOnlineVersions")

                // 构建请求体
                val jsonParam = JSONObject()
                jsonParam.put("app_package_name", packageName)
                jsonParam.put("app_dist_channel", appDistChannel)
                val jsonString =
                    jsonParam.toString()
                val mediaType =
                    "application/json; charset=utf-8".toMediaType()

                val requestBody: RequestBody =
                    jsonString.toRequestBody(mediaType)

                // 发起请求
                val request = urlBuilder.post(requestBody).build()
                val response: Response =
                    FirebasePerfOkHttpClient.execute(client.newCall(request))


                // 解析结果
                if (response.isSuccessful) {
                    // An empty or non-JSON body makes JSONObject throw, which the catch below
                    // turns into onError.
                    val responseStr = response.body?.string() ?: ""
                    val json = JSONObject(responseStr)
                    val code = json.optInt("code", -1)
                    // A non-200 "code" in a 2xx response reports the HTTP status and message, not
                    // the JSON code.
                    if (code == 200) {
                        val data = json.optJSONObject("data")
                        val onlineVersion = data?.optString("version")
                        // A missing "data" object or "version" key ends up here as null or empty
                        // and is reported as an error.
                        if (!onlineVersion.isNullOrEmpty()) {
                            // 比较线上版本和当前版本
                            val newerVersion =
                                Utils.compareVersions(
                                    onlineVersion,
                                    versionCore
                                ) >= 0
                            // Example: online 3.1.0 vs local 3.0.9 gives 1, so 3.1.0 is cached.
                            // Online 3.0.0 vs local 3.0.9 gives -1, which takes the report branch.
                            if (newerVersion) {
                                // 线上版本不小于当前版本，缓存线上版本
                                context.getSharedPreferences("sp_app_version_control", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("key_online_version", onlineVersion)
                                    .apply()
                            } else {
                                // 当前版本比线上版本大，上报
                                if (!isAlreadyReported(context, versionCore)) {
                                    // An empty string is sent as the uuid when no provider is set
                                    // or its id is null.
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
                            // Called only after any report request has finished, because the
                            // report runs inline.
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
                            Exception("Error ${response.code}: ${response.message}")
                        )
                    }
                } else {
                    callback.onError(Exception("Http ${response.code}: ${response.message}"))
                }
            } catch (e: Exception) {
                // Catches network and JSON failures from the fetch; report failures are already
                // handled inside reportAppChannelVersion.
                callback.onError(e)
            }
        }
    }
}
