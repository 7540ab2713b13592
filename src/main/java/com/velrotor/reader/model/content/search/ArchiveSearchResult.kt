package com.velrotor.reader.model.content.search

import com.velrotor.reader.base.model.SearchResult
import java.util.Date

/**
 * A hit on a page of an archived issue.
 */
data class ArchiveSearchResult(
    override val customer: String,
    override val catalogId: Int,
    val page: Int,
    val title: String,
    val summary: String,
    val date: Date,
    val thumbnailUrl: String?
) : SearchResult()
