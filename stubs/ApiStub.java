/*
 * Stand-in for the app's API server, which can't be had here. It answers the one call that the app
 * makes (APIService.getDeepLinkingData): GET /deep_linking?lang=..&vendor_code=.. with that vendor's
 * JSON from stubs/vendors.properties, or 404 for an unknown vendor code. It prints each request.
 * Start it from the project root: java stubs/ApiStub.java [port]; the port defaults to 8089, the
 * port of the app's api_base_url setting.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class ApiStub {

    public static void main(String[] args) throws IOException {
        Properties vendors = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs", "vendors.properties"))) {
            vendors.load(reader);
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/deep_linking", exchange -> {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            String vendor = null;
            String query = exchange.getRequestURI().getQuery();
            for (String parameter : query == null ? new String[0] : query.split("&")) {
                if (parameter.startsWith("vendor_code=")) {
                    vendor = parameter.substring("vendor_code=".length());
                }
            }
            String json = vendor == null ? null : vendors.getProperty(vendor);
            if (json == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = json.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("API stand-in on http://127.0.0.1:" + port + "/");
    }
}
