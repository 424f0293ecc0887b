/*
 * Stand-in for the learning.example server: an HTTPS server on 127.0.0.1:443 that answers the
 * app's course-info requests from stubs/data/info/<courseId>.json ({"courses":[],"plans":[]} for
 * an unknown id) and serves /adminImage/pdfFile/ and /adminImage/course/ from stubs/data (404 for a
 * missing file). The JVM reaches it by name through stubs/certs/hosts and trusts its certificate
 * in stubs/certs/learning.p12 (see pom.xml). On its own, from the project folder, as root:
 * java stubs/test/stubs/LearningServer.java
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LearningServer {
    static final Path DATA = Paths.get("stubs", "data");
    /** The form of the last API request, and the path of every file asked for. */
    public static volatile Map<String, String> lastRequest;
    public static final List<String> filesAsked = new CopyOnWriteArrayList<>();
    private static HttpsServer server;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("learning.example stand-in listening on 127.0.0.1:443");
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "stand-in".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs", "certs", "learning.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", LearningServer::api);
        server.createContext("/adminImage/", LearningServer::file);
        server.start();
    }

    private static void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], UTF_8), URLDecoder.decode(keyValue[1], UTF_8));
            }
        }
        lastRequest = form;
        if (!"courseInfo".equals(form.get("tag"))) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String courseId = form.getOrDefault("courseId", "");
        Path info = DATA.resolve("info").resolve(courseId + ".json");
        boolean known = courseId.matches("\\w+") && Files.isRegularFile(info);
        send(exchange, 200, known ? Files.readAllBytes(info) : "{\"courses\":[],\"plans\":[]}".getBytes(UTF_8));
    }

    private static void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        filesAsked.add(path);
        String[] parts = path.split("/");
        Path file = parts.length == 4 && parts[2].matches("pdfFile|course") ? DATA.resolve(parts[2]).resolve(parts[3]) : null;
        if (file != null && Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
