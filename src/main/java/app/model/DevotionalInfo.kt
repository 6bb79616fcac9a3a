/*
 * Groups four string lists as one value; equality, hashing and toString all draw on every list.
 */
package app.model

data class DevotionalInfo(val devocionais_cod: ArrayList<String>, val devocionais_playlistid: ArrayList<String>, val devocionais_title: ArrayList<String>, val devocionais_subtitle: ArrayList<String>) {
    override fun toString(): String = "DevocionalModelInfo(devocionais_cod=$devocionais_cod, devocionais_playlistid=$devocionais_playlistid, devocionais_title=$devocionais_title, devocionais_subtitle=$devocionais_subtitle)"
}
