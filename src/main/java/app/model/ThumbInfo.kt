/*
 * Immutable value with one thumbnail's URL, width and height.
 */
package app.model

data class ThumbInfo(val url:String, val width:Int, val height:Int)
