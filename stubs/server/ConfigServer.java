package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server (JDK only): answers GET /config?uid=&version=&channel= with
 * {"config":{"vip":1}} for the member uids it was started with, vip 0 for anyone else, and
 * prints each request it answers. Start: java -cp target/classes server.ConfigServer PORT [UID...]
 */
public class ConfigServer {
    public final List<String> requests = new ArrayList<>();
    private final HttpServer http;

    public ConfigServer(int port, List<String> members) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/config", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String uid = query.getOrDefault("uid", "");
            String request = "uid=" + uid + " version=" + query.get("version") + " channel=" + query.get("channel");
            System.out.println("config " + request);
            synchronized (requests) {
                requests.add(request);
            }
            byte[] body = ("{\"config\":{\"vip\":" + (members.contains(uid) ? 1 : 0) + "}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ConfigServer(Integer.parseInt(args[0]), Arrays.asList(args).subList(1, args.length));
    }
}
