/*
 * Stand-in for the ad server, on com.sun.net.httpserver. GET /m/ad?id=UNIT answers FOLDER/UNIT.json
 * (204, no fill, when there is none); GET /img/NAME answers FOLDER/img/NAME; any other GET
 * (trackers, debug log) answers 200. Every request is recorded and printed.
 * Run: java stubs/AdServer.java PORT FOLDER
 */
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer {
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public AdServer(int port, final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath(), request = path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            received.add(request);
            System.out.println("AdServer: GET " + request);
            File file = null;
            if (path.equals("/m/ad") && uri.getQuery() != null) {
                for (String param : uri.getQuery().split("&")) {
                    if (param.startsWith("id=")) file = new File(folder, param.substring(3) + ".json");
                }
            } else if (path.startsWith("/img/")) {
                file = new File(folder, path.substring(1));
            }
            byte[] body = file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file == null ? 200 : body.length > 0 ? 200 : path.equals("/m/ad") ? 204 : 404,
                body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new AdServer(Integer.parseInt(args[0]), new File(args[1]));
    }
}
