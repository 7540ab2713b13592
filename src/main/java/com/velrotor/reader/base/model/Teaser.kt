package com.velrotor.reader.base.model

/**
 * An article teaser shown as a card.
 */
data class Teaser(
    val teaserRef: String,
    val title: String,
    val label: String? = null,
    val page: Int = 0,
    val section: String? = null,
    val imageUrl: String? = null,
    val illustration: String? = null,
    val imageWidth: Int = 0,
    val imageHeight: Int = 0,
    val isRead: Boolean = false
)
