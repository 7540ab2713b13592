package com.velrotor.reader.core.di.app

import android.app.Application
import com.velrotor.reader.ui.BookmarksActivity

/**
 * Holds the app's one dependency component.
 */
class GenericComponentWrapper {

    interface GenericComponent {
        fun inject(activity: BookmarksActivity)
    }

    companion object {

        // BookmarksActivity has nothing to inject.
        private val component = object : GenericComponent {
            override fun inject(activity: BookmarksActivity) {}
        }

        fun getComponent(app: Application): GenericComponent = component
    }
}
