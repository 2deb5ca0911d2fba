/*
 * Stand-in for the IPTV provider's panel server. GET /panel_api.php?username=U&password=P answers
 * the data file with server_info (the address and port it serves on) added when U and P are the
 * data file's user, and {"user_info":{"auth":0}} otherwise.
 * Runs alone too: java stubs/panel/panel/PanelServer.java PORT [DATA_FILE]
 */
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PanelServer {
    public static final String DATA_FILE = "stubs/panel/panel.json";

    public static HttpServer start(int port, String dataFile) throws IOException {
        final String data = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8).trim();
        // Listens on the loopback address only, so unlike the provider's panel, which devices
        // reach over the network, only clients on the same machine can connect.
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/panel_api.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = new HashMap<>();
                String rawQuery = exchange.getRequestURI().getRawQuery();
                for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                    String[] parts = pair.split("=", 2);
                    query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
                }
                String body = "{\"user_info\":{\"auth\":0}}";
                if (field(data, "username").equals(query.get("username")) && field(data, "password").equals(query.get("password"))) {
                    String host = exchange.getRequestHeaders().getFirst("Host");
                    host = host == null ? "localhost" : host.replaceAll(":\\d+$", "");
                    body = "{\"server_info\":{\"url\":\"" + host + "\",\"port\":\"" + server.getAddress().getPort() + "\"},"
                            + data.substring(1);
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return server;
    }

    /** The first string value of the key in the data: the user's, as user_info comes first. */
    private static String field(String data, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(data);
        return matcher.find() ? matcher.group(1) : "";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("Panel stand-in on port " + server.getAddress().getPort());
    }
}
