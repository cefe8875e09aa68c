/*
 * Stand-in for the ad server, which can't be had here: a small HTTPS server on 127.0.0.1:443 that
 * answers the URLs of InstreamAdUtils and TurkcellTargeting from an inventory file (JSON) that the
 * run gives it. The code's host names reach it through a hosts file (-Djdk.net.hosts.file), and its
 * key is the one the build makes (-Dadserver.keystore, -Dadserver.password), which the client
 * trusts (-Djavax.net.ssl.trustStore).
 *
 * The inventory:
 *   "display":   [{"type", "size", "token", "category": what a display manifest request must ask for
 *                  (a key left out matches anything), "data": the manifest's data}]
 *   "video":     [{"position", "token", "data"}], the same for the video manifest
 *   "check":     the data.check flag of the insights manifest
 *   "targeting": {target type: the keyword that the targeting post answers for a target of it}
 * A manifest that no entry matches comes back empty. A survey or collected-data post comes back as
 * {"data": {"received": what it carried}}.
 */
package com.fentavik.seamless.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AdServer implements HttpHandler {

    /**
     * One request the server answered.
     */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> parameters;
        public final String body;

        Request(String method, String host, String path, Map<String, String> parameters, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.parameters = parameters;
            this.body = body;
        }
    }

    // Kept where every class loader of the run sees it, so that a new start stops the old server.
    private static final String RUNNING = "adserver.running";

    private final JSONObject inventory;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private static AdServer current;

    private AdServer(JSONObject inventory) {
        this.inventory = inventory;
    }

    /**
     * Starts serving the inventory file, in place of any server started before.
     */
    public static synchronized void start(File inventoryFile) throws Exception {
        JSONObject inventory = new JSONObject(new String(Files.readAllBytes(inventoryFile.toPath()), StandardCharsets.UTF_8));
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof HttpsServer) {
            ((HttpsServer) running).stop(0);
        }
        char[] password = System.getProperty("adserver.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("adserver.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        current = new AdServer(inventory);
        server.createContext("/", current);
        server.start();
        System.getProperties().put(RUNNING, server);
    }

    /**
     * The requests answered since the last start, oldest first.
     */
    public static List<Request> requests() {
        synchronized (current.requests) {
            return new ArrayList<Request>(current.requests);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            Request request = new Request(exchange.getRequestMethod(), host, uri.getPath(), parameters(uri.getRawQuery()), read(exchange.getRequestBody()));
            requests.add(request);
            String reply = answer(request);
            byte[] bytes = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private String answer(Request request) throws JSONException {
        boolean post = "POST".equals(request.method);
        if (request.path.equals("/manifest") && !post) {
            if (request.host.equals("display.adserver.example")) {
                return manifest("display", request, "type", "size", "token", "category");
            } else if (request.host.equals("video.adserver.example")) {
                return manifest("video", request, "position", "token");
            } else if (request.host.equals("insights.adserver.example")) {
                JSONObject data = new JSONObject();
                if (inventory.has("check")) {
                    data.put("check", inventory.getBoolean("check"));
                }
                return new JSONObject().put("data", data).toString();
            }
        } else if (request.path.equals("/") && post) {
            if (request.host.equals("insights.adserver.example")) {
                Object received = request.body;
                try {
                    received = new JSONObject(request.body);
                } catch (JSONException notAnObject) {
                    // a body that is no JSON object comes back as text
                }
                return new JSONObject().put("data", new JSONObject().put("received", received)).toString();
            } else if (request.host.equals("targeting.example")) {
                return targeting(new JSONObject(request.body));
            }
        }
        return null;
    }

    private String manifest(String kind, Request request, String... keys) throws JSONException {
        JSONArray entries = inventory.optJSONArray(kind);
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            boolean matches = true;
            for (String key : keys) {
                if (entry.has(key) && !entry.getString(key).equals(request.parameters.get(key))) {
                    matches = false;
                }
            }
            if (matches) {
                return new JSONObject().put("data", entry.getJSONObject("data")).toString();
            }
        }
        JSONObject empty = new JSONObject();
        if (kind.equals("display")) {
            empty.put("ads", new JSONArray());
        }
        return new JSONObject().put("data", empty).toString();
    }

    private String targeting(JSONObject post) throws JSONException {
        JSONObject keywords = inventory.optJSONObject("targeting");
        JSONArray sent = post.optJSONArray("targets");
        JSONArray answered = new JSONArray();
        for (int i = 0; keywords != null && sent != null && i < sent.length(); i++) {
            String type = sent.getJSONObject(i).getString("type");
            if (keywords.has(type)) {
                answered.put(new JSONObject().put("type", "passthrough").put("value", keywords.getString(type)));
            }
        }
        return new JSONObject().put("data", answered).toString();
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                parameters.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
