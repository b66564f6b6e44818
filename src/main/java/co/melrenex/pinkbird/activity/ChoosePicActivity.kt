/*
 * The album path uses ACTION_GET_CONTENT and returns the Uri the picker gives. The camera path has
 * the camera app write into a FileProvider Uri under cache/avatar and returns that Uri. cameraUri
 * is saved in instance state because this activity can be recreated while the camera app is in
 * front. The result would otherwise be lost. Every exit fades out.
 */
package co.melrenex.pinkbird.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import co.melrenex.pinkbird.R
import java.io.File

/**
 * Picks a picture from the album or takes one with the camera, and returns its Uri as the result
 * data; cancelling returns RESULT_CANCELED.
 */
class ChoosePicActivity : AppCompatActivity() {

    /**
     * Set before the camera starts and read back when its result arrives.
     */
    private var cameraUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_pic)
        // Restores the pending camera target after recreation.
        cameraUri = savedInstanceState?.getParcelable(KEY_CAMERA_URI)
        findViewById<TextView>(R.id.tvChooseAlbum).setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            startActivityForResult(intent, REQUEST_ALBUM)
        }
        findViewById<TextView>(R.id.tvChooseCamera).setOnClickListener { takePicture() }
        findViewById<TextView>(R.id.tvChooseCancel).setOnClickListener { finish() }
    }

    /**
     * The camera writes into a cache file shared through the app's FileProvider.
     */
    private fun takePicture() {
        val dir = File(cacheDir, "avatar")
        dir.mkdirs()
        // The timestamp gives each capture its own file. The authority must match the FileProvider
        // declared in the manifest.
        val uri = FileProvider.getUriForFile(this, "co.melrenex.pinkbird.fileProvider", File(dir, "avatar-${System.currentTimeMillis()}.jpg"))
        cameraUri = uri
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        // Lets the camera app write to the Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_CAMERA_URI, cameraUri)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns early without finish, so the user stays on this screen to try
        // again.
        if (resultCode != RESULT_OK) {
            return
        }
        // For the camera, the picture is read from cameraUri, where EXTRA_OUTPUT told the camera
        // to write it, not from the result intent.
        val picked = if (requestCode == REQUEST_CAMERA) cameraUri else data?.data
        if (picked != null) {
            setResult(RESULT_OK, Intent().setData(picked))
            finish()
        }
    }

    override fun finish() {
        super.finish()
        // finish is overridden so every way out uses the fade, including the result path.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    companion object {
        private const val REQUEST_ALBUM = 1
        private const val REQUEST_CAMERA = 2
        private const val KEY_CAMERA_URI = "camera_uri"
    }
}
