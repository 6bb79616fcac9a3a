/*
 * Groups one playlist entry's publish time, channel and text fields, thumbnails, position and
 * nested ResourceId into an immutable value with a hand-written string form.
 */
package app.model

data class PlaylistSnippet(
    val publishedAt: String,
    val channelId: String,
    val title: String,
    val description: String,
    val thumbnails: ThumbnailsInfo,
    val channelTitle: String,
    val playlistId: String,
    val position: Int,
    val resourceId:ResourceId
) {

    /**
     * The printed label is SnipetInfo rather than the class name, so logs show that label.
     */
    override fun toString(): String =
        "SnipetInfo(publishedAt=$publishedAt, channelId=$channelId, title=$title, description=$description, " +
            "thumbnails=$thumbnails, channelTitle=$channelTitle, playlistId=$playlistId, position=$position, " +
            "resourceId=$resourceId)"
}
