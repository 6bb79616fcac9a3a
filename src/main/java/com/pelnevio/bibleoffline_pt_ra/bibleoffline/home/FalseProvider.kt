/*
 * A function object that answers false on every call, via provide.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

object FalseProvider : () -> Boolean {
    fun provide(): Boolean = false
    override fun invoke(): Boolean = provide()
}
