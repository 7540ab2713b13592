/*
 * Serializable list of search hits with the term that found them, which is null until set.
 */
package com.velrotor.reader.model.content.search

import com.velrotor.reader.base.model.SearchResult
import java.io.Serializable

open class SearchResultSet(val results: List<SearchResult>) : Serializable {
    var searchTerm: String? = null
}
