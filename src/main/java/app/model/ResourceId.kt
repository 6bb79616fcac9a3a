/*
 * Pairs a kind string with a video id as an immutable value.
 */
package app.model

data class ResourceId(val kind: String, val videoId: String) {

    override fun toString(): String = "ResourceIdInfo(kind=$kind, videoId=$videoId)"
}
