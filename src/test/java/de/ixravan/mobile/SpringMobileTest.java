/*
 * Tests SpringMobile with the Robolectric application context. It covers online commits recorded
 * by the debugger observer, cookies kept for the site, and offline events buffered to "ring-"
 * files that a later instance sends. It also checks the tracking switch, the constructor's
 * argument checks and createRequest's encoding. Cookies are read from the site's ".cookies" file,
 * where each line holds a name, value, domain, path and expiry, separated by tabs.
 */
package de.ixravan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velrotor.reader.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SpringMobile client against the spring stand-in (stubs/SpringServer.java).
 */
@RunWith(RobolectricTestRunner.class)
public class SpringMobileTest {

    private Context context;
    /**
     * Synchronized because requests are added from the observer while the test thread polls the
     * list.
     */
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    private SpringMobile observed(SpringMobile spring) {
        spring.setDebug(true);
        // Unlike the tracking test, every request is recorded whatever its status code.
        spring.setDebuggerObserver((observable, info) -> requests.add((Map<String, String>) info));
        return spring;
    }

    /**
     * An event holds only the action; commit gets no other fields.
     */
    private static Map<String, Object> event(String action) {
        Map<String, Object> event = new HashMap<>();
        event.put(SpringMobile.VAR_ACTION, action);
        return event;
    }

    private String cookies() {
        try {
            File file = new File(context.getDir(".tns-cs.net.spring", Context.MODE_PRIVATE), "velrotor.cookies");
            // Returns an empty string while the file is missing, so Await.until keeps polling
            // until it is written.
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void onlineCommitSendsOneRequestPerEventAndKeepsTheServersCookie() throws Exception {
        SpringMobile spring = observed(new SpringMobile("velrotor", "reader", context));
        // The timeout is only checked through its getter below.
        spring.setTimeout(5);
        spring.commit(event(SpringMobile.APP_STARTED));
        Await.until(() -> requests.size() == 1);
        String request = requests.get(0).get("Request");
        assertTrue(request, request.startsWith("https://ssl-velrotor.tns-cs.net/j0=,,,;+,"));
        assertTrue(request, request.contains("ac=spring.STARTED") && request.contains("app=reader") && request.contains("v=A%201.8.1"));
        assertEquals("200", requests.get(0).get("Statuscode"));
        assertEquals(5, spring.getTimeout());
        assertEquals("A 1.8.1", spring.getVersion());

        // The cookie the server set is kept for the site; sent again from a fresh default store,
        // the server keeps it instead of setting a new one.
        Await.until(() -> cookies().startsWith("springclientid\t"));
        String kept = cookies();
        // Removing the default handler forces the next commit to load cookies from the file into a
        // new CookieManager instead of reusing those in memory.
        CookieHandler.setDefault(null);
        spring.commit(event(SpringMobile.APP_BACKGROUND));
        Await.until(() -> requests.size() == 2);
        // The cookie file is written after the answer arrives, so a short pause lets that write
        // land before the contents are compared.
        Thread.sleep(200);
        assertEquals(kept, cookies());
    }

    @Test
    public void offlineEventsSurviveANewInstanceAndAreSentByItsTimer() throws Exception {
        SpringMobile offline = new SpringMobile("velrotor", "reader", context);
        // In offline mode commit writes each event to its own file instead of sending it.
        offline.setOfflineMode(true);
        // Its timer's first run, at once, finds the buffer empty; the next is 10 s away.
        Thread.sleep(1000);
        offline.commit(event(SpringMobile.APP_STARTED));
        offline.commit(event(SpringMobile.APP_CLOSED));
        File bufferDir = context.getDir(".spring", Context.MODE_PRIVATE);
        // Two commits give two buffer files, one per event.
        assertEquals(2, bufferDir.list((dir, name) -> name.startsWith("ring-")).length);

        // The new instance is not in offline mode, and its timer must send and delete the files
        // the previous instance left.
        new SpringMobile("velrotor", "reader", context);
        Await.until(() -> bufferDir.list((dir, name) -> name.startsWith("ring-")).length == 0);
    }

    @Test
    public void trackingOffSendsNothing() throws Exception {
        SpringMobile spring = observed(new SpringMobile("velrotor", "reader", context));
        // With tracking off, commit must reach neither the network nor the observer; the pause
        // gives a stray request time to show up.
        spring.setTracking(false);
        spring.commit(event(SpringMobile.APP_STARTED));
        Thread.sleep(500);
        assertTrue(requests.isEmpty());
        assertFalse(spring.isTracking());
    }

    @Test
    public void theDomainCannotBeChanged() {
        // The domain cannot be overridden, and an empty site is rejected with
        // IllegalArgumentException.
        assertThrows(RuntimeException.class, () -> new SpringMobile("velrotor", "reader", context, "example.org"));
        assertThrows(IllegalArgumentException.class, () -> new SpringMobile("", "reader", context));
    }

    @Test
    public void requestsEncodeValuesAndSeparators() {
        SpringMobile spring = new SpringMobile("velrotor", "reader", context);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("a b", "x,y;z=1+2");
        map.put("n", 3);
        // The map's order is fixed by LinkedHashMap so the expected string can be compared
        // exactly.
        map.put("list", List.of(true, "q"));
        map.put("none", null);
        String request = spring.createRequest(new Object[]{map});
        // Keys and values are percent-encoded: space as %20, comma %2C, semicolon %3B, equals %3D
        // and plus %2B. Pairs are joined by '+', a list becomes a ',' followed by its items joined
        // by '+' and closed by ';', null becomes "null", and ';' closes the map.
        assertEquals("velrotor.tns-cs.net/j0=,,a%20b=x%2Cy%3Bz%3D1%2B2+n=3+list=,true+q;+none=null;;",
                request.substring(0, request.indexOf("?lt=")));
        // Only the text before "?lt=" is compared exactly; after it the test only checks that the
        // marker is present.
        assertNotEquals(-1, request.indexOf("?lt="));
        // An argument that is not a map is rejected.
        assertThrows(IllegalArgumentException.class, () -> spring.createRequest(new Object()));
    }
}
