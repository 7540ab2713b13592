/*
 * Reports app lifecycle events to a measurement client through one shared tracker instance. The
 * private constructor reads two string resources and the app context to build the client, which is
 * kept in a static field that every callback uses. Each lifecycle callback builds a fresh map
 * holding an action key and a login value, then commits it. enableTracking only toggles the
 * client.
 */
package com.velrotor.reader.tns;

import android.content.Context;

import androidx.annotation.Keep;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.tracking.AbstractTracker;

import de.ixravan.mobile.SpringMobile;

import java.util.HashMap;
import java.util.Map;

@Keep
public class TNSTracker extends AbstractTracker {
    static TNSTracker mTracker = null;
    /**
     * Static, so it is replaced each time the constructor runs; getInstance normally lets that
     * happen once.
     */
    private static SpringMobile spring;

    private TNSTracker() {
        Context context = Application.getAppContext();
        spring = new SpringMobile(Application.getAppResources().getString(R$string.springIdResId), Application.getAppResources().getString(R$string.springSecretResId), context);
    }

    /**
     * The first call runs the constructor, which builds the client; later calls return the same
     * instance.
     */
    public static TNSTracker getInstance() {
        if (mTracker == null) {
            mTracker = new TNSTracker();
            return mTracker;
        }
        return mTracker;
    }

    private static String getLoginValue() {
        // Reads private preferences. A missing id is sent as "null-user", so every event
        // carries a login value.
        return Application.getAppContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString("user_data_custom_tns_user_id", "null-user");
    }

    @Override
    public void applicationStopped(long sessionTime) {
        Map<String, Object> commitMap = new HashMap<>();
        commitMap.put("ac", "spring.BACKGROUND");
        commitMap.put("login", getLoginValue());
        spring.commit(commitMap);
    }

    @Override
    public void applicationStarted(boolean ignoreTrackingSettings, AbstractTracker.StartingMethods startingFrom, boolean homeScreen) {
        Map<String, Object> commitMap = new HashMap<>();
        // A start whose method value equals the User constant's string is reported as STARTED;
        // every other starting method is reported as FOREGROUND.
        if (startingFrom.getValue().equals(AbstractTracker.StartingMethods.User.toString())) {
            commitMap.put("ac", "spring.STARTED");
        } else {
            commitMap.put("ac", "spring.FOREGROUND");
        }
        commitMap.put("login", getLoginValue());
        spring.commit(commitMap);
    }

    @Override
    public void applicationDestroyed() {
        Map<String, Object> commitMap = new HashMap<>();
        commitMap.put("ac", "spring.CLOSED");
        commitMap.put("login", getLoginValue());
        spring.commit(commitMap);
    }

    @Override
    public void enableTracking(boolean doEnable) {
        // Passes the flag straight to the client; the lifecycle callbacks still build and commit
        // their maps either way.
        spring.setTracking(doEnable);
    }

}
