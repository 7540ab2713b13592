package com.velrotor.reader.adapters

import com.velrotor.reader.ArchiveSearchActivity
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.model.content.search.SearchResultSet

class ArchiveSearchAdapterAuthenticate {

    companion object {

        /**
         * Opens the spread of the catalog the provisional item grants, at the page of the hit.
         */
        fun authenticate(activity: ArchiveSearchActivity, customer: String, entityId: Int, item: ProvisionalKt.ProvisionalItem, position: Int, resultSet: SearchResultSet) {
            SpreadActivity.start(activity, item.catalog, position, resultSet)
            activity.showLoading(false)
        }
    }
}
