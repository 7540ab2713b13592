package com.velrotor.reader.base.tracking;

/**
 * A tracker that TrackingUtilities tells of the app's life; each call does nothing unless the
 * tracker overrides it.
 */
public abstract class AbstractTracker {

    public enum StartingMethods {
        User, Resume;

        public String getValue() {
            return name();
        }
    }

    public void applicationStarted(boolean ignoreTrackingSettings, StartingMethods startingFrom, boolean homeScreen) {
    }

    public void applicationStopped(long sessionTime) {
    }

    public void applicationDestroyed() {
    }

    public void enableTracking(boolean doEnable) {
    }

    public void trackScreen(String screenName) {
    }

    public void loginStateChanged() {
    }
}
