package com.velrotor.reader.base.model

/**
 * The provisional access a user has to a catalog: one item per accessible catalog, none for no
 * access.
 */
data class ProvisionalKt(val provisionalItems: List<ProvisionalItem>) {

    data class ProvisionalItem(val customerId: String, val catalog: Catalog)
}
