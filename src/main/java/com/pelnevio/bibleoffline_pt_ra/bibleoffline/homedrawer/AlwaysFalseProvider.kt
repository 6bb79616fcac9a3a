package com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer

// Função que sempre retorna false.
object AlwaysFalseProvider : () -> Boolean {
    /**
     * Holds no state, so this one shared instance serves every caller.
     */
    override fun invoke(): Boolean = false
}
