package com.velrotor.reader.base.model

import java.io.Serializable

/**
 * An issue of a customer's publication; downloaded issues open without asking for access.
 */
data class Catalog(val customer: String, val id: Int, val isDownloaded: Boolean) : Serializable
