/*
 * Forwards each tracking event to every tracker in the list, in list order. AbstractTracker's
 * calls do nothing, so only trackers that override a call react to it.
 */
package com.velrotor.reader.base.tracking

import com.velrotor.areader.linkpulse.LinkPulseTrackerInstance2
import com.velrotor.reader.tns.TNSTracker

/**
 * Hands each tracking call on to the app's trackers.
 */
class TrackingUtilities {

    companion object {

        /**
         * Built on the first tracking call rather than at load, so the two tracker instances are
         * fetched only once something is reported.
         */
        private val trackers: List<AbstractTracker> by lazy {
            listOf(TNSTracker.getInstance(), LinkPulseTrackerInstance2.instance())
        }

        fun applicationStarted(ignoreTrackingSettings: Boolean, startingFrom: AbstractTracker.StartingMethods, homeScreen: Boolean) =
            trackers.forEach { it.applicationStarted(ignoreTrackingSettings, startingFrom, homeScreen) }

        fun applicationStopped(sessionTime: Long) = trackers.forEach { it.applicationStopped(sessionTime) }

        fun applicationDestroyed() = trackers.forEach { it.applicationDestroyed() }

        fun trackScreen(screenName: String) = trackers.forEach { it.trackScreen(screenName) }

        fun trackLoginStateChanged() = trackers.forEach { it.loginStateChanged() }
    }
}
