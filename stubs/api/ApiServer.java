/*
 * Stand-in for the hadith web API, which cannot be reached here: an HTTP server on 127.0.0.1
 * that answers GET /apihadees with the next entry of a JSON array file, one entry per request,
 * in turn. The app reaches it through the JVM's HTTP proxy settings (http.proxyHost/Port).
 */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiServer {

    /** Serves the entries of the data file on the given port (0 picks a free one). */
    public static HttpServer start(Path data, int port) throws IOException {
        JsonArray entries = new JsonParser().parse(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonArray();
        AtomicInteger next = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/apihadees", exchange -> {
            byte[] body = entries.get(next.getAndIncrement() % entries.size()).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Paths.get(args[0]), Integer.parseInt(args[1]));
    }
}
