package app.bible.ui

/**
 * One colour marker of the marker spinners: its label, its colour, and the stored marker code
 * (the hex code of a custom marker, "" for the preset ones). name is that code, as the
 * highlights (cores_*), coresCustom and namemarker_<code> keys hold it.
 */
class CategoryItem(var title: String?, var color: Int?, var codColor: String) {
    val name: String
        get() = codColor
}
