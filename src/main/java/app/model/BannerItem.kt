/*
 * Mutable banner data; progressDown is -1 unless a value is passed.
 */
package app.model

class BannerItem  (
    var imageInt: Int?,
    var titleLabel: String?,
    var descLabel: String?,
    var colorIcon: Int?,
    var progressDown: Int = -1
)
