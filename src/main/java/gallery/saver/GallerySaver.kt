package gallery.saver

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Keeps one waiting request at a time: each handleSaveCall overwrites the path, album, media type
 * and result of any earlier call that still waits for the permission; a save once started keeps
 * its own.
 */
class GallerySaver(private val activity: Activity) : PluginRegistry.RequestPermissionsResultListener {
    private var pendingResult: MethodChannel.Result? = null
    private var mediaType: MediaType? = null
    private var filePath: String = ""
    private var albumName: String = ""

    private val job = Job()
    /**
     * Work launched here resumes on the main thread, and cancelling job cancels every save
     * launched in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Answers one request with its outcome: true when the file was saved, false when it was not.
     * A result already answered (null) gets nothing.
     */
    private fun replySuccess(result: MethodChannel.Result?, saved: Boolean) {
        result?.success(saved)
    }

    private fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun saveMedia() {
        // This request's fields and result are taken now, as a later request overwrites them.
        val type = mediaType
        val path = filePath
        val album = albumName
        val result = pendingResult
        pendingResult = null
        scope.launch {
            // The file is written on the IO dispatcher so the main thread is not blocked; await()
            // resumes on Main before the reply.
            val success = async(Dispatchers.IO) {
                if (type == MediaType.video) {
                    MediaSaver.saveVideo(activity.contentResolver, path, album)
                } else {
                    MediaSaver.saveImage(activity.contentResolver, path, album)
                }
            }
            // 确保在协程恢复后调用 replySuccess()
            replySuccess(result, success.await())
        }
    }

    fun handleSaveCall(methodCall: MethodCall, result: MethodChannel.Result, mediaType: MediaType) {
        // A missing or null argument becomes an empty string, and a non-string value is converted
        // with toString().
        filePath = methodCall.argument<Any>("path")?.toString() ?: ""
        albumName = methodCall.argument<Any>("albumName")?.toString() ?: ""
        this.mediaType = mediaType
        // These fields must be set before the permission request, because the grant arrives later
        // in onRequestPermissionsResult.
        pendingResult = result
        if (hasStoragePermission()) {
            saveMedia()
        } else {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ): Boolean {
        // An empty grantResults array counts as denied. Only index 0 is read because exactly one
        // permission is requested.
        val permissionGranted =
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        if (requestCode == REQUEST_CODE) {
            // A grant saves the file and answers the waiting call, as when the permission was held;
            // a denial answers it with false.
            if (permissionGranted) {
                saveMedia()
            } else {
                replySuccess(pendingResult, false)
                pendingResult = null
            }
            // Returning true marks this code as handled. Other codes return false so other
            // listeners still see them.
            return true
        }
        return false
    }

    companion object {
        private const val REQUEST_CODE = 2408
    }
}
