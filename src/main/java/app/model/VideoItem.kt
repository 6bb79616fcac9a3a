/*
 * Immutable holder of nullable labels, videoID and capaImageURL, with playImage and viewAtivo
 * flags defaulting to true.
 */
package app.model

class VideoItem constructor(val listLabel : String?,
                            val commentLabel : String?,
                            val tituloLabel : String?,
                            val videoID : String?,
                            val capaImageURL : String?,
                            val playImage : Boolean = true,
                            val viewAtivo : Boolean = true)
