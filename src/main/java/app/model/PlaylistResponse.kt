/*
 * Bundles a playlist response: kind, etag, page info, items, day image and an untyped error
 * detail.
 */
package app.model

data class PlaylistResponse(val kind:String, val etag:String, val pageInfo: PageInfo, val items: ArrayList<ItemInfo>, val data:DayImage, val errorDetail: Any) {
    override fun toString(): String = "YTListModelInfo(kind=$kind, etag=$etag, pageInfo=$pageInfo, items=$items, data=$data, errorDetail=$errorDetail)"
}
