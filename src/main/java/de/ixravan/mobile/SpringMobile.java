package de.ixravan.mobile;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import de.ixravan.util.android.BufferObject;
import de.ixravan.util.android.PersistentCookieStore;
import de.ixravan.util.android.PersistentRingBuffer;
import de.ixravan.util.android.StandardComparator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sensor class for spring server
 *
 */
public class SpringMobile {

    /**
     * value for action, if app is started
     */
    public static final String APP_STARTED = "spring.STARTED";
    /**
     * value for action, if app is closed
     */
    public static final String APP_CLOSED = "spring.CLOSED";

    /**
     * value for action, if application was brought to background
     */
    public static final String APP_BACKGROUND = "spring.BACKGROUND";

    /**
     * value for action, if application was brought to foreground
     */
    public static final String APP_FOREGROUND = "spring.FOREGROUND";

    public static final String EMPTY = "";
    /**
     * key for application name
     */
    private static final String VAR_APPLICATION = "app";
    /**
     * key for hashed device id
     */
    private static final String VAR_DEVICE_ID = "did";
    /**
     * Key for the hashed android id, sent next to the hashed device and advertising ids.
     */
    private static final String VAR_ANDROID_ID = "aid";
    /**
     * key for hashed advertising id
     */
    private static final String VAR_GOOGLE_ID = "gid";
    /**
     * Action variable key
     */
    public static final String VAR_ACTION = "ac";
    /**
     * flag value that enables changing the domain in the constructor
     */
    private static String DOMAIN_CHANGE_ALLOWED = EMPTY;

    /**
     * version of module
     */
    public static final String VAR_VERSION = "v";
    /**
     * Sent as the v field of every event and printed in log lines.
     */
    private static final String VERSION = "A 1.8.1";

    /**
     * App Name
     **/
    private static final String VAR_APPLICATIONNAME = "an";
    /**
     * App VERSION
     */
    private static final String VAR_APPLICATIONVERSION = "av";
    /**
     * os name
     **/
    private static final String VAR_SYSTEMNAME = "os";
    /**
     * os version
     **/
    private static final String VAR_SYSTEMVERSION = "osv";
    /**
     * Host suffix for requests. It also names the cookie directory and selects which getConfig
     * entry applies.
     */
    private String domain = "tns-cs.net";
    /**
     * cookie store for persistance
     */
    private PersistentCookieStore cookieStore = null;
    /**
     * connect timeout in milliseconds
     */
    private int connectionTimeout = 1000 * 10;
    /**
     * googleadvertisingId
     **/
    protected volatile String advertisingId = null;
    /**
     * android id
     **/
    protected String androidId; // android id if available
    /**
     * device id
     */
    private String deviceId; // device id if available

    /**
     * sensor is active
     */
    private boolean tracking = true;
    /**
     * if in debug mode, additional informations are logged for more detailed debugging.
     */
    private boolean debug = false;
    /**
     * if true, events are stored in the ring buffer instead of being sent directly.
     */
    private boolean offlineMode = false;
    /**
     * id of site
     */
    private String site;
    /**
     * application name (e.g. name of app)
     */
    private String application;
    /**
     * set when the advertising id lookup has finished
     **/
    protected volatile boolean gidDoneFlag = false;
    /**
     * deactivate debug mode
     */
    protected boolean deactivateDebug = false;

    /**
     * ringbuffer implementation
     */
    private PersistentRingBuffer ringBuffer = null;
    /**
     * buffers max objects in ringbuffer
     */
    private int bufferSize = 500;

    /**
     * offline send delay
     */
    private int sendDelay = 1000 * 10; // 10 sec.

    /**
     * offline send count
     */
    private int sendcount = 20; // max send count per send


    /**
     * prefix the host with "ssl-"
     */
    private boolean httpsprefix = true;
    /**
     * KMA Observable
     **/
    private KMAObservable obs = null;
    /**
     * send app version
     */
    boolean useAppVersion = false;
    /**
     * send system name
     */
    boolean userSystemName = false;
    /**
     * send Android version (e.g. 2.1)
     */
    boolean useSystemVersion = false;
    /**
     * use app name
     */
    boolean useAppName = false;
    /**
     * app version
     */
    protected String appVersion = EMPTY;

    /**
     * app name
     */
    protected String appName = EMPTY;
    /**
     * userAgent String
     */
    protected String userAgentString = EMPTY;

    /**
     * Constructor.
     *
     * @param site        Mandatory unique identifier of the site managed by this instance. May not be <code>null</code> or empty.
     * @param application Mandatory name of your appliation. May not be <code>null</code> or empty.
     * @param context     needed for ids, storage and the user agent
     */
    public SpringMobile(String site, String application, Context context) {
        // Uses the default domain. A null or empty site or application throws
        // IllegalArgumentException.
        this.initSensor(site, application, context);
    }

    /**
     * This constructor allows to set a new host for the request.
     */
    public SpringMobile(String site, String application, Context context, String domain) {
        // Only proceeds when DOMAIN_CHANGE_ALLOWED equals its own name, ignoring case. Otherwise
        // it throws before anything is initialized.
        if (isDomainChangeAllowed()) {
            if (domain != null && !domain.isEmpty()) {
                Log.i("SpringMobile", "setting domain from " + getDomain() + " to " + domain);
                // Must be set before initSensor, which uses the domain for the cookie directory
                // and the config lookup.
                this.domain = domain;
                initSensor(site, application, context);
            } else {
                throw new RuntimeException("Domain change is allowed, but given domain is null or empty");
            }
        } else {
            throw new RuntimeException("Domain change is not allowed!");
        }
    }

    /**
     * Constructor instantiation
     *
     * @param site        parameter
     * @param application paramter
     */
    private void initSensor(String site, String application, Context context) {
        // Both values are required: site becomes the host prefix and application the app field of
        // each event.
        if (site == null || site.length() == 0) {
            throw new IllegalArgumentException("site is null or empty");
        }
        if (application == null || application.length() == 0) {
            throw new IllegalArgumentException("application is null or empty");
        }
        this.site = site;
        this.application = application;

        // Without a context no ids, app name or version are read, and obs stays null.
        if (context != null) {

            // some deviceid / androidId stuff
            obs = new KMAObservable();
            /** read advertising id! */
            new Thread(new Runnable() {
                public void run() {
                    // The advertising id lookup can block, so it runs off the calling thread.
                    // Senders poll gidDoneFlag for about 300 ms.
                    advertisingId = getGoogleAdvertisingId(context);
                    if (debug) {
                        Log.i("SPRING", "spring (" + VERSION + ")> googleAdvertisingId: " + advertisingId);
                    }
                    // Set even when the lookup failed and advertisingId is null, so waiting
                    // senders stop waiting.
                    gidDoneFlag = true;
                }
            }).start();

            // The device id is read only when READ_PHONE_STATE is granted to this process.
            if (context
                    .checkPermission(
                            Manifest.permission.READ_PHONE_STATE,
                            Process.myPid(),
                            Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String devId = telephonyManager.getDeviceId();

                if (devId != null) {
                    deviceId = devId;
                }
            }
            // From here deviceId is never null; a missing id becomes EMPTY and is left out of
            // events.
            if (deviceId == null) {
                deviceId = EMPTY;
            }

            String aId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (aId == null) {
                aId = EMPTY;
            }
            androidId = aId;
            // A failure leaves whichever of appVersion and appName was not yet assigned at its
            // EMPTY default.
            try {
                PackageManager pManager = context.getPackageManager();
                appVersion = String.valueOf(pManager.getPackageInfo(context.getPackageName(), 0).versionCode);
                appName = (String) pManager.getApplicationLabel(context.getApplicationInfo());
            } catch (Exception e) {
            }
        }

        //disable debug in productive version
        try {
            // A non-empty installer name turns debug off for the life of this instance; setDebug
            // then ignores calls.
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            this.deactivateDebug = !TextUtils.isEmpty(installer);
            if (deactivateDebug) {
                this.debug = false;
            }
        } catch (Throwable e) {
            // do nothing; we can not check if this app comes from playstore
        }

        try {
            // A short-lived WebView supplies the user agent sent with each request and is
            // destroyed right away.
            WebView view = new WebView(context);
            userAgentString = view.getSettings().getUserAgentString();
            view.destroy();
            if (debug) {
                Log.i("SPRING", "UseragentString:" + userAgentString);
            }
        } catch (Exception e) {
            if (debug) {
                error("Cannot retrieve useragentstring:", e);
            }
        }
        try {
            // Cookies are stored per domain, with a shared .spring directory and the site id also
            // passed in.
            cookieStore = new PersistentCookieStore(context.getDir("." + getDomain() + ".spring", Context.MODE_PRIVATE), context.getDir(".spring", Context.MODE_PRIVATE), site);
        } catch (Throwable t) {
            error(t.getMessage(), new Exception(t));
        }

        // initialize offline buffer
        try {
            // The offline buffer is kept under .spring with capacity bufferSize (500). If it fails
            // to open, ringBuffer stays null and events go online.
            ringBuffer = new PersistentRingBuffer(bufferSize, context.getDir(".spring", Context.MODE_PRIVATE), new StandardComparator());
        } catch (Throwable t) {
            error(t.getMessage(), new Exception(t));
        }

        // apply domain specific configuration
        this.configure(getConfig());
        // initializing timer
        this.initTimers();

    }

    /**
     * @return host suffix of the requests
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @return debugging mode
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * @return tracking counting events
     */
    public boolean isTracking() {
        return tracking;
    }

    /**
     * enable or disable tracking.
     *
     * @param enable true active, else false
     */
    public void setTracking(boolean enable) {
        tracking = enable;
    }

    /**
     * enable debug mode, then important informations are logged.
     */
    public void setDebug(boolean debug) {
        // The finally block passes the effective debug flag to the cookie store even when the call
        // is ignored.
        try {
            if (this.deactivateDebug) {
                return;
            }
            this.debug = debug;
            if (this.debug) {
                Log.i("SPRING", "spring (" + VERSION + ")> deviceId: '" + deviceId + "'");
            }
            if (this.debug) {
                Log.i("SPRING", "spring (" + VERSION + ")> androidId: '" + androidId + "'");
            }
        } finally {
            if (this.cookieStore != null) {
                this.cookieStore.setDebug(this.debug);
            }
        }
    }

    /**
     * enable offline mode for storing objects in buffer instead of sending them.
     */
    public void setOfflineMode(boolean enable) {
        offlineMode = enable;
    }

    /**
     * get back, if offline mode is enabled.
     */
    public boolean isOfflineMode() {
        return offlineMode;
    }

    /**
     * set server connect timeout (default: 10 sec).
     *
     * @param timeoutInSec seconds
     */
    public void setTimeout(int timeoutInSec) {
        // Stored in milliseconds: setTimeout(5) gives 5000. Keep timeoutInSec at or below 2147483
        // so the product fits in an int.
        connectionTimeout = timeoutInSec * 1000;
    }

    /**
     * @return returns timeout
     */
    public int getTimeout() {
        return connectionTimeout / 1000;
    }

    /**
     * Utility method for identifying the module version.
     *
     * @return version
     */
    public String getVersion() {
        return SpringMobile.VERSION;
    }

    /**
     * commit data to server.
     *
     * @param values key-value map of data that should be sent to server
     */
    public void commit(Map<String, Object> values) {
        // With tracking off, events are dropped without being buffered.
        if (!tracking) {
            return;
        }
        // Copied because generateEventObject adds keys to the map it receives; the caller's map
        // stays unchanged.
        @SuppressWarnings("unchecked")
        Map<String, Object> params = new HashMap<String, Object>(values);
        if (params.containsKey(VAR_ACTION)) {
            // matches() requires the whole action value to match APP_BACKGROUND, read as a regular
            // expression. Background events skip send() and go straight to the AsyncTask, which
            // still buffers them when offline mode is on.
            if (((String) params.get(VAR_ACTION)).matches(APP_BACKGROUND)) {
                try {
                    sendRequestAsynchron(params);
                } catch (Exception e) {
                    if (debug) {
                        Log.e("SPRING", "spring (" + VERSION + ")> " + e.getMessage(), e);
                    }
                }
            } else {
                try {
                    send(params);
                } catch (Exception e) {
                    if (debug) {
                        Log.e("SPRING", "spring (" + VERSION + ")> " + e.getMessage(), e);
                    }
                }
            }
        } else {
            try {
                send(params);
            } catch (Exception e) {
                if (debug) {
                    Log.e("SPRING", "spring (" + VERSION + ")> " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Runs from initSensor before initTimers, so a configured offlineSendDelay already sets the
     * timer period. Only the entry keyed by the current domain applies; with no entry every field
     * keeps its value. Within an entry, missing offline keys keep their current values, missing
     * flags fall back to false, and httpsPrefix falls back to true.
     */
    protected void configure(JSONObject config) {
        try {
            JSONObject cfg = null;
            if (config.has(getDomain())) {
                cfg = config.getJSONObject(getDomain());
            }
            if (cfg != null) {
                offlineMode = getBoolean(cfg, "offlinemode", offlineMode);
                sendDelay = getInt(cfg, "offlineSendDelay", sendDelay);
                sendcount = getInt(cfg, "offlineSendCount", sendcount);
                useAppVersion = getBoolean(cfg, "useAppVersion", false);
                userSystemName = getBoolean(cfg, "useSystemName", false);
                useSystemVersion = getBoolean(cfg, "useSystemVersion", false);
                useAppName = getBoolean(cfg, "useAppName", false);
                httpsprefix = getBoolean(cfg, "httpsPrefix", true);
            }
        } catch (JSONException e) {
            error("error in configuration. check structure: " + e.getMessage(), e);
        }
    }

    /**
     * Configure the connection: user agent, timeout and content type.
     *
     * @param connection
     *            The connection that should be configured.
     */
    protected void configureHttpConnection(HttpsURLConnection connection) {
        // The user agent is the WebView one read in initSensor, and connectionTimeout is in
        // milliseconds.
        connection.setRequestProperty("User-Agent", this.userAgentString);
        connection.setConnectTimeout(this.connectionTimeout);
        connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
    }

    /**
     * Create the request string.
     *
     * @param data
     *            Data that should be send.
     * @return Request string.
     */
    protected String createRequest(Object data) {
        StringBuffer rBuf = new StringBuffer();
        // findSite ignores its argument and always returns the site given at construction.
        String site = findSite(data);
        // site
        rBuf.append(site);
        rBuf.append(".");
        rBuf.append(getDomain());
        // formatted data
        rBuf.append("/");
        rBuf.append("j0=");
        rBuf.append(formatValue(data));
        // current time in base 36
        rBuf.append("?lt=");
        // Milliseconds written in base 36; for example 1000 (27*36+28) gives rs.
        rBuf.append(
                Long.toString(System.currentTimeMillis(),36));
        return rBuf.toString();
    }

    /**
     * perform debug message.
     *
     * @param msg message
     */
    protected void debug(Object msg) {
        String str = msg != null ? msg.toString() : null;
        if (debug) {
            Log.d("spring", "(" + getVersion() + ") " + str);
        }
    }

    /**
     * performs error message.
     *
     * @param msg message
     */
    protected void error(Object msg, Exception e) {
        // Logs regardless of the debug flag.
        String str = msg != null ? msg.toString() : null;
        Log.e("spring", "(" + getVersion() + ") " + str, e);
    }

    /**
     * Utility method for doing the formating of the javascript object parts
     *
     * @param value Value to be formatted.
     * @return Formatted string.
     */
    private String formatValue(Object value) {
        StringBuffer result = new StringBuffer();
        this.formatValue(value, result);
        return result.toString();
    }

    /**
     * Escapes a value for the formatValue grammar. URLEncoder writes a space as '+', which
     * formatValue uses as a separator, so '+' becomes %20. ',', ';' and '=' are the other
     * separators and are escaped too. For example "a b" becomes a%20b.
     */
    private String encode(String str) {
        StringBuffer result = new StringBuffer();
        String tmp;
        try {
            tmp = URLEncoder.encode(str, "UTF-8");
            for (int i = 0; i < tmp.length(); i++) {
                char character = tmp.charAt(i);
                switch (character) {
                    case ',':
                        result.append("%2C");
                        break;
                    case ';':
                        result.append("%3B");
                        break;
                    case '=':
                        result.append("%3D");
                        break;
                    case '~':
                        result.append("%7E");
                        break;
                    case '*':
                        result.append("%2A");
                        break;
                    case '+':
                        result.append("%20");
                        break;
                    default:
                        result.append(character);
                        break;
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("SPRING", "error while encode", e);
        }
        return result.toString();
    }

    /**
     * Utility method for doing the formating of the javascript object parts.
     *
     * @param value  Value to be converted.
     * @param buffer Buffer where to write the value to.
     */
    private void formatValue(Object value, StringBuffer buffer) {
        // Grammar: null is written as null, strings are encoded, and numbers and booleans are
        // written as they are. Maps become ,k=v+k2=v2; and iterables or arrays become ,a+b;. Any
        // other type throws IllegalArgumentException.
        if (value == null) {
            buffer.append("null");
        } else if (value instanceof String) {
            buffer.append(this.encode(value.toString()));
        } else if (value instanceof Number) {
            buffer.append(value);
        } else if (value instanceof Boolean) {
            buffer.append(value);
        } else if (value instanceof Map<?, ?>) {
            Map<?, ?> map = (Map<?, ?>) value;
            boolean fst = true;
            Set<?> keys = map.keySet();
            buffer.append(',');
            // Pair order follows the map's iteration order, which a HashMap does not fix.
            for (Object key : keys) {
                if (fst) {
                    fst = false;
                } else {
                    buffer.append('+');
                }
                buffer.append(this.encode(key.toString()));
                buffer.append('=');
                this.formatValue(map.get(key), buffer);
            }
            buffer.append(';');
        } else if (value instanceof Iterable) {
            Iterable<?> iterable = (Iterable<?>) value;
            boolean fst = true;
            buffer.append(',');
            for (Object subObject : iterable) {
                if (fst) {
                    fst = false;
                } else {
                    buffer.append('+');
                }
                this.formatValue(subObject, buffer);
            }
            buffer.append(';');
        } else if (value.getClass().isArray()) {
            // Arrays must be Object[]; a primitive array passes isArray but fails this cast with
            // ClassCastException.
            Object[] array = (Object[]) value;
            boolean fst = true;
            buffer.append(',');
            for (int i = 0; i < array.length; i++) {
                if (fst) {
                    fst = false;
                } else {
                    buffer.append('+');
                }
                this.formatValue(array[i], buffer);
            }
            buffer.append(';');
        } else {
            throw new IllegalArgumentException("class not supported: " + value.getClass());
        }
    }

    /**
     * send collected fields to server
     *
     * @param map fields and values
     */
    @SuppressWarnings("unchecked")
    void send(Map<String, Object> map) {
        // Without a ring buffer nothing can be stored, so offline mode is switched off for good.
        if (ringBuffer == null) {
            offlineMode = false; // we cannot safe anything, hence send it online
        }
        if (offlineMode) {
            // store values in the ring buffer
            long creationTime = System.currentTimeMillis() / 1000l;
            // The creation time is stored in seconds and sent along when the buffer is flushed.
            BufferObject currentObj = new BufferObject(map, creationTime);
            // Locked because the timer thread peeks and pops the same buffer. This waits while
            // doSend holds the lock during a request.
            synchronized (ringBuffer) {
                ringBuffer.push(currentObj);
            }
            debug("buffer size = " + ringBuffer.size());
        } else {
            try {
                // send current data without offline buffer
                sendRequestAsynchron(map);
            } catch (Exception e) {
                error("error sending request", e);
            }
        }
    }

    /**
     * returns the site id
     *
     * @param data object
     * @return site name
     */
    private String findSite(Object data) {
        return site;
    }

    /**
     * get android id
     */
    private String getAndroidId() {
        return this.androidId;
    }

    /**
     * get application name
     */
    private String getApplication() {
        return this.application;
    }

    /**
     * @return device id
     */
    private String getDeviceId() {
        return deviceId;
    }

    /**
     * get adveriting id
     */
    private String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * get AdvertisingID
     */
    private String getGoogleAdvertisingId(Context context) {
        // Any exception is logged and yields null.
        String advertisingId = null;
        try {
            // getAdvertisingIdInfo may block and must not run on the main thread, so initSensor
            // calls this from a worker thread.
            Method iMethodGetAD = AdvertisingIdClient.class.getMethod("getAdvertisingIdInfo",
                    new Class<?>[]{Context.class});
            Object iObjectGetAD = iMethodGetAD.invoke(null, context);

            Method iMethodGetLimitedTrackingEnabled = iObjectGetAD.getClass().getMethod(
                    "isLimitAdTrackingEnabled");
            iMethodGetLimitedTrackingEnabled
                    .invoke(iObjectGetAD);

            Method iMethodGetTrackingId = iObjectGetAD.getClass().getMethod("getId");
            advertisingId = (String) iMethodGetTrackingId.invoke(iObjectGetAD);
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
        return advertisingId;
    }

    /**
     * Returns null for a null, EMPTY or fifteen-zero device id, so the did key is left out.
     * Otherwise it returns a 16-hex-digit hash.
     */
    private final String getIdent() {
        String dId = this.getDeviceId();
        if (dId == null || dId.equals(EMPTY) || dId.equals("000000000000000")) {
            return null;
        }
        return hash(dId);
    }

    private final String getIdentAndroid() {
        String aId = this.getAndroidId();
        if (aId == null || aId.equals(EMPTY) || aId.equals("000000000000000")) {
            return null;
        }
        return hash(aId);
    }

    /**
     * Only null is filtered here, so an empty advertising id is still hashed.
     */
    protected final String getIdentGoogle() {
        String gId = this.getAdvertisingId();
        if (gId == null) {
            return null;
        }
        return hash(gId);
    }

    /**
     * the domain may only be changed if the flag holds the expected value
     *
     */
    private boolean isDomainChangeAllowed() {
        return DOMAIN_CHANGE_ALLOWED.equalsIgnoreCase("DOMAIN_CHANGE_ALLOWED");
    }

    private long getLong(JSONObject obj, String key, long deflt) {
        try {
            return obj.getLong(key);
        } catch (Exception e) {
            return deflt;
        }
    }

    private int getInt(JSONObject obj, String key, int deflt) {
        try {
            return obj.getInt(key);
        } catch (Exception e) {
            return deflt;
        }
    }

    /**
     * Per-domain settings for configure. Each domain is built in its own try, so one failure does
     * not drop the other. The default domain has no entry.
     */
    protected JSONObject getConfig() {
        // settings per domain
        JSONObject returnValue = new JSONObject();
        try {
            JSONObject siteSet1 = new JSONObject();
            returnValue.put("2cnt.net", siteSet1);
            siteSet1.put("offlinemode", false);
        } catch (JSONException e) {
            error("could not read configuration: " + e.getMessage(), e);
        }
        try {
            JSONObject siteSet1 = new JSONObject();
            returnValue.put("oewabox.at", siteSet1);
            siteSet1.put("useAppVersion", true);
            siteSet1.put("useSystemName", true);
            siteSet1.put("useSystemVersion", true);
            siteSet1.put("useAppName", true);
            siteSet1.put("httpsPrefix", false);
        } catch (JSONException e) {
            error("could not read configuration: " + e.getMessage(), e);
        }
        return returnValue;
    }

    /**
     * hash with MD5
     *
     * @param data data to be hashed
     * @return first 16 hex digits of the digest
     */
    protected static String hash(String data) {
        // Keeps the first 16 of the 32 hex digits, which is the first 8 digest bytes. getBytes
        // uses the platform default charset.
        try {
            MessageDigest message = MessageDigest.getInstance("MD5");
            return toHex(message.digest(data.getBytes())).substring(0, 16);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * to hex
     */
    protected static String toHex(byte[] data) {
        // Masking before shifting avoids sign extension. Byte 0xAB (-85) gives 0xA0 >> 4 = 10 and
        // 0x0B = 11, written "ab". Output is lowercase, two digits per byte.
        StringBuilder result = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            result.append(Character.forDigit((data[i] & 0xf0) >> 4, 16));
            result.append(Character.forDigit((data[i] & 0x0f), 16));
        }
        return result.toString();
    }

    /**
     * adds ids and app/system info to the map and wraps it into an event array.
     *
     * @param map data map (used internally)
     */
    @SuppressWarnings("unchecked")
    private Object generateEventObject(Map<String, Object> map) {
        // add embedded engine objects like app name and version
        map.put(VAR_APPLICATION, this.getApplication());
        // Ids are hashed when the request is built. A buffered event therefore carries the ids and
        // flags in force when it is flushed, not when it was recorded. Added keys overwrite caller
        // keys of the same name.
        String did = getIdent();
        if (did != null) {
            map.put(VAR_DEVICE_ID, did);
        }
        String aid = getIdentAndroid();
        if (aid != null) {
            map.put(VAR_ANDROID_ID, aid);
        }
        String gid = getIdentGoogle();
        if (gid != null) {
            map.put(VAR_GOOGLE_ID, gid);
        }

        if (debug) {
            map.put("isDebug", "1");
        }
        map.put(VAR_VERSION, getVersion());
        if (useAppName) {
            map.put(VAR_APPLICATIONNAME, this.appName);
        }
        if (useAppVersion) {
            map.put(VAR_APPLICATIONVERSION, this.appVersion);
        }
        if (userSystemName) {
            map.put(VAR_SYSTEMNAME, "Android");
        }
        if (useSystemVersion) {
            map.put(VAR_SYSTEMVERSION, Build.VERSION.RELEASE);
        }
        // The event is [[], map]. For a map holding only ac=x, a live request for [event] formats
        // as ,,,;+,ac=x;;;, with the empty first slot written as ,;.
        return new Object[]{new Object[]{}, map};
    }

    /**
     * send request asynchron. do not wait for response
     *
     * @param map data
     */
    protected void sendRequestAsynchron(Map<String, Object> map) {
        // AsyncTask takes varargs, so the map is wrapped in a one-element array; RequestTask
        // rejects any other length.
        Map<String, Object>[] mapArray = new Map[1];
        mapArray[0] = map;
        new RequestTask().execute(mapArray);
    }

    /**
     * initializes sync timer.
     */
    private void initTimers() {
        // A daemon timer, so it does not keep the process alive. The first run is immediate. The
        // period is read once here, after configure has run, so later changes to sendDelay have no
        // effect.
        Timer timer = new Timer("Spring-Timer", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // wait briefly until the advertising id lookup has finished
                if (!gidDoneFlag) {
                    // Waits at most 30 x 10 ms, about 300 ms, for the advertising id, then sends
                    // without it.
                    for (int i = 0; i < 30; i++) {
                        if (!gidDoneFlag) {
                            try {
                                Thread.sleep(10);
                            } catch (Exception e) {
                                error("asynchron wait: " + e.getMessage(), e);
                            }
                        } else {
                            break;
                        }
                    }
                }
                doSend();
            }
        }, 0, sendDelay);
    }

    /**
     * synchron call.
     *
     * @param request request object
     */
    protected boolean sendRequestSynchron(String request) throws IOException, URISyntaxException {
        // With tracking off this reports success, so doSend pops buffered events without sending
        // them.
        if (!tracking) {
            return true;
        }
        int statuscode = 0;
        String urlStr = "";
        // With httpsprefix the host becomes ssl-<site>.<domain>; both variants use https.
        if (this.httpsprefix) {
            urlStr = "https://ssl-" + request;
        }// use https but without ssl- prefix
        else {
            urlStr = "https://" + request;
        }
        URL url = new URL(urlStr);
        // Cookies are copied into the default cookie store before the request and copied back
        // afterwards, so cookies the server sets are kept.
        if (cookieStore != null) {
            cookieStore.addSpringCookiesToDefaultCookieStore(url.toURI());
        }
        HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
        this.configureHttpConnection(con);
        con.setRequestMethod("GET");
        try {
            con.connect();
            statuscode = con.getResponseCode();
            // Observers are told only in debug mode.
            if (obs.countObservers() > 0 && debug) {
                HashMap<String, String> infoMap = new HashMap<String, String>();
                infoMap.put("Request", urlStr);
                infoMap.put("Statuscode", statuscode + "");
                obs.triggernotify(infoMap);
            }
            con.disconnect();

            if (cookieStore != null) {
                cookieStore.addDefaultCookiesToSpringCookieStore(url.toURI());
            }
            debug("sendRequest: " + urlStr);
            debug("sendRequest: Status: " + statuscode);
            // Only HTTP 200 counts as sent; any other code leaves a buffered event for the next
            // timer run.
            return statuscode == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            con.disconnect();
            if (obs.countObservers() > 0 && debug) {
                HashMap<String, String> infoMap = new HashMap<String, String>();
                infoMap.put("Request", urlStr);
                infoMap.put("Statuscode", statuscode + "");
                obs.triggernotify(infoMap);
            }
            // In offline mode the error is not logged; a buffered event stays for a later run.
            if (!offlineMode) {
                error("ERROR sendRequest: Status: " + e.getMessage(), e);
            }
            return false;
        }
    }

    // -------------------------------------------------------
    protected class RequestTask extends AsyncTask<Map<String, Object>, Void, Void> {
        @Override
        protected Void doInBackground(Map<String, Object>... map) {
            // The same bounded wait as the timer task, about 300 ms.
            if (!gidDoneFlag) {
                for (int i = 0; i < 30; i++) {
                    if (!gidDoneFlag) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception e) {
                            error("asynchron wait: " + e.getMessage(), e);
                        }
                    } else {
                        break;
                    }
                }
            }
            if (map.length != 1) {
                throw new IllegalArgumentException("one parameter expected");
            }
            // offlineMode is read again because it may have changed since commit. When it is on,
            // the event goes to the buffer instead.
            if (!offlineMode) {
                try {
                    sendRequestSynchron(createRequest(new Object[]{generateEventObject(map[0])}));
                } catch (Exception e) {
                    error("asynchron request: " + e.getMessage(), e);
                }
            } else {
                send(map[0]);
            }
            return null;
        }
    }

    /**
     * try to send collected request from buffer to server
     */
    private void doSend() {
        if (ringBuffer == null) {
            return;
        }
        boolean iSend = false;
        int count = 0; // for limitation
        // A run makes at most sendcount successful requests (20 unless configured), and the first
        // failure ends it.
        while (count < sendcount) {

            BufferObject obj = null;
            // The lock is held across the network request, so push cannot interleave. Peeking
            // before popping keeps the event in the buffer until the server accepts it.
            synchronized (ringBuffer) {
                try {
                    obj = (BufferObject) ringBuffer.peek();
                } catch (NoSuchElementException e) {
                    // buffer is empty
                    break;
                }

                // dont forget to set timestamp
                Object object = generateEventObject((Map<String, Object>) obj.getObject());

                // The buffered form is [[createTime, event]]: the time in seconds precedes the
                // event, unlike in live requests.
                Object[] objArray = new Object[]{new Object[]{obj.getCreateTime(), object}};

                String request = this.createRequest(objArray);
                try {
                    iSend = sendRequestSynchron(request);
                } catch (Exception e) {
                    error("error sending request", e);
                }
                if (iSend) { // remove from ring buffer
                    ringBuffer.pop(obj);
                    count++;
                    iSend = false;
                } else {
                    // stop if sending fails
                    break;
                }
            }
        }
    }

    /**
     * A missing key or a value that cannot be read as a boolean yields defaultVal.
     */
    private boolean getBoolean(JSONObject obj, String key, boolean defaultVal) {
        try {
            return obj.getBoolean(key);
        } catch (Exception e) {
            // do nothing
        }
        return defaultVal;
    }

    /**
     * some observer methods
     *
     * @param observer
     */
    public void setDebuggerObserver(Observer observer) {
        // obs exists only when the constructor was given a context.
        obs.addObserver(observer);
    }

    public void removeDebuggerObserver(Observer observer) {
        obs.deleteObserver(observer);
    }

    public void removeDebuggerObservers() {
        obs.deleteObservers();
    }

}
