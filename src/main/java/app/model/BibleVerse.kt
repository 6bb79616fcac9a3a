/*
 * Mutable holder of four nullable values, each of which can be reassigned or left null.
 */
package app.model

class BibleVerse(var julian: Int?, var livro: String?, var cap: Int?, var ver: String?)
