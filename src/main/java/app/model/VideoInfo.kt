/*
 * Data class of three strings whose toString labels the output LumoInfo rather than VideoInfo.
 */
package app.model

data class VideoInfo(
    val video: String,
    val img: String,
    val titulo: String
){
    override fun toString(): String {
        return "LumoInfo(video=$video, img=$img, titulo=$titulo)"
    }
}
