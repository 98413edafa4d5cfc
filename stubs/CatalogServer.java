// Stand-in for the real catalog host: serves the files of one folder over HTTP on 127.0.0.1 only.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Usage: java stubs/CatalogServer.java <port> <folder>  (port 0 = any free port) */
public class CatalogServer {
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/CatalogServer.java <port> <folder>");
            System.exit(2);
        }
        Path folder = Paths.get(args[1]);
        HttpServer server = start(Integer.parseInt(args[0]), folder);
        System.out.println("serving " + folder + " at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts serving {@code folder}; call {@code stop(0)} on the result to end it. */
    public static HttpServer start(int port, Path folder) throws IOException {
        Path root = folder.toRealPath();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange, root);
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path root) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        Path file;
        try {
            file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (Files.isRegularFile(file)) file = file.toRealPath();   // follows symlinks before the check
        } catch (RuntimeException | IOException e) {
            file = null;
        }
        if (file == null || !file.startsWith(root) || !Files.isRegularFile(file)) {
            byte[] body = "not found\n".getBytes();
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
        long size = Files.size(file);
        exchange.sendResponseHeaders(200, size == 0 ? -1 : size);   // 0 would mean chunked
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".owar")) return "application/zip";
        if (name.endsWith(".html")) return "text/html";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }
}
