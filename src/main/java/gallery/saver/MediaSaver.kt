/*
 * Copies an existing file into the shared image or video collection, filed under Pictures or
 * Movies in a subfolder named by the album. saveImage and saveVideo only choose the MediaType.
 * save inserts a media-store row that describes the file, then streams the file's bytes into that
 * row's output stream.
 */
package gallery.saver

import android.content.ContentResolver
import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File

/**
 * Copies a file into the device's media store, as an image (under Pictures) or a video (under
 * Movies), in a folder named after the album.
 */
object MediaSaver {
    fun saveImage(contentResolver: ContentResolver, path: String, albumName: String): Boolean =
        save(contentResolver, path, albumName, MediaType.image)

    fun saveVideo(contentResolver: ContentResolver, path: String, albumName: String): Boolean =
        save(contentResolver, path, albumName, MediaType.video)

    /** True when the file was copied; false when there is no such file or it could not be written. */
    private fun save(contentResolver: ContentResolver, path: String, albumName: String, type: MediaType): Boolean {
        val file = File(path)
        // A missing path or a directory returns false before anything is inserted.
        if (!file.isFile) return false
        val image = type == MediaType.image
        val collection = if (image) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val folder = if (image) Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_MOVIES
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        values.put(MediaStore.MediaColumns.MIME_TYPE,
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: if (image) "image/*" else "video/*")
        // From Android 10, the row names a relative folder such as Pictures/MyAlbum, and the store
        // decides where the file goes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "$folder/$albumName")
        } else {
            // Before Android 10 the media store takes the file's place on external storage.
            val album = File(Environment.getExternalStoragePublicDirectory(folder), albumName)
            album.mkdirs()
            values.put(MediaStore.MediaColumns.DATA, File(album, file.name).path)
        }
        // A null insert result means the store refused the row; this is reported as false and
        // nothing is copied.
        val uri = contentResolver.insert(collection, values) ?: return false
        return try {
            // A null output stream throws at !!, so it takes the same failure path as a failed
            // copy.
            contentResolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
            true
        } catch (e: Exception) {
            // Any failure while opening or copying deletes the inserted row, so no half-written
            // entry stays in the collection.
            contentResolver.delete(uri, null, null)
            false
        }
    }
}
