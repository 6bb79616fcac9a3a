/*
 * Groups five ThumbInfo sizes, default through maxres, as one value.
 */
package app.model

data class ThumbnailsInfo(val default: ThumbInfo, val medium: ThumbInfo, val high: ThumbInfo, val standard: ThumbInfo, val maxres:ThumbInfo)
