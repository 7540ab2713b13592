/*
 * Counts the app's activities through its own lifecycle callbacks and turns the counts into
 * session events for TrackingUtilities. The started count rising from zero reports a start, and
 * falling to zero reports a stop with the session length. The created count reaching zero on a
 * finishing activity reports the end. onCreate also sets the static instance and ContextHolder,
 * which the static getters need.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.VolatileResources;

/**
 * The app's Application. It fills ContextHolder and reports the app's life to the trackers: the
 * first activity start, each return from the background, the last stop and the last finish.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks {

    private static Application instance;

    private int startedActivities = 0;
    private int createdActivities = 0;
    /**
     * False until the first session; every later session is reported as Resume instead of User.
     */
    private boolean started = false;
    private long sessionStart;

    public static Application getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static AppResources getAppResources() {
        return new AppResources(instance.getResources());
    }

    public static VolatileResources getVolatileResources() {
        return new VolatileResources(instance.getResources());
    }

    public String getStringResource(int id) {
        return getAppResources().getString(id);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ContextHolder.getInstance().setContext(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdActivities++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the start that lifts the count from 0 opens a session. Switching from activity A to
        // B, B starts before A stops, so the count runs 1, 2, 1 and nothing is reported.
        if (startedActivities++ == 0) {
            sessionStart = SystemClock.elapsedRealtime();
            AbstractTracker.StartingMethods method = started ? AbstractTracker.StartingMethods.Resume : AbstractTracker.StartingMethods.User;
            started = true;
            TrackingUtilities.Companion.applicationStarted(false, method, false);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the stop that brings the count to 0 reports, with the session's length in
        // milliseconds.
        if (--startedActivities == 0) {
            TrackingUtilities.Companion.applicationStopped(SystemClock.elapsedRealtime() - sessionStart);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A rotation destroys the last activity without finishing it, so nothing is reported and
        // the recreated activity raises the count again.
        if (--createdActivities == 0 && activity.isFinishing()) {
            TrackingUtilities.Companion.applicationDestroyed();
        }
    }
}
