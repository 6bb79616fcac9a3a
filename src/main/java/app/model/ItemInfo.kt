/*
 * Data class that pairs kind, etag and id strings with a playlist snippet, and toString prints all
 * four.
 */
package app.model

data class ItemInfo(
    val kind: String,
    val etag: String,
    val id: String,
    val snippet: PlaylistSnippet
){
    override fun toString(): String {
        return "ItemInfo(kind=$kind, etag=$etag, id=$id, snippet=$snippet)"
    }
}
