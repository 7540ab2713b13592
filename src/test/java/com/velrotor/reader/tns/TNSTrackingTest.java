/*
 * Runs the launcher activity through its lifecycle under Robolectric and checks that each stage
 * ends in one successful Spring request. Each request must carry the action, the login id saved in
 * the user preferences, the app name and the version. observeSpring reads the tracker's private
 * "spring" field by reflection and attaches a debugger observer that queues each request answered
 * with status "200". expect then waits for the oldest queued request and removes it, so
 * expectations must follow the order in which requests arrive.
 */
package com.velrotor.reader.tns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velrotor.reader.Await;
import com.velrotor.reader.login.LoginActivity;

import de.ixravan.mobile.SpringMobile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app's life, as the launcher goes through it, reaches the spring stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TNSTrackingTest {

    /**
     * Synchronized because the observer may add from another thread while Await.until polls from
     * the test thread.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    @SuppressWarnings("unchecked")
    private void observeSpring() throws Exception {
        // Reflection ties the test to the field name "spring"; if the field is renamed,
        // getDeclaredField throws NoSuchFieldException.
        Field field = TNSTracker.class.getDeclaredField("spring");
        field.setAccessible(true);
        SpringMobile spring = (SpringMobile) field.get(TNSTracker.getInstance());
        spring.setDebug(true);
        spring.setDebuggerObserver((observable, info) -> {
            Map<String, String> request = (Map<String, String>) info;
            // Only answers with status "200" are queued, so a failed request leaves the queue
            // empty and the next expect waits in vain.
            if (request.get("Statuscode").equals("200")) {
                requests.add(request.get("Request"));
            }
        });
    }

    @After
    public void tearDown() {
        // The second test switches tracking off on the instance from getInstance(); switching it
        // back on keeps that state out of later tests.
        TNSTracker.getInstance().enableTracking(true);
    }

    private void expect(String action, String login) {
        Await.until(() -> !requests.isEmpty());
        // Removes the head of the queue, so each call checks exactly one request, in arrival
        // order. The request itself is the assertion message, so a failure shows what was sent.
        String request = requests.remove(0);
        assertTrue(request, request.contains("ac=" + action) && request.contains("login=" + login)
                && request.contains("app=reader") && request.contains("v=A%201.8.1"));
    }

    @Test
    public void startBackgroundForegroundAndCloseAreSent() throws Exception {
        observeSpring();
        // commit() writes synchronously, so the id is stored before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
                .putString("user_data_custom_tns_user_id", "reader-7").commit();
        ActivityController<LoginActivity> launcher = Robolectric.buildActivity(LoginActivity.class).setup();
        expect("spring.STARTED", "reader-7");
        // Pausing and stopping the only activity must report BACKGROUND before the next step.
        launcher.pause().stop();
        expect("spring.BACKGROUND", "reader-7");
        launcher.restart().resume();
        expect("spring.FOREGROUND", "reader-7");
        // finish() before destroy() makes this a real close: the expected sequence is BACKGROUND
        // followed by CLOSED.
        launcher.get().finish();
        launcher.pause().stop().destroy();
        expect("spring.BACKGROUND", "reader-7");
        expect("spring.CLOSED", "reader-7");
    }

    @Test
    public void disabledTrackingSendsNothing() throws Exception {
        observeSpring();
        TNSTracker.getInstance().enableTracking(false);
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop();
        // There is no event to wait for when nothing should be sent, so a fixed pause gives any
        // stray request time to arrive before the empty check.
        Thread.sleep(1000);
        assertEquals(Collections.emptyList(), requests);
    }
}
