/*
 * Tells MediaSaver whether a file goes to the image collection or the video collection.
 */
package gallery.saver

/** The kind of file a save call puts into the gallery. */
enum class MediaType {
    image,
    video
}
