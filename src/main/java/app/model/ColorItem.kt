/*
 * Mutable holder of color data; both button flags are false unless they are passed in.
 */
package app.model

class ColorItem (var nomeCor: String?, var intCor: Int?, var catCor: String?, var tipoButton: Boolean = false, var selButton: Boolean = false)
