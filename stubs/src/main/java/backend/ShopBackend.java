// Stand-in for the shop web backend: serves the shops of shops.json to the plug-in on 127.0.0.1.
// Start: java -cp bukkit-stand-in.jar backend.ShopBackend <port> <api-key>
package backend;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ShopBackend {

    public static HttpServer start(int port, String key) throws IOException {
        JsonArray shops;
        try (Reader in = new InputStreamReader(ShopBackend.class.getResourceAsStream("/shops.json"), StandardCharsets.UTF_8)) {
            shops = JsonParser.parseReader(in).getAsJsonArray();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", exchange -> {
            if (!("key=" + key).equals(exchange.getRequestURI().getRawQuery())) {
                send(exchange, 403, "Forbidden");
                return;
            }
            // "", "api", then fetch/<list> or search/<method>/<target>
            String[] path = exchange.getRequestURI().getRawPath().split("/");
            JsonArray result = new JsonArray();
            if (path.length == 4 && path[2].equals("fetch") && (path[3].equals("owners") || path[3].equals("shops"))) {
                for (JsonElement shop : shops) {
                    JsonElement value = shop.getAsJsonObject().get(path[3].equals("owners") ? "owner" : "name");
                    if (!result.contains(value)) {
                        result.add(value);
                    }
                }
            } else if (path.length == 5 && path[2].equals("search") && path[3].matches("item|owner|shop")) {
                String target = URLDecoder.decode(path[4], StandardCharsets.UTF_8);
                for (JsonElement element : shops) {
                    JsonObject shop = element.getAsJsonObject();
                    boolean found = switch (path[3]) {
                        case "item" -> shop.getAsJsonArray("items").asList().stream().anyMatch(item -> item.getAsString().equalsIgnoreCase(target));
                        case "owner" -> shop.get("owner").getAsString().equalsIgnoreCase(target);
                        default -> shop.get("name").getAsString().replace(" ", "_").equalsIgnoreCase(target.replace(" ", "_"));
                    };
                    if (found) {
                        result.add(shop);
                    }
                }
            } else {
                send(exchange, 404, "Not Found");
                return;
            }
            send(exchange, 200, result.toString());
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Shop backend stand-in on http://127.0.0.1:" + args[0]);
    }
}
