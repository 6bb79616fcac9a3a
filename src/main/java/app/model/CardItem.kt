/*
 * Read-only holder of an image Int plus title and description labels, all of them nullable.
 */
package app.model

class CardItem (val imageInt: Int?, val titleLabel: String?, val descLabel: String?)
