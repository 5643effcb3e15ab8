// Stand-in for the backend, its Kapture ticket endpoint and its sign-in (stubs/backend), not the
// real services: HTTP on 127.0.0.1 with the paths the IL calls. It issues tokens and refuses
// requests without one, keeps one PSK per ECU code (with the OL reader serial of registry.properties)
// in <data>/psk.properties, and appends every body it is sent to <data>/<path>.jsonl.
// Run: java stubs/backend/BackendStandIn.java <port> <data folder> <registry file>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn {

    static final String API = "/validatorwebsocket/api/v1/";
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    static final Properties registry = new Properties();
    static final Properties psks = new Properties();
    static Path data;

    public static void main(String[] args) throws Exception {
        data = Files.createDirectories(Path.of(args[1]));
        try (InputStream in = Files.newInputStream(Path.of(args[2]))) {
            registry.load(in);
        }
        if (Files.exists(data.resolve("psk.properties"))) {
            try (InputStream in = Files.newInputStream(data.resolve("psk.properties"))) {
                psks.load(in);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", BackendStandIn::handle);
        server.start();
        System.out.println("Backend stand-in listening on " + server.getAddress());
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("/")) {
                reply(exchange, 200, "{\"status\":\"UP\"}");
            } else if (path.equals("/auth/token")) {
                String clientId = formValue(body, "client_id");
                if (clientId == null || clientId.isBlank()) {
                    reply(exchange, 401, "{\"error\":\"invalid_client\"}");
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                reply(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":86400}");
            } else if (!path.startsWith(API)) {
                reply(exchange, 404, "{\"error\":\"not found\"}");
            } else if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")))) {
                reply(exchange, 401, "{\"error\":\"unauthorized\"}");
            } else {
                String service = path.substring(API.length());
                record(service, exchange.getRequestMethod(), body.isEmpty() ? exchange.getRequestURI().getQuery() : body);
                serve(exchange, service, body);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The PSK calls answer a key; every other known path only takes what it is sent.
     */
    static void serve(HttpExchange exchange, String service, String body) throws IOException {
        String method = exchange.getRequestMethod();
        if (service.equals("connectedDevice") && method.equals("GET")) {
            String ecuCode = formValue(exchange.getRequestURI().getRawQuery(), "ecuCode");
            String key = psks.getProperty(String.valueOf(ecuCode));
            reply(exchange, key == null ? 404 : 200, key == null ? "{\"error\":\"no key\"}" : keyJson(ecuCode, key));
        } else if ((service.equals("connectedDevice") && method.equals("POST"))
                || (service.equals("connectedDevice/rotatePsk") && method.equals("PATCH"))) {
            String ecuCode = jsonValue(body, "ecuCode");
            if (ecuCode == null || !registry.containsKey(ecuCode)) {
                reply(exchange, 400, "{\"error\":\"unknown ECU\"}");
                return;
            }
            String old = psks.getProperty(ecuCode);
            int id = old == null ? 1 : Integer.parseInt(old.split(",")[0]) + 1;
            byte[] psk = new byte[16];
            new SecureRandom().nextBytes(psk);
            psks.setProperty(ecuCode, id + "," + HexFormat.of().withUpperCase().formatHex(psk));
            try (OutputStream out = Files.newOutputStream(data.resolve("psk.properties"))) {
                psks.store(out, "ECU code = PSK id, PSK");
            }
            reply(exchange, 200, keyJson(ecuCode, psks.getProperty(ecuCode)));
        } else if (Set.of("connectedDevice/changeConnectionStatus", "connectedDevice/syncPsk", "OLTransactionAudits/sync",
                "OLTicketDetails/sync", "QRTransactionAudits/sync", "device/il/application/status/sync", "kapture/ticket")
                .contains(service)) {
            reply(exchange, 200, "{\"status\":\"OK\"}");
        } else {
            reply(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    static String keyJson(String ecuCode, String key) {
        String[] idAndPsk = key.split(",");
        return "{\"id\":" + idAndPsk[0] + ",\"ecuCode\":\"" + ecuCode + "\",\"connectedDeviceCode\":\""
                + registry.getProperty(ecuCode) + "\",\"pskNew\":\"" + idAndPsk[1] + "\"}";
    }

    static void record(String service, String method, String body) throws IOException {
        Path file = data.resolve(service.replace('/', '_') + ".jsonl");
        String line = (body == null ? "" : body.replace('\n', ' ')) + "\n";
        Files.writeString(file, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println(method + " " + service + ": " + Files.readAllLines(file).size() + " received");
    }

    static String formValue(String form, String name) {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            if (nameAndValue.length == 2 && nameAndValue[0].equals(name)) {
                return URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static String jsonValue(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
