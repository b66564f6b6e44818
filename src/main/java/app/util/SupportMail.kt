/*
 * Builds a support email intent and, when possible, attaches a JSON file of account, app and
 * device details. sendSupportEmail is the only public entry point. It calls
 * createAdditionalInfoFile, which writes the string from buildDebugInfoJson under a backup
 * directory and returns the path. The file is then shared through a FileProvider content URI. The
 * intent goes straight to one mail package when that package is installed, and otherwise through a
 * chooser.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import app.period.sync.AppRepositories
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.calculator.MensesDataProvider
import co.melrenex.pinkbird.room.RecordsRepository
import com.google.gson.JsonObject
import com.prolificinteractive.materialcalendarview.CalendarDay
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SupportMail {

    companion object {
        /**
         * @return a JSON string with "userInfo", "appInfo" and "deviceInfo" sections
         */
        private fun buildDebugInfoJson(): String {
            // Each of the three sections has its own try block whose finally adds the section to
            // the root object. A failure part-way through keeps the properties added before it,
            // and the later sections still run.
            val json = JsonObject()
            val userInfo = JsonObject()
            try {
                userInfo.addProperty("user-acLogin-account", AppPrefs.getLoginAccount())
                userInfo.addProperty("user-acLogin-type", Integer.toString(AppPrefs.getLoginType()))
                userInfo.addProperty("user-id", AppPrefs.getUserId())
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                json.add("userInfo", userInfo)
            }
            val appInfo = JsonObject()
            try {
                val pm = App.context.packageManager
                val packageName = App.context.packageName
                val info = pm.getPackageInfo(packageName, 0)
                appInfo.addProperty("app-version", info.versionName)
                appInfo.addProperty("app-version-code", Integer.toString(info.versionCode))
                appInfo.addProperty("app-language", AppPrefs.getLanguageTag())
                val createTimeMilli = AppPrefs.getFirstLaunchTime()
                val createDate = CalendarDay.from(createTimeMilli)
                appInfo.addProperty("first-launch-app", createDate.hashCode().toString())

                val updateTimeMilli = AppHelper.getLastUpdateTime()

                // A non-positive time counts as unknown, so the key is left out instead of being
                // written with a placeholder.
                if (updateTimeMilli > 0) {
                    val updateDate = CalendarDay.from(updateTimeMilli)
                    appInfo.addProperty("update-app-time", updateDate.hashCode().toString())
                }
                appInfo.addProperty("app-predict-loc", Integer.toString(MensesDataProvider.getCycleLength()))
                appInfo.addProperty("app-predict-lop", Integer.toString(MensesDataProvider.getPeriodLength()))
                // When the profile value is null, both settings are reported as 0.
                val loc = AppRepositories.profile.value?.loc ?: 0
                appInfo.addProperty("app-setting-loc", Integer.toString(loc))
                val lop = AppRepositories.profile.value?.lop ?: 0
                appInfo.addProperty("app-setting-lop", Integer.toString(lop))
                val count = RecordsRepository.getRecordsCount()
                appInfo.addProperty("records-count", Integer.toString(count))
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                json.add("appInfo", appInfo)
            }

            val deviceInfo = JsonObject()
            try {
                deviceInfo.addProperty("device-id", AppHelper.getAndroidId(App.context))
                deviceInfo.addProperty("Board", Build.BOARD)
                deviceInfo.addProperty("Brand", Build.BRAND)
                deviceInfo.addProperty("Device", Build.DEVICE)
                deviceInfo.addProperty("Model", Build.MODEL)
                deviceInfo.addProperty("Product", Build.PRODUCT)
                // Several keys from here on end in a space or a colon, so anything reading this
                // JSON must match them exactly as written.
                deviceInfo.addProperty(
                    "Build release ",
                    Build.VERSION.RELEASE + ", Inc: '" + Build.VERSION.INCREMENTAL + "'"
                )
                deviceInfo.addProperty("Display build: ", Build.DISPLAY)
                deviceInfo.addProperty("Finger print: ", Build.FINGERPRINT)
                deviceInfo.addProperty("Build ID: ", Build.ID)
                // Unlike the earlier entries that go through Integer.toString, the numbers added
                // from here on are stored as JSON numbers.
                deviceInfo.addProperty("Api level: ", Build.VERSION.SDK_INT)

                val dm = App.context.resources.displayMetrics
                deviceInfo.addProperty("density: ", dm.density)
                deviceInfo.addProperty("densityDpi: ", dm.densityDpi)
                deviceInfo.addProperty("scaledDensity: ", dm.scaledDensity)
                deviceInfo.addProperty("xdpi: ", dm.xdpi)
                deviceInfo.addProperty("ydpi: ", dm.ydpi)
                deviceInfo.addProperty("heightPixels: ", dm.heightPixels)
                deviceInfo.addProperty("widthPixels: ", dm.widthPixels)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                json.add("deviceInfo", deviceInfo)
            }

            return json.toString()
        }

        @Throws(IOException::class)
        private fun createAdditionalInfoFile(): String? {
            // When external storage is mounted, the app-specific external files directory is used;
            // otherwise the internal files directory is used. Both paths end in a backup folder.
            val isExternalStorageWritable: Boolean =
                Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            val dirPath = if (isExternalStorageWritable) {
                App.context.getExternalFilesDir(null)
                    .toString() + File.separator + "backup"
            } else {
                App.context.filesDir.toString() + File.separator + "backup"
            }
            val dirFile = File(dirPath)
            // The result of mkdirs is not checked. If the folder still does not exist,
            // createNewFile throws IOException, which propagates to the caller.
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }
            val backupDataFilePath =
                dirPath + File.separator + "additionalInfo" + ".pbData"
            val backupDataFile = File(backupDataFilePath)
            // Deleting any earlier copy makes each call replace the file instead of adding to it.
            if (backupDataFile.exists()) {
                backupDataFile.delete()
            }
            backupDataFile.createNewFile()
            val fos = FileOutputStream(backupDataFile)
            // use closes the stream even when the write throws.
            fos.use {
                val jsonByteArray: ByteArray =
                    buildDebugInfoJson().toByteArray(Charsets.UTF_8)
                it.write(jsonByteArray)
            }
            // A file of 10 bytes or fewer yields null, and sendSupportEmail then sends the email
            // without an attachment.
            return if (backupDataFile.length() > 10) backupDataFilePath else null
        }

        /**
         * Returns true when getPackageInfo finds the package and false on NameNotFoundException.
         * Any other exception propagates to the caller.
         */
        private fun isPackageInstalled(context: Context, packagename: String): Boolean? {
            val pm = context.packageManager
            return try {
                pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        /**
         * JvmStatic lets Java callers use this as SupportMail.sendSupportEmail(context) without
         * going through Companion.
         */
        @JvmStatic
        fun sendSupportEmail(context: Context) {
            try {
                val mailIntent = Intent(Intent.ACTION_SEND)
                mailIntent.type = "vnd.android.cursor.dir/email"

                mailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@helpdesk.example"))
                var additionalInfoFilePath: String? = null
                // This inner catch means a failure to build or write the file only drops the
                // attachment, and the email is still offered.
                try {
                    additionalInfoFilePath = createAdditionalInfoFile()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                additionalInfoFilePath?.let {
                    if (!additionalInfoFilePath.isNullOrBlank()) {
                        // The authority must match a FileProvider declared for the app, and that
                        // provider's paths must cover the backup folder. Otherwise getUriForFile
                        // throws, the outer catch prints it, and no email screen opens.
                        val uri = FileProvider.getUriForFile(context, "co.melrenex.pinkbird.fileProvider", File(additionalInfoFilePath))
                        // Without this flag, the receiving mail app could not read the content
                        // URI.
                        mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        mailIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    }
                }

                mailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.pref_item_email_feedback_title))

                // The helper returns a nullable Boolean, so the check compares against true
                // explicitly.
                if (isPackageInstalled(context, "com.google.android.gm") == true) {
                    mailIntent.setPackage("com.google.android.gm")
                    context.startActivity(mailIntent)
                } else {
                    context.startActivity(
                        Intent.createChooser(
                            mailIntent,
                            "choose an Email client:"
                        )
                    )
                }
                // The flag is set once startActivity returns, whether or not the user actually
                // sends the email. If startActivity throws, for example because no app handles the
                // intent, the catch skips this line.
                AppPrefs.putBoolean("rated", true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
