package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK's servers (init config, pop stats, request, router, probe, HTTPDNS and
 * error log endpoints): serves the files of a folder by path over HTTP and HTTPS on 127.0.0.1
 * and records each request it gets. In .json and .txt answers {http_host} and {https_host}
 * become this server's 127.0.0.1:PORT. Its key pair is the PKCS12 file that
 * javax.net.ssl.trustStore names (stub-server.p12 beside this file, password changeit).
 */
public class StubServer implements HttpHandler {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final File root;
    private HttpServer http;
    private HttpsServer https;

    public StubServer(File root) {
        this.root = root;
    }

    public StubServer start() throws Exception {
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this);
        https.createContext("/", this);
        http.start();
        https.start();
        return this;
    }

    public String httpHost() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public String httpsHost() {
        return "127.0.0.1:" + https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + body);
        requests.add(line);
        System.out.println("[stub] " + line);
        File file = new File(root, path);
        // A path that is not a file, such as a directory, gets 404 with no body (length -1).
        byte[] answer = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        if (answer != null && (path.endsWith(".json") || path.endsWith(".txt"))) {
            answer = new String(answer, StandardCharsets.UTF_8).replace("{http_host}", httpHost())
                    .replace("{https_host}", httpsHost()).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        if (answer != null) {
            OutputStream out = ex.getResponseBody();
            out.write(answer);
        }
        ex.close();
    }
}
