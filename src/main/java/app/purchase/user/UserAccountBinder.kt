/*
 * Keeps the local purchase user id in SharedPreferences and links it to an account id through the
 * alias API. Reading userId returns the stored id. When none is stored, it takes the provider's id
 * and saves it. bindUserAccount posts the new id, and only a 204 reply saves it and refreshes
 * entitlements.
 */
package app.purchase.user

import android.app.Application
import android.content.SharedPreferences
import android.util.Log
import app.api.AccountApi
import app.common.Logger
import app.common.UserIdProvider
import com.synerix.android.purchase.PurchaseAgent
import com.synerix.android.purchase.data.AliasBean
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 本地的 PurchaseUser ID 与账号ID 绑定功能实现
 */
class UserAccountBinder(
    private val preferences: SharedPreferences,
    private val userIdProvider: UserIdProvider,
    private val api: AccountApi
) {
    /**
     * Writes an empty id through PurchaseAgent's id manager, so the next userId read falls back to
     * the provider id, then refreshes entitlements.
     */
    fun unbindUserAccount(app: Application) {
        Logger.info("unbindUserAccount")
        PurchaseAgent.run {
            userIdManager.saveUserAccountId("")
            entitlementRepository.refresh()
        }
    }

    /**
     * 记录本地的 PurchaseUser ID 和 account id 的绑定关系
     */
    fun bindUserAccount(id: String) {
        // Reading userId here may itself save the provider id when nothing is stored; an equal or
        // empty id sends no request.
        if (id == userId || id.isEmpty()) {
            if (PurchaseAgent.isEnabled) {
                Log.d("PurchaseAgent::", "[user]bindUserAccount ignore($id).Already bind or empty")
            }
            return
        }
        if (PurchaseAgent.isEnabled) {
            Log.d("PurchaseAgent::", "[user]alias to -> $id")
        }
        val paramsJson = JSONObject().apply {
            put("user_id", id)
        }.toString()
        val body = paramsJson.toRequestBody("application/json; charset=utf-8".toMediaType())
        // The call is asynchronous, so nothing is saved here; AliasCallback stores the id only
        // after the server answers.
        api.alias(body).enqueue(AliasCallback(id))
    }

    /**
     * An empty stored string counts as missing: with stored "" and provider id "abc", the getter
     * saves and returns "abc".
     */
    val userId get() = readUserAccountId()?.takeIf { it.isNotEmpty() }?.also {
        if (PurchaseAgent.isEnabled) {
            Log.d("PurchaseAgent::", "[user]getUserId -> $it")
        }
    } ?: initUserId()

    private fun initUserId(): String {
        return getDefaultUserId().also {
            if (PurchaseAgent.isEnabled) {
                Log.d("PurchaseAgent::", "[user]initUserId -> $it")
            }
        }
    }

    private fun getDefaultUserId(): String {
        return userIdProvider.getUserId().also {
            if (PurchaseAgent.isEnabled) {
                Log.d("PurchaseAgent::", "[user]getDefaultUserId -> $it")
            }
            saveUserAccountId(it)
        }
    }

    /**
     * 记录用户id到本地
     */
    fun saveUserAccountId(userId: String) {
        if (PurchaseAgent.isEnabled) {
            Log.d("PurchaseAgent::", "[user]saveUserAccountId -> $userId")
        }
        // apply() writes to disk in the background, while later reads through the same preferences
        // see the new value at once.
        preferences.edit().putString(KEY_USER_ID, userId).apply()
    }

    private class AliasCallback(val userAccountId: String) : Callback<AliasBean?> {
        override fun onResponse(call: Call<AliasBean?>, response: Response<AliasBean?>) {
            // Only 204 counts as success; any other code, 200 included, is just logged and leaves
            // the stored id unchanged.
            if (response.code() == 204) {
                Logger.info("alias onResponse, success(204)")
                PurchaseAgent.run {
                    userIdManager.saveUserAccountId(userAccountId)
                    entitlementRepository.refresh()
                }
            } else {
                Logger.log("alias onResponse code = ${response.code()}")
            }
        }

        override fun onFailure(call: Call<AliasBean?>, t: Throwable) {
            Logger.error("alias onFailure, userAccountId=$userAccountId", t)
        }
    }

    private fun readUserAccountId(): String? {
        return preferences.getString(KEY_USER_ID, null)
    }

    companion object {
        private const val KEY_USER_ID = "user_account_id"
    }
}
