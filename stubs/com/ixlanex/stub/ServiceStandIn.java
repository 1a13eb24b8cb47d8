/*
 * STAND-IN: the app's web service (AppConfig.serviceUrl, https://service.example/ on a device)
 * can't be had here. This is a small replacement for it on 127.0.0.1 and a free port, serving the
 * endpoints that the app calls. Its data comes from the files in stubs/data; what it learns (new
 * codes, paid users, ratings) stays in memory.
 */
package com.ixlanex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceStandIn {
    private final HttpServer server;
    private final Random random = new Random();
    /** Users by call code: their code, identity (e-mail address) and Skype name. */
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Set<String> paidCodes = new HashSet<>();
    /** The media list that GET ws-media answers, each guid on this stand-in's address. */
    public final List<JSONObject> media = new ArrayList<>();
    /** The form fields of every POST ws-rating, in the order they came. */
    public final List<Map<String, String>> ratings = new CopyOnWriteArrayList<>();
    /** The path of every request, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private ServiceStandIn() throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        JSONArray known = new JSONArray(read("users.json"));
        for (int i = 0; i < known.length(); i++) {
            users.put(known.getJSONObject(i).getString("code"), known.getJSONObject(i));
        }
        JSONArray files = new JSONArray(read("media.json"));
        for (int i = 0; i < files.length(); i++) {
            JSONObject entry = files.getJSONObject(i);
            media.add(new JSONObject().put("guid", url() + "media/" + entry.getString("file"))
                    .put("media_type", entry.getString("media_type")));
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public static ServiceStandIn start() throws IOException, JSONException {
        return new ServiceStandIn();
    }

    /** The base address to put in AppConfig.serviceUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Only a test's own call marks a user paid; every other user must pay before a provider call. */
    public synchronized void markPaid(String code) {
        paidCodes.add(code);
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(String dataFile) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs", "data", dataFile)), StandardCharsets.UTF_8);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/media/") && Files.isRegularFile(Paths.get("stubs", "data", path))) {
            byte[] file = Files.readAllBytes(Paths.get("stubs", "data", path));
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        String body;
        try {
            switch (path) {
            case "/ws-media":
                body = new JSONArray(media).toString();
                break;
            case "/ws-partner-category":
                body = read("partner-category.json");
                break;
            case "/ws-partner":
                body = read("partner.json");
                break;
            case "/ws-add-user":
                body = user(query.getOrDefault("code", "")).toString();
                break;
            case "/code_controller/check/":
                body = issueCode(form(requestBody(exchange))).toString();
                break;
            case "/ws-rating":
                ratings.add(form(requestBody(exchange)));
                body = new JSONObject().put("status", "ok").toString();
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The add-user answer: the known user of the code, or one with an empty identity. */
    private JSONObject user(String code) throws JSONException {
        JSONObject known = users.get(code);
        if (known == null) {
            return new JSONObject().put("code", code).put("identity", "").put("user_type", 0)
                    .put("must_pay", false);
        }
        return new JSONObject().put("code", code).put("identity", known.getString("identity"))
                .put("user_type", 1).put("must_pay", !paidCodes.contains(code));
    }

    /** A new 4 to 6 digit code for an address not seen before, else that address's code again. */
    private JSONObject issueCode(Map<String, String> form) throws JSONException {
        String email = form.getOrDefault("email_address", "");
        if (email.isEmpty()) {
            return new JSONObject().put("code", "");
        }
        for (JSONObject known : users.values()) {
            if (known.getString("identity").equals(email)) {
                return new JSONObject().put("code", known.getString("code"));
            }
        }
        String code;
        do {
            code = String.valueOf(1000 + random.nextInt(999000));
        } while (users.containsKey(code));
        users.put(code, new JSONObject().put("code", code).put("identity", email)
                .put("skype_name", form.getOrDefault("skype_name", "")));
        return new JSONObject().put("code", code);
    }

    private static String requestBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
