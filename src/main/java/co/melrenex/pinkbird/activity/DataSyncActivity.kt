/*
 * onCreate wires four controls. The switch writes KEY_AUTO_SYNC_OFF inverted. Cloud sync needs a
 * token and starts the ChangeSyncManager service. Export builds a backup file on an IO thread and
 * shares it through the FileProvider. Import lets the user pick any file and passes its Uri to
 * RecoveryActivity. This screen itself only routes; it neither checks nor restores data.
 */
package co.melrenex.pinkbird.activity

import android.content.Intent
import android.text.TextUtils
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.FileProvider
import app.util.AppPrefs
import app.util.BackupManager
import app.util.UiHelper
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.sync.ChangeSyncManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Data sync and backup: the auto-sync switch, an upload of the local changes now (signed-in users;
 * others are sent to link an account), export of a backup file to share, and import of one.
 */
class DataSyncActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_data_sync
    }

    override fun getDefaultTitle(): CharSequence {
        return getString(R.string.data_sync_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val autoSync = findViewById<SwitchCompat>(R.id.switchAutoSync)
        // Stored inverted, so a missing pref reads false and auto sync defaults to on.
        autoSync.isChecked = !AppPrefs.getBoolean(KEY_AUTO_SYNC_OFF)
        // Every toggle is saved at once; there is no confirm step.
        autoSync.setOnCheckedChangeListener { _, isChecked -> AppPrefs.putBoolean(KEY_AUTO_SYNC_OFF, !isChecked) }
        findViewById<TextView>(R.id.tvSyncWithCloud).setOnClickListener { syncWithCloud() }
        findViewById<TextView>(R.id.tvBackup).setOnClickListener { exportBackup() }
        findViewById<TextView>(R.id.tvImport).setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            startActivityForResult(intent, REQUEST_IMPORT)
        }
    }

    private fun syncWithCloud() {
        // A missing or empty token means the user is not signed in, so they are sent to
        // LinkActivity instead.
        if (TextUtils.isEmpty(AppPrefs.getToken())) {
            startActivity(Intent(this, LinkActivity::class.java))
            return
        }
        ChangeSyncManager.startSyncService(this)
        // The toast shows as soon as the service is started, not when the sync finishes.
        UiHelper.showToast(getString(R.string.data_sync_started), false)
    }

    /**
     * The file is written off the main thread and then offered to the share sheet.
     */
    private fun exportBackup() {
        Observable.fromCallable { BackupManager.exportBackupFile() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ file ->
                val intent = Intent(Intent.ACTION_SEND)
                // Generic binary type, so any app that accepts files is offered.
                intent.type = "application/octet-stream"
                // Same FileProvider authority ChoosePicActivity uses; the file must lie under a
                // path that provider exposes.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "co.melrenex.pinkbird.fileProvider", file))
                // Lets the receiving app read the shared Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(intent, getString(R.string.data_sync_backup)))
            }, { UiHelper.showToast(getString(R.string.data_file_error), false) })
    }

    /**
     * A picked file goes to RecoveryActivity as a VIEW intent, which checks and restores it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Results with other request codes, cancellations and intents without data are ignored.
        if (requestCode == REQUEST_IMPORT && resultCode == RESULT_OK && uri != null) {
            val intent = Intent(this, RecoveryActivity::class.java)
            intent.action = Intent.ACTION_VIEW
            intent.data = uri
            startActivity(intent)
        }
    }

    companion object {
        /**
         * Public, so other code can read the same preference key.
         */
        const val KEY_AUTO_SYNC_OFF = "key_auto_sync_off"
        private const val REQUEST_IMPORT = 300
    }
}
