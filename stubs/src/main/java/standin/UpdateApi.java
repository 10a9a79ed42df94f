/*
 * Stand-in for the platform's legacy update API: an HTTP server on loopback that answers
 * /legacy/update.php?resource=ID with the latest version of that resource, read at each request from a data file
 * of lines "ID=VERSION". An unknown resource gets 404.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;

public class UpdateApi {
    private final HttpServer http;

    /** Starts it on that loopback port; 0 takes a free one. */
    public UpdateApi(File versions, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/legacy/update.php", exchange -> {
            Properties latest = new Properties();
            try (Reader in = Files.newBufferedReader(versions.toPath(), StandardCharsets.UTF_8)) {
                latest.load(in);
            }
            String query = exchange.getRequestURI().getQuery();
            String version = query == null ? null : latest.getProperty(query.replaceFirst("^resource=", ""));
            byte[] body = (version == null ? "Invalid resource" : version).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(version == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
    }

    /** The base address that a resource id is appended to. */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/legacy/update.php?resource=";
    }

    public void stop() {
        http.stop(0);
    }
}
