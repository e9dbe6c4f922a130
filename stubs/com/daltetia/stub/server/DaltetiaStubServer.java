/*
 * Stand-in for the Daltetia web service (not the real service). A small HTTP server on the JDK's
 * com.sun.net.httpserver that serves the routes declared by the app's com.daltetia.sdk.ws.api
 * interfaces (plus the firmware files its models point at and the pictures it was sent), and the
 * real-time socket events (StubSocketServer, netty-socketio), from the in-memory data of StubStore.
 *
 * Tokens it issues are checked on every call that carries one. Errors are JSON
 * {"name", "code", "message"} with the codes and messages the screens read (400
 * BAD_CREDENTIALS_ERROR, 404 EMAIL_NOT_FOUND, 400 ALREADY_SHARED, 409 USER_ALREADY_EXISTS ...);
 * 401 is used only for an expired token ("TOKEN_EXPIRED"), which the app refreshes.
 *
 * Runs and tests point the app at it with the system properties daltetia.api.url (getUrl()) and
 * daltetia.socket.url (getSocketUrl()); main() starts it standalone.
 */
package com.daltetia.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class DaltetiaStubServer {

    /** An error answer: HTTP status and the machine-readable message the app reads. */
    static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    final StubStore store = new StubStore();
    /** Reads the app's request bodies; Gson's default date handling reads the app's dates. */
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final int requestedPort;
    private final int requestedSocketPort;
    private HttpServer http;
    private StubSocketServer socket;

    public DaltetiaStubServer() {
        this(0, 0);
    }

    /** Port 0 takes a free port. */
    public DaltetiaStubServer(int port, int socketPort) {
        this.requestedPort = port;
        this.requestedSocketPort = socketPort;
    }

    public synchronized DaltetiaStubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        socket = new StubSocketServer(this, requestedSocketPort);
        socket.start();
        return this;
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.stop();
            socket = null;
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String getSocketUrl() {
        return socket.getUrl();
    }

    /** Sets daltetia.api.url and daltetia.socket.url to this server. */
    public DaltetiaStubServer pointAppHere() {
        System.setProperty("daltetia.api.url", getUrl());
        System.setProperty("daltetia.socket.url", getSocketUrl());
        return this;
    }

    // ---- data set up by runs and tests ----

    public void addUser(String email, String password, String firstName, String lastName) {
        synchronized (store) {
            StubStore.User user = new StubStore.User();
            user.email = email;
            user.password = password;
            user.firstName = firstName;
            user.lastName = lastName;
            store.users.put(email, user);
        }
    }

    /** A tag already registered to an owner; the model id is the serial's first digit. */
    public void addTag(String ownerEmail, long serialNumber, String authenticationKeyHex, String alias) {
        synchronized (store) {
            StubStore.Tag tag = new StubStore.Tag();
            tag.serialNumber = serialNumber;
            tag.authenticationKey = authenticationKeyHex;
            tag.modelId = firstDigit(serialNumber);
            tag.ownerEmail = ownerEmail;
            tag.ownerSettings.alias = alias;
            store.tags.put(serialNumber, tag);
        }
    }

    public void addModel(long id, String version, byte[] firmware) {
        synchronized (store) {
            StubStore.Model model = new StubStore.Model();
            model.id = id;
            model.version = version;
            model.firmware = firmware;
            store.models.put(id, model);
        }
    }

    /** Makes every auth token of this user expired, as if its lifetime had passed. */
    public void expireTokens(String email) {
        synchronized (store) {
            for (StubStore.Session session : store.sessions.values()) {
                if (session.email.equals(email)) {
                    session.expiresAt = System.currentTimeMillis() - 1;
                }
            }
        }
    }

    public boolean hasTag(long serialNumber) {
        synchronized (store) {
            return store.tags.containsKey(serialNumber);
        }
    }

    /** The friends' emails of a tag, as the server holds them. */
    public List<String> getFriends(long serialNumber) {
        synchronized (store) {
            StubStore.Tag tag = store.tags.get(serialNumber);
            return tag == null ? new ArrayList<String>() : new ArrayList<>(tag.friends.keySet());
        }
    }

    /** Asks the phones of everyone who has this tag to ring it (as the web dashboard would). */
    public void ringTag(long serialNumber) {
        socket.ringTag(serialNumber);
    }

    /** Asks the phones of this user to ring themselves (find my phone). */
    public void ringPhone(String email) {
        socket.ringPhone(email);
    }

    /**
     * Asks the phones near this tag to reset it: issues the authorization key that the recovery call
     * must carry, and sends resetDaltetiaRequest. Returns the key.
     */
    public String requestReset(long serialNumber, String origin) {
        String key;
        synchronized (store) {
            key = store.newAuthorizationKey();
            store.pendingResets.put(serialNumber, key);
        }
        socket.requestReset(serialNumber, key, origin);
        return key;
    }

    /** The push token the server holds for a device (from the login or the device info). */
    public String getPushToken(String deviceId) {
        synchronized (store) {
            StubStore.Device device = store.devices.get(deviceId);
            return device == null ? null : device.token;
        }
    }

    /** Whether a socket of this user is open and authenticated. */
    public boolean hasSocket(String email) {
        return socket.hasSocket(email);
    }

    /** The socket events the server received, "event payload" per line, oldest first. */
    public List<String> getSocketLog() {
        return socket.getLog();
    }

    static long firstDigit(long serialNumber) {
        return Long.parseLong(String.valueOf(serialNumber).substring(0, 1));
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        byte[] answer;
        String contentType = "application/json; charset=utf-8";
        try {
            Object result = route(exchange);
            if (result instanceof byte[]) {
                answer = (byte[]) result;
                contentType = "application/octet-stream";
                status = 200;
            } else if (result == null) {
                answer = null;
                status = 204;
            } else {
                answer = gson.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
                status = 200;
            }
        } catch (HttpError e) {
            JsonObject error = new JsonObject();
            error.addProperty("name", errorName(e.status));
            error.addProperty("code", e.status);
            error.addProperty("message", e.getMessage());
            answer = gson.toJson(error).getBytes(StandardCharsets.UTF_8);
            status = e.status;
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("name", "GeneralError");
            error.addProperty("code", 500);
            error.addProperty("message", String.valueOf(e));
            answer = gson.toJson(error).getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    private static String errorName(int status) {
        switch (status) {
            case 400:
                return "BadRequest";
            case 401:
                return "NotAuthenticated";
            case 403:
                return "Forbidden";
            case 404:
                return "NotFound";
            case 409:
                return "Conflict";
            default:
                return "GeneralError";
        }
    }

    private Object route(HttpExchange exchange) throws IOException, HttpError {
        String method = exchange.getRequestMethod();
        String[] raw = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/");
        String[] p = new String[raw.length];
        for (int i = 0; i < raw.length; i++) {
            p[i] = URLDecoder.decode(raw[i], "UTF-8");
        }
        JsonObject body = readBody(exchange);
        synchronized (store) {
            if (match(p, "login") && method.equals("POST")) {
                return login(exchange, body);
            }
            if (match(p, "users") && method.equals("POST")) {
                return createUser(body);
            }
            if (match(p, "password", "reset") && method.equals("POST")) {
                return resetPassword(body);
            }
            if (match(p, "models") && method.equals("GET")) {
                session(exchange, null);
                JsonArray list = new JsonArray();
                for (StubStore.Model model : store.models.values()) {
                    list.add(store.modelJson(model, getUrl()));
                }
                return list;
            }
            if (match(p, "firmware", "*", "*") && method.equals("GET")) {
                StubStore.Model model = store.models.get(Long.parseLong(p[1]));
                if (model == null || !model.version.equals(p[2]) || model.firmware == null) {
                    throw new HttpError(404, "FIRMWARE_NOT_FOUND");
                }
                return model.firmware;
            }
            if (match(p, "pictures", "*") && method.equals("GET")) {
                int index = Integer.parseInt(p[1]);
                if (index < 0 || index >= store.pictures.size()) {
                    throw new HttpError(404, "PICTURE_NOT_FOUND");
                }
                return store.pictures.get(index);
            }
            if (match(p, "positions") && method.equals("POST")) {
                return savePosition(exchange, body);
            }
            if (match(p, "users", "messages", "*") && method.equals("GET")) {
                return getMessage(exchange, (long) Double.parseDouble(p[2]));
            }
            if (match(p, "users", "*", "token") && method.equals("POST")) {
                return refreshToken(exchange, p[1]);
            }
            if (match(p, "users", "*", "token") && method.equals("DELETE")) {
                session(exchange, p[1]);
                store.sessions.remove(bearer(exchange));
                return null;
            }
            if (match(p, "users", "*") && method.equals("PUT")) {
                return updateUser(exchange, p[1], body);
            }
            if (match(p, "users", "*", "threads") && method.equals("GET")) {
                session(exchange, p[1]);
                JsonArray list = new JsonArray();
                for (StubStore.Thread thread : store.threads.values()) {
                    if (thread.participants.contains(p[1])) {
                        list.add(store.threadJson(thread));
                    }
                }
                return list;
            }
            if (match(p, "users", "*", "messages") && method.equals("GET")) {
                session(exchange, p[1]);
                JsonArray list = new JsonArray();
                for (StubStore.Message message : store.messages.values()) {
                    if (store.threads.get(message.threadId).participants.contains(p[1])) {
                        list.add(store.messageJson(message));
                    }
                }
                return list;
            }
            if (match(p, "users", "*", "threads", "*", "messages") && method.equals("POST")) {
                return postMessage(exchange, p[1], (long) Double.parseDouble(p[3]), body);
            }
            if (match(p, "users", "*", "wistikis") && method.equals("GET")) {
                session(exchange, p[1]);
                JsonArray list = new JsonArray();
                for (StubStore.Tag tag : store.tagsOf(p[1])) {
                    list.add(store.userDaltetiaJson(tag, getUrl()));
                }
                return list;
            }
            if (match(p, "users", "*", "wistikis") && method.equals("POST")) {
                return registerTag(exchange, p[1], body);
            }
            if (match(p, "users", "*", "wistikis", "*") && method.equals("PUT")) {
                return updateTagSettings(exchange, p[1], Long.parseLong(p[3]), body);
            }
            if (match(p, "users", "*", "devices") && method.equals("GET")) {
                session(exchange, p[1]);
                JsonArray list = new JsonArray();
                for (StubStore.Device device : store.devices.values()) {
                    if (p[1].equals(device.email)) {
                        list.add(store.deviceJson(device));
                    }
                }
                return list;
            }
            if (match(p, "users", "*", "devices", "*") && method.equals("PUT")) {
                return updateDevice(exchange, p[1], p[3], body);
            }
            if (match(p, "wistikis", "*") && method.equals("GET")) {
                StubStore.Session session = session(exchange, null);
                return store.userDaltetiaJson(relatedTag(Long.parseLong(p[1]), session.email), getUrl());
            }
            if (match(p, "wistikis", "*") && method.equals("PUT")) {
                return updateTagInfo(exchange, Long.parseLong(p[1]), body);
            }
            if (match(p, "wistikis", "*", "recovery") && method.equals("POST")) {
                return recovery(exchange, Long.parseLong(p[1]), body);
            }
            if (match(p, "wistikis", "*", "found") && method.equals("POST")) {
                return declareFound(exchange, Long.parseLong(p[1]), body);
            }
            if (match(p, "wistikis", "*", "friends") && method.equals("POST")) {
                return share(exchange, Long.parseLong(p[1]), body);
            }
            if (match(p, "wistikis", "*", "friends", "*") && method.equals("DELETE")) {
                return unshare(exchange, Long.parseLong(p[1]), p[3]);
            }
            if (match(p, "wistikis", "*", "owner") && method.equals("PUT")) {
                return transfer(exchange, Long.parseLong(p[1]), body);
            }
        }
        throw new HttpError(404, "ROUTE_NOT_FOUND");
    }

    private static boolean match(String[] path, String... pattern) {
        if (path.length != pattern.length) {
            return false;
        }
        for (int i = 0; i < path.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(path[i])) {
                return false;
            }
        }
        return true;
    }

    private JsonObject readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = new JsonParser().parse(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        return header.substring("Bearer ".length()).trim();
    }

    /**
     * The caller's session. No or an unknown token: 403; an expired token: 401 TOKEN_EXPIRED; a
     * session of another user than the path's email: 403.
     */
    private StubStore.Session session(HttpExchange exchange, String pathEmail) throws HttpError {
        String token = bearer(exchange);
        if (token == null) {
            throw new HttpError(403, "NOT_AUTHENTICATED");
        }
        StubStore.Session session = store.sessions.get(token);
        if (session == null) {
            throw new HttpError(403, "INVALID_TOKEN");
        }
        if (session.expiresAt < System.currentTimeMillis()) {
            throw new HttpError(401, "TOKEN_EXPIRED");
        }
        if (pathEmail != null && !pathEmail.equals(session.email)) {
            throw new HttpError(403, "FORBIDDEN");
        }
        return session;
    }

    /** Like session(), but a call without a token is anonymous (null). */
    private StubStore.Session optionalSession(HttpExchange exchange) throws HttpError {
        return bearer(exchange) == null ? null : session(exchange, null);
    }

    private StubStore.Tag relatedTag(long serialNumber, String email) throws HttpError {
        StubStore.Tag tag = store.tags.get(serialNumber);
        if (tag == null || !tag.isRelated(email)) {
            throw new HttpError(404, "DALTETIA_NOT_FOUND");
        }
        return tag;
    }

    private StubStore.Tag ownedTag(long serialNumber, String email) throws HttpError {
        StubStore.Tag tag = relatedTag(serialNumber, email);
        if (!email.equals(tag.ownerEmail)) {
            throw new HttpError(403, "NOT_OWNER");
        }
        return tag;
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Boolean bool(JsonObject body, String key, Boolean current) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? current : value.getAsBoolean();
    }

    private static String required(JsonObject body, String key) throws HttpError {
        String value = string(body, key);
        if (value == null || value.trim().isEmpty()) {
            throw new HttpError(400, "SCHEMA_VALIDATION_FAILED");
        }
        return value;
    }

    // ---- accounts ----

    private JsonObject login(HttpExchange exchange, JsonObject body) throws HttpError {
        String email = required(body, "email");
        String password = required(body, "password");
        StubStore.User user = store.users.get(email);
        if (user == null || !user.password.equals(password)) {
            throw new HttpError(400, "BAD_CREDENTIALS_ERROR");
        }
        String deviceId = exchange.getRequestHeaders().getFirst("Device-Id");
        String origin = exchange.getRequestHeaders().getFirst("Device-Uuid");
        if (deviceId != null) {
            StubStore.Device device = store.device(deviceId);
            device.email = email;
            String pushToken = exchange.getRequestHeaders().getFirst("Push-Token");
            if (pushToken != null) {
                device.token = pushToken;
            }
            // The phone's system, as its user agent (the platform's http.agent) names it.
            String agent = exchange.getRequestHeaders().getFirst("User-Agent");
            if (agent != null && agent.contains("Android")) {
                device.os = "Android";
            }
        }
        return store.loginJson(store.openSession(email, deviceId, origin), email);
    }

    private JsonObject refreshToken(HttpExchange exchange, String email) throws HttpError {
        String refreshToken = exchange.getRequestHeaders().getFirst("Refresh-Token");
        StubStore.Session old = refreshToken == null ? null : store.refreshTokens.get(refreshToken);
        if (old == null || !old.email.equals(email)) {
            throw new HttpError(400, "BAD_REFRESH_TOKEN");
        }
        store.refreshTokens.remove(refreshToken);
        Iterator<Map.Entry<String, StubStore.Session>> it = store.sessions.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == old) {
                it.remove();
            }
        }
        return store.loginJson(store.openSession(email, old.deviceId, old.origin), email);
    }

    private JsonObject createUser(JsonObject body) throws HttpError {
        String email = required(body, "email");
        required(body, "password");
        required(body, "first_name");
        required(body, "last_name");
        if (!EMAIL.matcher(email).matches()) {
            throw new HttpError(400, "SCHEMA_VALIDATION_FAILED");
        }
        if (store.users.containsKey(email)) {
            throw new HttpError(409, "USER_ALREADY_EXISTS");
        }
        addUser(email, string(body, "password"), string(body, "first_name"), string(body, "last_name"));
        StubStore.User user = store.users.get(email);
        user.phoneNumber = string(body, "phone_number");
        user.avatarUrl = keepPicture(string(body, "avatar_base64"));
        return store.userJson(email);
    }

    private JsonObject resetPassword(JsonObject body) throws HttpError {
        String email = required(body, "email");
        if (!store.users.containsKey(email)) {
            throw new HttpError(404, "EMAIL_NOT_FOUND");
        }
        store.passwordResets.add(email);
        return new JsonObject();
    }

    private JsonObject updateUser(HttpExchange exchange, String email, JsonObject body) throws HttpError {
        session(exchange, email);
        StubStore.User user = store.users.get(email);
        if (user == null) {
            throw new HttpError(404, "USER_NOT_FOUND");
        }
        if (body.has("first_name")) {
            user.firstName = string(body, "first_name");
        }
        if (body.has("last_name")) {
            user.lastName = string(body, "last_name");
        }
        if (body.has("phone_number")) {
            user.phoneNumber = string(body, "phone_number");
        }
        if (body.has("gender")) {
            user.gender = string(body, "gender");
        }
        if (body.has("avatar_base64")) {
            user.avatarUrl = keepPicture(string(body, "avatar_base64"));
        }
        user.updateDate = new Date();
        JsonObject answer = store.userJson(email);
        socket.emitToUser(email, "users updated", answer);
        return answer;
    }

    private JsonObject updateDevice(HttpExchange exchange, String email, String deviceId, JsonObject body) throws HttpError {
        session(exchange, email);
        StubStore.Device device = store.device(deviceId);
        device.email = email;
        device.name = string(body, "name");
        device.manufacturer = string(body, "manufacturer");
        device.model = string(body, "model");
        device.os = string(body, "os");
        device.version = string(body, "version");
        device.token = string(body, "token");
        device.appVersion = body.has("app_version") && !body.get("app_version").isJsonNull() ? body.get("app_version").getAsInt() : null;
        device.environment = exchange.getRequestURI().getQuery();
        return store.deviceJson(device);
    }

    // ---- tags ----

    private JsonObject registerTag(HttpExchange exchange, String email, JsonObject body) throws HttpError {
        session(exchange, email);
        String serial = required(body, "serial_number");
        String key = required(body, "authentication_key");
        long serialNumber = Long.parseLong(serial);
        StubStore.Tag tag = store.tags.get(serialNumber);
        if (tag != null && !email.equals(tag.ownerEmail)) {
            throw new HttpError(400, "ALREADY_OWNED");
        }
        if (tag == null) {
            tag = new StubStore.Tag();
            tag.serialNumber = serialNumber;
            tag.modelId = firstDigit(serialNumber);
            tag.ownerEmail = email;
            store.tags.put(serialNumber, tag);
        }
        tag.authenticationKey = key;
        tag.msnCipher = string(body, "msn_cipher");
        tag.lastSoftwareVersion = string(body, "last_software_version");
        applySettings(tag.ownerSettings, body);
        tag.ownerSettings.startDate = new Date();
        return store.userDaltetiaJson(tag, getUrl());
    }

    /** Keeps a picture sent in Base64 (plain or a data URI): the URL it is served at, null for none. */
    private String keepPicture(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        store.pictures.add(Base64.getDecoder().decode(base64.substring(base64.indexOf(',') + 1)));
        return getUrl() + "/pictures/" + (store.pictures.size() - 1);
    }

    private void applySettings(StubStore.Settings settings, JsonObject body) {
        if (body.has("daltetia_alias")) {
            settings.alias = string(body, "daltetia_alias");
        }
        if (body.has("daltetia_picture_base64")) {
            settings.pictureUrl = keepPicture(string(body, "daltetia_picture_base64"));
        }
        settings.linkLoss = bool(body, "link_loss", settings.linkLoss);
        settings.invertedLinkLoss = bool(body, "inverted_link_loss", settings.invertedLinkLoss);
        settings.lost = bool(body, "is_lost", settings.lost);
        if (body.has("icon")) {
            settings.icon = string(body, "icon");
        }
        if (body.has("color")) {
            settings.color = string(body, "color");
        }
    }

    private JsonObject updateTagSettings(HttpExchange exchange, String email, long serialNumber, JsonObject body) throws HttpError {
        session(exchange, email);
        StubStore.Tag tag = relatedTag(serialNumber, email);
        applySettings(email.equals(tag.ownerEmail) ? tag.ownerSettings : tag.friends.get(email), body);
        JsonObject answer = store.userDaltetiaJson(tag, getUrl());
        socket.emitToTagUsers(tag, "users/:email/wistikis updated", answer, email);
        return answer;
    }

    private JsonObject updateTagInfo(HttpExchange exchange, long serialNumber, JsonObject body) throws HttpError {
        StubStore.Session session = session(exchange, null);
        StubStore.Tag tag = relatedTag(serialNumber, session.email);
        if (body.has("last_software_version")) {
            tag.lastSoftwareVersion = string(body, "last_software_version");
        }
        if (body.has("last_software_update") && !body.get("last_software_update").isJsonNull()) {
            tag.lastSoftwareUpdate = gson.fromJson(body.get("last_software_update"), Date.class);
        }
        return store.daltetiaJson(tag);
    }

    private JsonObject recovery(HttpExchange exchange, long serialNumber, JsonObject body) throws HttpError {
        session(exchange, null);
        StubStore.Tag tag = store.tags.get(serialNumber);
        if (tag == null) {
            throw new HttpError(404, "DALTETIA_NOT_FOUND");
        }
        String authorizationKey = store.pendingResets.get(serialNumber);
        if (authorizationKey == null || !authorizationKey.equals(string(body, "authorization_key"))) {
            throw new HttpError(403, "BAD_AUTHORIZATION_KEY");
        }
        String msnCipher = string(body, "msn_cipher");
        if (tag.msnCipher != null && msnCipher != null && !tag.msnCipher.replace(":", "").equalsIgnoreCase(msnCipher.replace(":", ""))) {
            throw new HttpError(400, "BAD_MSN_CIPHER");
        }
        String token = required(body, "recovery_token").replace(":", "");
        if (token.length() == 0 || token.length() % 32 != 0 || !token.matches("[0-9A-Fa-f]+")) {
            throw new HttpError(400, "SCHEMA_VALIDATION_FAILED");
        }
        JsonObject answer = new JsonObject();
        try {
            answer.addProperty("cipher", StubStore.recoveryCipher(tag.authenticationKey, token));
        } catch (Exception e) {
            throw new HttpError(400, "BAD_AUTHENTICATION_KEY");
        }
        return answer;
    }

    /**
     * A phone reports a reset done (socket setDaltetiaReset): the authorization key is used up, and
     * as the tag has forgotten its owner, the server ends the ownership and the shares.
     */
    void resetDone(long serialNumber) {
        synchronized (store) {
            if (store.pendingResets.remove(serialNumber) != null) {
                store.tags.remove(serialNumber);
            }
        }
    }

    // ---- shares ----

    private JsonObject share(HttpExchange exchange, long serialNumber, JsonObject body) throws HttpError {
        StubStore.Session session = session(exchange, null);
        StubStore.Tag tag = ownedTag(serialNumber, session.email);
        String email = required(body, "email");
        if (email.equals(tag.ownerEmail)) {
            throw new HttpError(400, "ALREADY_OWNER");
        }
        if (tag.friends.containsKey(email)) {
            throw new HttpError(400, "ALREADY_SHARED");
        }
        if (!store.users.containsKey(email)) {
            throw new HttpError(404, "USER_NOT_FOUND");
        }
        tag.friends.put(email, tag.ownerSettings.friendCopy());
        socket.emitToUser(email, "users/:email/wistikis updated", store.userDaltetiaJson(tag, getUrl()));
        return store.userJson(email);
    }

    private Object unshare(HttpExchange exchange, long serialNumber, String friendEmail) throws HttpError {
        StubStore.Session session = session(exchange, null);
        StubStore.Tag tag = relatedTag(serialNumber, session.email);
        if (!session.email.equals(tag.ownerEmail) && !session.email.equals(friendEmail)) {
            throw new HttpError(403, "NOT_OWNER");
        }
        if (tag.friends.remove(friendEmail) == null) {
            throw new HttpError(404, "FRIEND_NOT_FOUND");
        }
        return null;
    }

    private JsonObject transfer(HttpExchange exchange, long serialNumber, JsonObject body) throws HttpError {
        StubStore.Session session = session(exchange, null);
        StubStore.Tag tag = ownedTag(serialNumber, session.email);
        String email = required(body, "email");
        if (email.equals(tag.ownerEmail)) {
            throw new HttpError(400, "ALREADY_OWNER");
        }
        if (!store.users.containsKey(email)) {
            throw new HttpError(404, "USER_NOT_FOUND");
        }
        if (bool(body, "remove_friends", false)) {
            tag.friends.clear();
        }
        tag.friends.remove(email);
        // The giver keeps the tag as a friend: the screens that give a tag (ShareActivity,
        // UserProfileActivity) show it next with the giver's friend settings.
        tag.friends.put(tag.ownerEmail, tag.ownerSettings.friendCopy());
        tag.ownerEmail = email;
        tag.ownerSettings.startDate = new Date();
        JsonObject answer = store.userDaltetiaJson(tag, getUrl());
        socket.emitToTagUsers(tag, "users/:email/wistikis updated", answer, session.email);
        return answer;
    }

    // ---- positions and conversations ----

    private StubStore.LastPosition lastPosition(JsonObject position) {
        JsonArray coordinates = position.getAsJsonObject("position").getAsJsonArray("coordinates");
        StubStore.LastPosition last = new StubStore.LastPosition();
        last.latitude = coordinates.get(0).getAsDouble();
        last.longitude = coordinates.get(1).getAsDouble();
        last.accuracy = position.has("accuracy") && !position.get("accuracy").isJsonNull() ? (int) Math.round(position.get("accuracy").getAsDouble()) : 0;
        last.formattedAddress = string(position, "formatted_address");
        last.date = new Date();
        return last;
    }

    private Object savePosition(HttpExchange exchange, JsonObject body) throws HttpError {
        optionalSession(exchange);
        if (!body.has("position") || !body.get("position").isJsonObject()) {
            throw new HttpError(400, "SCHEMA_VALIDATION_FAILED");
        }
        JsonObject position = body.getAsJsonObject("position");
        store.savedPositions.add(body);
        if (body.has("wistikis") && body.get("wistikis").isJsonArray()) {
            for (JsonElement identity : body.getAsJsonArray("wistikis")) {
                JsonElement serial = identity.getAsJsonObject().get("serial_number");
                StubStore.Tag tag = serial == null || serial.isJsonNull() ? null : store.tags.get(serial.getAsLong());
                if (tag != null) {
                    tag.lastPosition = lastPosition(position);
                }
            }
        }
        return null;
    }

    private JsonObject declareFound(HttpExchange exchange, long serialNumber, JsonObject body) throws HttpError {
        StubStore.Session session = optionalSession(exchange);
        StubStore.Tag tag = store.tags.get(serialNumber);
        if (tag == null) {
            throw new HttpError(404, "DALTETIA_NOT_FOUND");
        }
        String finder = session != null ? session.email : null;
        if (finder != null && tag.isRelated(finder)) {
            throw new HttpError(400, "ALREADY_OWNER");
        }
        if (body.has("geolocation") && body.get("geolocation").isJsonObject()) {
            tag.lastPosition = lastPosition(body.getAsJsonObject("geolocation"));
        }
        StubStore.Thread thread = store.threads.get(serialNumber);
        if (thread == null) {
            thread = new StubStore.Thread();
            thread.id = serialNumber;
            thread.title = tag.ownerSettings.alias;
            thread.creatorEmail = finder;
            store.threads.put(serialNumber, thread);
        }
        thread.participants.addAll(tag.relatedEmails());
        if (finder != null) {
            thread.participants.add(finder);
        }
        StubStore.Message message = new StubStore.Message();
        message.id = store.nextMessageId();
        message.threadId = thread.id;
        message.type = "NOTIFICATION";
        // The found notice: the tag, the finder and the owner, each as JSON text, as the chat and
        // the community list read it.
        JsonObject notice = new JsonObject();
        JsonObject found = new JsonObject();
        found.addProperty("serial_number", tag.serialNumber);
        found.addProperty("daltetia_alias", tag.ownerSettings.alias);
        found.addProperty("daltetia_picture", tag.ownerSettings.pictureUrl);
        notice.addProperty("daltetia", found.toString());
        if (finder != null) {
            notice.addProperty("user", store.userJson(finder).toString());
        }
        notice.addProperty("owner", store.userJson(tag.ownerEmail).toString());
        message.body = notice.toString();
        message.senderEmail = finder;
        store.messages.put(message.id, message);
        thread.lastMessageId = message.id;
        return store.messageJson(message);
    }

    private JsonObject postMessage(HttpExchange exchange, String email, long threadId, JsonObject body) throws HttpError {
        session(exchange, email);
        StubStore.Thread thread = store.threads.get(threadId);
        if (thread == null || !thread.participants.contains(email)) {
            throw new HttpError(404, "THREAD_NOT_FOUND");
        }
        StubStore.Message message = new StubStore.Message();
        message.id = store.nextMessageId();
        message.threadId = threadId;
        message.type = "MESSAGE";
        message.body = required(body, "body");
        message.senderEmail = email;
        store.messages.put(message.id, message);
        thread.lastMessageId = message.id;
        return store.messageJson(message);
    }

    private JsonObject getMessage(HttpExchange exchange, long messageId) throws HttpError {
        StubStore.Session session = session(exchange, null);
        StubStore.Message message = store.messages.get(messageId);
        if (message == null || !store.threads.get(message.threadId).participants.contains(session.email)) {
            throw new HttpError(404, "MESSAGE_NOT_FOUND");
        }
        return store.messageJson(message);
    }

    // ---- socket side ----

    /** The session of a socket's auth token, or null when unknown or expired. */
    StubStore.Session socketSession(String token) {
        synchronized (store) {
            StubStore.Session session = token == null ? null : store.sessions.get(token);
            return session == null || session.expiresAt < System.currentTimeMillis() ? null : session;
        }
    }

    boolean isTokenExpired(String token) {
        synchronized (store) {
            StubStore.Session session = token == null ? null : store.sessions.get(token);
            return session != null && session.expiresAt < System.currentTimeMillis();
        }
    }

    /**
     * Starts the stand-in alone: args [httpPort [socketPort [email password firstName lastName]]].
     * Prints the two settings to give the app, and runs until the process is stopped.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        final DaltetiaStubServer server = new DaltetiaStubServer(port, socketPort).start();
        if (args.length >= 6) {
            server.addUser(args[2], args[3], args[4], args[5]);
        }
        Runtime.getRuntime().addShutdownHook(new java.lang.Thread(server::stop));
        System.out.println("-Ddaltetia.api.url=" + server.getUrl() + " -Ddaltetia.socket.url=" + server.getSocketUrl());
    }
}
