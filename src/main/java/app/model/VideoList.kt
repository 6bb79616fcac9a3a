/*
 * Wraps a mutable list of VideoInfo, and toString labels it LumoModelInfo.
 */
package app.model

data class VideoList(
    val array: ArrayList<VideoInfo>
){
    override fun toString(): String {
        return "LumoModelInfo(array=$array)"
    }
}
