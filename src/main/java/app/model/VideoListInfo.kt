/*
 * Wraps one list of video strings; toString prints that list.
 */
package app.model

data class VideoListInfo(val video:ArrayList<String>) {
    override fun toString(): String = "LivroModelInfo(video=$video)"
}
