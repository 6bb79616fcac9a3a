package app.fenrovio

import com.pelnevio.bibleoffline_ko.R

/**
 * Resource ids of the strings used as the view pager titles
 */
private val titles =
        arrayOf(
            R.string.hinos_numeros,
            R.string.hinos_titulos
        )

/**
 * The index equals the page position, so the order must match the sections.
 */
fun getPageTitles(): Array<Int> {
    return titles
}
