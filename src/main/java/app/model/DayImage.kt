package app.model

/**
 * One day's picture of a plan: its kind, the day's label, whether it shows, and the image file.
 */
class DayImage(@JvmField var type: Int, @JvmField var day: String, @JvmField var visible: Boolean, @JvmField var url: String)
