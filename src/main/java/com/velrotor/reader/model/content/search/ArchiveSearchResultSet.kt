package com.velrotor.reader.model.content.search

/**
 * The archive hits from offset on, of total hits in all.
 */
class ArchiveSearchResultSet(val offset: Int, val total: Int, results: List<ArchiveSearchResult>) : SearchResultSet(results)
