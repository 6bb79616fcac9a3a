/*
 * Pairs a total result count with a per-page size as an immutable value.
 */
package app.model

data class PageInfo(val totalResults: Int, val resultsPerPage: Int)
