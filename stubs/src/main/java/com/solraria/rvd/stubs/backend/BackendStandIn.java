/*
 * Stand-in for the maker's backend, for the example and tests: one HTTP server on 127.0.0.1 (a free
 * port) serving only the endpoints the SDK calls - service discovery, the device sign-in service
 * (nonce, then a JWT-shaped token; not verified cryptographically), master data, reports, firmware
 * download, data router and a customer URL - each answer computed from the request, the server's own
 * state and the small catalogue files beside this class. Binding, geolocation and DTC lookup are in
 * BindingStandIn. The licence endpoints are a licence server: they always refuse with 403.
 */
package com.solraria.rvd.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves the SDK's backend calls from one loopback HTTP server whose state lives in this object.
 * start() must run first: it binds a free port and builds the base URL that the applications
 * catalogue and service discovery embed. It also adds an MD5 e_tag to each application lacking one
 * and indexes firmware images by firmware_id. Each exchange records "VERB /path" and is routed
 * under the object's lock, so a RuntimeException while answering becomes a JSON 400, and the query
 * methods read the same state under that lock, returning copies. Licence paths get 403 before
 * anything else, and discovery, the challenge, the token and customer posts need no token; a token
 * is issued only once per challenge, whose nonce it consumes, and the first sign-in creates the
 * device record. Other paths need a Bearer access token, except router paths, which take a data
 * token with or without the Bearer prefix; md paths then go to the master-data handler, and bind
 * and geo paths go to BindingStandIn.
 */
public final class BackendStandIn {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Reply NO_CONTENT = new Reply(204, null, null, Map.of());
    /** The SDK appends "apd/v3/authenticate" to the apd endpoint (ServiceDiscoveryConfigurator). */
    private static final String APD = "apd/v3/authenticate/";

    private final SecureRandom random = new SecureRandom();
    private final byte[] signingKey = new byte[32];
    private final Map<String, String> nonces = new HashMap<>();
    private final Set<String> accessTokens = new HashSet<>();
    private final Set<String> dataTokens = new HashSet<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, String> selectedApplications = new HashMap<>();
    private final Map<String, JsonObject> vehicles = new HashMap<>();
    private final Map<String, List<String>> stored = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private JsonArray applications;
    private JsonArray firmware;
    private BindingStandIn binding;
    private HttpServer server;
    private ExecutorService executor;
    private String base;

    /** Starts the server on 127.0.0.1 at a free port and loads the catalogues. */
    public synchronized BackendStandIn start() throws IOException {
        random.nextBytes(signingKey);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        applications = JsonParser.parseString(new String(resource("applications.json"), UTF_8).replace("${base}", base))
                .getAsJsonObject().getAsJsonArray("applications");
        for (JsonElement app : applications) {
            JsonObject a = app.getAsJsonObject();
            if (!a.has("e_tag")) a.addProperty("e_tag", md5(a.toString().getBytes(UTF_8)));
        }
        firmware = JsonParser.parseString(new String(resource("firmware.json"), UTF_8)).getAsJsonObject().getAsJsonArray("firmware");
        for (JsonElement fw : firmware) {
            JsonObject f = fw.getAsJsonObject();
            images.put(f.get("firmware_id").getAsString(), resource(f.remove("file").getAsString()));
        }
        binding = new BindingStandIn(JsonParser.parseString(new String(resource("binding.json"), UTF_8)).getAsJsonObject());
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** "http://127.0.0.1:port/" */
    public String baseUrl() {
        return base;
    }

    /** The URL to store in the SDK's preference client_config_key_sd_stage_url. */
    public String serviceDiscoveryUrl() {
        return base + "sd.json";
    }

    /** Every request received, as "VERB /path", in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The device record GET devices/{sn} answers, or null for a serial that never signed in. */
    public synchronized JsonObject device(String sn) {
        JsonObject d = devices.get(sn);
        return d == null ? null : d.deepCopy();
    }

    public synchronized String selectedApplication(String sn) {
        return selectedApplications.get(sn);
    }

    /** The vehicle last posted for the device (VehicleWithApplication as sent), or null. */
    public synchronized JsonObject vehicle(String sn) {
        JsonObject v = vehicles.get(sn);
        return v == null ? null : v.deepCopy();
    }

    /**
     * What was posted, oldest first. kind: "log_upload" (the uploaded log texts), "vehicle_data",
     * "ecus", "validation", "binding_reference" (the references issued) per device serial; "customer"
     * with sn null (bodies posted to the customer URL).
     */
    public synchronized List<String> stored(String kind, String sn) {
        return new ArrayList<>(stored.getOrDefault(kind + "/" + sn, List.of()));
    }

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            Req r = new Req(ex);
            Reply reply;
            synchronized (this) {
                requests.add(r.verb + " " + ex.getRequestURI().getPath());
                try {
                    reply = route(r);
                } catch (RuntimeException e) {
                    reply = error(400, "Bad request: " + e);
                }
            }
            reply.headers().forEach(ex.getResponseHeaders()::set);
            if (reply.type() != null) ex.getResponseHeaders().set("Content-Type", reply.type());
            boolean empty = reply.body() == null || reply.body().length == 0 || r.verb.equals("HEAD");
            ex.sendResponseHeaders(reply.code(), empty ? -1 : reply.body().length);
            if (!empty) ex.getResponseBody().write(reply.body());
        }
    }

    private Reply route(Req r) {
        String[] v;
        if (r.on("GET", "md/devices/*/licenses/current") != null || r.on("POST", "md/devices/*/licenses") != null) {
            return error(403, "Licences are refused by this server");
        }
        if (r.on("GET", "sd.json") != null) return json(serviceDiscovery());
        if ((v = r.on("PUT", APD + "challenge/*")) != null) return challenge(v[0]);
        if ((v = r.on("GET", APD + "token/*/signedNonce/*")) != null) return token(v[0]);
        if (r.on("POST", "customer/vdc") != null) return store("customer", null, r.json().toString());
        if (!authorized(r)) return error(401, "Missing or unknown token");
        if ((v = r.on("POST", "router/devices/*/vehicle_data")) != null) {
            return devices.containsKey(v[0]) ? store("vehicle_data", v[0], r.json().toString()) : error(404, "Unknown device");
        }
        if ((v = r.on("POST", "reports/devices/*/binding_reference")) != null) return bindingReference(v[0]);
        if ((v = r.on("PUT", "bind/binding/*/device/*/validation")) != null) return store("validation", v[1], r.json().toString());
        if ((v = r.on("HEAD", "firmware/*")) != null || (v = r.on("GET", "firmware/*")) != null) return image(v[0], r);
        if (r.path[0].equals("md")) return masterData(r);
        if (r.path[0].equals("bind") || r.path[0].equals("geo")) return binding.route(r);
        return error(404, "No such endpoint");
    }

    private JsonObject serviceDiscovery() {
        JsonObject sd = new JsonObject();
        String[][] services = {{"master_data", "md/"}, {"apd", ""}, {"dcs", "dcs/"}, {"binding", "bind/"}, {"hdp", "hdp/"},
                {"reports", "reports/"}, {"data_router", "router/"}, {"geolocation_resolver", "geo/"}};
        for (String[] s : services) {
            JsonObject endpoint = new JsonObject();
            endpoint.addProperty("endpoint", base + s[1]);
            sd.add(s[0], endpoint);
        }
        return sd;
    }

    /** A fresh Base64 nonce, remembered for the device until it fetches its token. */
    private Reply challenge(String deviceId) {
        byte[] nonce = new byte[32];
        random.nextBytes(nonce);
        nonces.put(deviceId, Base64.getEncoder().encodeToString(nonce));
        return json(new JsonPrimitive(nonces.get(deviceId)));
    }

    private Reply token(String deviceId) {
        if (nonces.remove(deviceId) == null) return error(401, "No challenge issued for this device");
        String access = jwt(deviceId, "device", 3600);
        String data = jwt(deviceId, "data_transmission", 86400);
        accessTokens.add(access);
        dataTokens.add(data);
        devices.computeIfAbsent(deviceId, this::newDevice);
        JsonObject res = new JsonObject();
        res.addProperty("access_token", access);
        res.addProperty("data_trans_token", data);
        return json(res);
    }

    private String jwt(String sub, String scope, long seconds) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject payload = new JsonObject();
        payload.addProperty("iss", base);
        payload.addProperty("sub", sub);
        payload.addProperty("scope", scope);
        payload.addProperty("iat", now);
        payload.addProperty("exp", now + seconds);
        payload.addProperty("jti", UUID.randomUUID().toString());
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(UTF_8)) + "."
                + b64.encodeToString(payload.toString().getBytes(UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A device record at first sign-in: nothing reported yet (0.0.0), log level Info. */
    private JsonObject newDevice(String sn) {
        JsonObject d = new JsonObject();
        d.addProperty("unique_serial_number", sn);
        JsonArray installed = new JsonArray();
        for (String type : new String[]{"LCP_APP", "LCP_1BL"}) {
            JsonObject fw = new JsonObject();
            fw.addProperty("type", type);
            fw.addProperty("version", "0.0.0");
            installed.add(fw);
        }
        d.add("installed_firmware", installed);
        d.addProperty("log_level", "Info");
        d.add("log_level_per_component", new JsonObject());
        return d;
    }

    /** Access token as "Bearer <token>"; the data router takes the data transmission token as it is. */
    private boolean authorized(Req r) {
        String h = r.headers.getFirst("Authorization");
        if (h == null) return false;
        if (r.path[0].equals("router")) return dataTokens.contains(h.startsWith("Bearer ") ? h.substring(7) : h);
        return h.startsWith("Bearer ") && accessTokens.contains(h.substring(7));
    }

    private Reply bindingReference(String deviceId) {
        if (!devices.containsKey(deviceId)) return error(404, "Unknown device");
        String ref = UUID.randomUUID().toString();
        store("binding_reference", deviceId, ref);
        JsonObject res = new JsonObject();
        res.addProperty("binding_reference", ref);
        return json(res);
    }

    private Reply masterData(Req r) {
        String sn = r.path.length > 2 && r.path[1].equals("devices") ? r.path[2] : null;
        JsonObject device = devices.get(sn);
        if (device == null) return error(404, "Unknown device");
        String[] v;
        if (r.on("GET", "md/devices/*") != null) return json(device);
        if (r.on("PUT", "md/devices/*/firmware") != null) {
            // each reported version replaces the record of its type; other types keep theirs
            JsonArray installed = device.getAsJsonArray("installed_firmware");
            for (JsonElement fw : r.json().getAsJsonArray()) {
                String type = fw.getAsJsonObject().get("type").getAsString();
                installed.asList().removeIf(old -> old.getAsJsonObject().get("type").getAsString().equals(type));
                installed.add(fw);
            }
            return NO_CONTENT;
        }
        if (r.on("GET", "md/devices/*/firmware/latest") != null) return json(latestFirmware());
        if (r.on("GET", "md/devices/*/applications") != null) return json(applications);
        if (r.on("GET", "md/devices/*/applications/current") != null) {
            JsonObject app = application(selectedApplications.get(sn));
            return app == null ? error(404, "No application selected") : json(app);
        }
        if ((v = r.on("PUT", "md/devices/*/applications/*")) != null) {
            if (application(v[1]) == null) return error(404, "Unknown application");
            selectedApplications.put(sn, v[1]);
            return NO_CONTENT;
        }
        if (r.on("GET", "md/devices/*/vehicles/current") != null) {
            JsonObject posted = vehicles.get(sn);
            if (posted == null) return error(404, "No vehicle");
            JsonObject detail = new JsonObject();
            for (String key : new String[]{"vin", "make", "model", "model_year", "fuel_type", "engine_type", "engine_code", "k_type"}) {
                if (posted.has(key)) detail.add(key, posted.get(key));
            }
            return json(detail);
        }
        if (r.on("POST", "md/devices/*/vehicles") != null) {
            vehicles.put(sn, r.json().getAsJsonObject());
            return NO_CONTENT;
        }
        if (r.on("POST", "md/devices/*/vehicles/current/ecus") != null) {
            return vehicles.containsKey(sn) ? store("ecus", sn, r.json().getAsJsonArray().toString()) : error(404, "No vehicle");
        }
        if (r.on("POST", "md/devices/*/log_upload") != null) {
            return store("log_upload", sn, r.json().getAsJsonObject().get("content").getAsString());
        }
        return error(404, "No such endpoint");
    }

    private JsonObject application(String uuid) {
        for (JsonElement app : applications) {
            if (app.getAsJsonObject().get("uuid").getAsString().equals(uuid)) return app.getAsJsonObject();
        }
        return null;
    }

    private JsonArray latestFirmware() {
        JsonArray list = new JsonArray();
        for (JsonElement fw : firmware) {
            JsonObject f = fw.getAsJsonObject().deepCopy();
            String id = f.get("firmware_id").getAsString();
            f.addProperty("download_url", base + "firmware/" + id);
            f.addProperty("fingerprint", md5(images.get(id)));
            list.add(f);
        }
        return list;
    }

    /** HEAD gives x-page-count for pageSize; GET gives pageCount pages from pageOffset, with Content-MD5 (hex). */
    private Reply image(String id, Req r) {
        byte[] image = images.get(id);
        if (image == null) return error(404, "Unknown firmware");
        int size = Integer.parseInt(r.query.getOrDefault("pageSize", String.valueOf(Math.max(image.length, 1))));
        int pages = (image.length + size - 1) / size;
        if (r.verb.equals("HEAD")) return new Reply(200, "application/octet-stream", null, Map.of("x-page-count", String.valueOf(pages)));
        int from = Integer.parseInt(r.query.getOrDefault("pageOffset", "0")) * size;
        int to = Math.min(image.length, from + Integer.parseInt(r.query.getOrDefault("pageCount", String.valueOf(pages))) * size);
        if (from >= to) return error(416, "No such pages");
        byte[] part = Arrays.copyOfRange(image, from, to);
        return new Reply(200, "application/octet-stream", part, Map.of("Content-MD5", md5(part)));
    }

    private Reply store(String kind, String sn, String body) {
        stored.computeIfAbsent(kind + "/" + sn, k -> new ArrayList<>()).add(body);
        return NO_CONTENT;
    }

    static Reply json(Object body) {
        return new Reply(200, "application/json", GSON.toJson(body).getBytes(UTF_8), Map.of());
    }

    /** The SDK reads an error body only when its Content-Type is application/json, a charset parameter allowed (RetrofitCallback). */
    static Reply error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return new Reply(code, "application/json", body.toString().getBytes(UTF_8), Map.of());
    }

    static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Catalogue files from the classpath, else from the source tree (working directory = project root). */
    private static byte[] resource(String name) throws IOException {
        try (InputStream in = BackendStandIn.class.getResourceAsStream(name)) {
            if (in != null) return in.readAllBytes();
        }
        return Files.readAllBytes(Path.of("stubs/src/main/resources/com/solraria/rvd/stubs/backend", name));
    }

    record Reply(int code, String type, byte[] body, Map<String, String> headers) {
    }

    static final class Req {
        final String verb;
        final String[] path;
        final Map<String, String> query = new HashMap<>();
        final Headers headers;
        final String body;

        Req(HttpExchange ex) throws IOException {
            verb = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().substring(1).split("/");
            headers = ex.getRequestHeaders();
            body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
                }
            }
        }

        /** The path segments matching the pattern's "*", or null when verb or path differ. */
        String[] on(String verb, String pattern) {
            String[] p = pattern.split("/");
            if (!this.verb.equals(verb) || p.length != path.length) return null;
            List<String> vars = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) vars.add(path[i]);
                else if (!p[i].equals(path[i])) return null;
            }
            return vars.toArray(new String[0]);
        }

        JsonElement json() {
            return JsonParser.parseString(body);
        }
    }
}
