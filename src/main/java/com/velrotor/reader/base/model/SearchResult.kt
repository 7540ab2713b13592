package com.velrotor.reader.base.model

import java.io.Serializable

/**
 * A search hit in a customer's catalog; subclasses are equal by value.
 */
abstract class SearchResult : Serializable {
    abstract val customer: String
    abstract val catalogId: Int
}
