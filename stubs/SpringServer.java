/*
 * Stand-in for the spring tracking server (ssl-<site>.tns-cs.net), which cannot be had here.
 * It answers every request with 200 and prints the event it got, decoded; a request without its
 * client-id cookie gets one. HTTPS on 127.0.0.1:443 (run as root), with a PKCS12 key pair that
 * .ci/run makes with keytool at start (SAN dns:ssl-velrotor.tns-cs.net).
 * Run with: java stubs/SpringServer.java <keystore.p12> <password> [port, default 443]
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SpringServer {

    private static final String COOKIE = "springclientid";

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            // The event is the path after "/j0=", percent-decoded.
            String path = exchange.getRequestURI().getPath();
            String event = path.startsWith("/j0=") ? path.substring(4) : path;
            System.out.println("event host=" + host + " cookie=" + cookie + " " + event);
            System.out.flush();
            if (cookie == null || !cookie.contains(COOKIE + "=")) {
                String expires = ZonedDateTime.now().plusYears(1).format(DateTimeFormatter.RFC_1123_DATE_TIME);
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + UUID.randomUUID() + "; Path=/; Expires=" + expires);
            }
            byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("SpringServer listening on 127.0.0.1:" + port);
    }
}
