/*
 * Holds the two string resource ids that SectionsPagerAdapter uses as tab titles, by position.
 */
package app.sections

import com.pelnevio.bibleoffline_ko.igrejas.R

object TabTitles {
    private val TAB_TITLES = arrayOf(
        R.string.tab_text_1,
        R.string.tab_text_2
    )

    fun getTabTitles(): Array<Int> {
        return TAB_TITLES
    }
}
