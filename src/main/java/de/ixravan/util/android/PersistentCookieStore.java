package de.ixravan.util.android;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the cookies of one site in a file of the domain's directory, and moves them into and out
 * of the default cookie store that HttpURLConnection uses. Cookies are kept per domain and site,
 * so the directory shared by all domains holds none.
 */
public class PersistentCookieStore {

    private final File file;
    private boolean debug = false;

    public PersistentCookieStore(File domainDir, File sharedDir, String site) {
        this.file = new File(domainDir, site + ".cookies");
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    private static CookieManager defaultManager() {
        synchronized (CookieHandler.class) {
            if (!(CookieHandler.getDefault() instanceof CookieManager)) {
                CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            }
            return (CookieManager) CookieHandler.getDefault();
        }
    }

    /**
     * Puts the site's kept cookies, those not expired, into the default store for uri.
     */
    public void addSpringCookiesToDefaultCookieStore(URI uri) throws IOException {
        CookieManager manager = defaultManager();
        if (!file.exists()) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", -1);
            long expires = Long.parseLong(fields[4]);
            if (expires >= 0 && expires <= now) {
                continue;
            }
            HttpCookie cookie = new HttpCookie(fields[0], fields[1]);
            cookie.setDomain(fields[2].isEmpty() ? null : fields[2]);
            cookie.setPath(fields[3].isEmpty() ? null : fields[3]);
            cookie.setMaxAge(expires < 0 ? -1 : expires - now);
            cookie.setVersion(0);
            manager.getCookieStore().add(uri, cookie);
        }
        if (debug) {
            Log.d("spring", "cookies for " + uri + ": " + manager.getCookieStore().get(uri));
        }
    }

    /**
     * Keeps the default store's cookies for uri as the site's cookies.
     */
    public void addDefaultCookiesToSpringCookieStore(URI uri) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        List<String> lines = new ArrayList<>();
        for (HttpCookie cookie : defaultManager().getCookieStore().get(uri)) {
            long expires = cookie.getMaxAge() < 0 ? -1 : now + cookie.getMaxAge();
            lines.add(String.join("\t", cookie.getName(), cookie.getValue(), cookie.getDomain() == null ? "" : cookie.getDomain(),
                    cookie.getPath() == null ? "" : cookie.getPath(), String.valueOf(expires)));
        }
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        if (debug) {
            Log.d("spring", "kept cookies for " + uri + ": " + lines);
        }
    }
}
