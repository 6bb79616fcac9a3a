package model

/**
 * The store list from Remote Config "lojajfa": four lists read at the same index (code, link,
 * title, subtitle).
 */
data class LojaJfaConfig(val lojajfa_cod: ArrayList<String>, val lojajfa_link: ArrayList<String>, val lojajfa_title: ArrayList<String>, val lojajfa_subtitle: ArrayList<String>)
