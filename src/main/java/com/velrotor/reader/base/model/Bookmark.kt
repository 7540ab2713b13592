package com.velrotor.reader.base.model

/**
 * A bookmarked page; new until the bookmarks screen has shown it.
 */
data class Bookmark(val title: String, val page: Int, var isNew: Boolean)
