/*
 * Extension functions on Activity build explicit intents for each screen and start them; some also
 * finish the calling activity so that Back does not return to it. Navigator exposes the same
 * routes as static functions for Java callers. Opening the main screen depends on profile state:
 * if a profile already exists, it syncs the push token and launches at once. Otherwise a default
 * profile is inserted on an io thread, and the launch happens on the main thread after that.
 */
package app.navigation

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import app.period.sync.AppRepositories
import app.util.AppPrefs
import app.util.PushTokenManager
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.activity.EuropeanGDPRAuthActivity
import co.melrenex.pinkbird.activity.LoginActivity
import co.melrenex.pinkbird.activity.MainActivity
import co.melrenex.pinkbird.activity.RecoveryActivity
import co.melrenex.pinkbird.activity.StartChooseActivity
import co.melrenex.pinkbird.activity.WebViewActivity
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.room.ProfileRepository
import co.melrenex.pinkbird.activity.ResetPwdActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Finishes the caller, so the consent screen replaces it in the back stack.
 */
fun Activity.startEuropeanGdprAuth() {
    val intent = Intent()
    intent.setClass(this, EuropeanGDPRAuthActivity::class.java)
    startActivity(intent)
    finish()
}

/**
 * Unlike most routes here, this one does not finish the caller, so Back returns to it.
 */
fun Activity.startLogin() {
    val intent = Intent()
    intent.setClass(this, LoginActivity::class.java)
    startActivity(intent)
}

/**
 * isTransition applies the fade animation pair, and needFinish closes the caller. CLEAR_TOP
 * removes any activities above an existing MainActivity in the task.
 */
fun Activity.gotoMainActivity(isTransition: Boolean, needFinish: Boolean) {
    val intent = Intent()
    intent.setClass(this, MainActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    if (isTransition) {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
    // Either an in-memory profile value or a stored row counts as an existing profile. Only this
    // branch syncs the push token.
    if (AppRepositories.profile.value != null || ProfileRepository.get() != null) {
        PushTokenManager.syncToken()
        startActivity(intent)
        if (needFinish) {
            finish()
        }
    } else {
        // No profile yet: create one in the background before opening the main screen
        val profile = UserProfile()
        // insertProfileIfMissing swallows its own exceptions, so the callable still emits and
        // navigation still happens even if the insert fails.
        Observable.fromCallable { insertProfileIfMissing(profile) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                startActivity(intent)
                if (needFinish) {
                    finish()
                }
            }
    }

}

/**
 * The repository is checked again here on the io thread, so a profile stored after the caller's
 * check is not duplicated.
 */
private fun insertProfileIfMissing(profile: UserProfile) {
    if (ProfileRepository.get() == null) {
        try {
            // The stored Firebase token is copied onto the new profile only when it is non-empty.
            if (!TextUtils.isEmpty(AppPrefs.getFirebaseToken())) {
                profile.token = AppPrefs.getFirebaseToken()
            }
            ProfileRepository.insert(profile)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

fun Activity.openPrivacyPolicy() {
    val intent = Intent(this, WebViewActivity::class.java)
    intent.putExtra("title", this.getString(R.string.privacy_policy))
    intent.putExtra("url", "https://web.cycletracker.example/privacy.html")
    this.startActivity(intent)
}


fun Activity.restartLogin() {
    val intent = Intent()
    intent.setClass(this, LoginActivity::class.java)
    startActivity(intent)
}


fun Activity.startRecovery(action: String) {
    val intent = Intent()
    intent.setClass(this, RecoveryActivity::class.java)
    // An empty action leaves the intent with no action set.
    if (!TextUtils.isEmpty(action)) intent.action = action
    startActivity(intent)
    finish()
}

fun Activity.startChooseScreen() {
    val intent = Intent()
    intent.setClass(this, StartChooseActivity::class.java)
    startActivity(intent)
    finish()
}

fun Activity.openTermsOfUse() {
    val intent = Intent(this, WebViewActivity::class.java)
    intent.putExtra("title", this.getString(R.string.terms_of_use))
    intent.putExtra("url", "https://web.cycletracker.example/use.html")
    this.startActivity(intent)
}

/**
 * The transition defaults to true, and the caller is always finished.
 */
fun Activity.gotoMainActivityWithFinish(
    isTransition: Boolean = true,
) {
    gotoMainActivity(isTransition, true)
}

/**
 * The screens' routes, over the extension functions above.
 */
object Navigator {
    /**
     * Each route delegates to one extension function, and several names share a target. For
     * example, toDatabaseUpgrade, navigate and openSignIn all open the recovery screen with the
     * given action.
     */
    @JvmStatic fun toGdprConsent(activity: Activity) = activity.startEuropeanGdprAuth()
    @JvmStatic fun toStartChoose(activity: Activity) = activity.startChooseScreen()
    @JvmStatic fun toDatabaseUpgrade(activity: Activity, action: String) = activity.startRecovery(action)
    @JvmStatic fun toRestore(activity: Activity) = activity.restartLogin()
    @JvmStatic fun navigate(activity: Activity, action: String) = activity.startRecovery(action)
    @JvmStatic fun openSignIn(activity: Activity, action: String) = activity.startRecovery(action)
    @JvmStatic fun toMain(activity: Activity) = activity.gotoMainActivityWithFinish()
    @JvmStatic fun openMain(activity: Activity) = activity.gotoMainActivityWithFinish()
    @JvmStatic fun openHome(activity: Activity, isTransition: Boolean) = activity.gotoMainActivityWithFinish(isTransition)
    @JvmStatic fun toPrivacyPolicy(activity: Activity) = activity.openPrivacyPolicy()
    @JvmStatic fun openPrivacyPolicy(activity: Activity) = activity.openPrivacyPolicy()
    @JvmStatic fun toUserAgreement(activity: Activity) = activity.openTermsOfUse()
    @JvmStatic fun openLogin(activity: Activity) = activity.startLogin()
    /**
     * Starts the reset screen directly, without finishing the caller.
     */
    @JvmStatic fun openResetPassword(activity: Activity) = activity.startActivity(Intent(activity, ResetPwdActivity::class.java))
}
