/*
 * Groups four lists: verseday_date, verseday_livro, verseday_cap as integers and verseday_ver.
 * toString prints each list under its name.
 */
package app.model

data class VerseDayInfo(val verseday_date : ArrayList<String>,
                        val verseday_livro : ArrayList<String>,
                        val verseday_cap : ArrayList<Int>,
                        val verseday_ver : ArrayList<String>)

{
    override fun toString(): String {
        return "VerseDayModellInfo(verseday_date=$verseday_date, verseday_livro=$verseday_livro, verseday_cap=$verseday_cap, verseday_ver=$verseday_ver)"
    }
}
