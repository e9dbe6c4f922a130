/*
 * Stand-in for the Daltetia real-time socket service (not the real service), on the served
 * netty-socketio (Engine.IO v3, the protocol of the app's socket.io client). A socket authenticates
 * with an auth token the stand-in issued ("authentication" -> "authenticated" / "unauthorized") and
 * then belongs to its user. Ring and mute actions of one phone become ring and mute requests to the
 * other phones of everyone who has the tag; status reports are passed on the same way.
 */
package com.daltetia.stub.server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StubSocketServer {

    private final DaltetiaStubServer owner;
    private final int port;
    private final SocketIOServer server;
    private final ObjectMapper mapper = new ObjectMapper();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    StubSocketServer(DaltetiaStubServer owner, int requestedPort) throws IOException {
        this.owner = owner;
        this.port = requestedPort != 0 ? requestedPort : freePort();
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        registerListeners();
    }

    private static int freePort() throws IOException {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop();
    }

    String getUrl() {
        return "http://127.0.0.1:" + port;
    }

    List<String> getLog() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    // ---- from the server's side ----

    private Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private Object toPlain(JsonObject json) {
        try {
            return mapper.readValue(json.toString(), Map.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean hasSocket(String email) {
        return !server.getRoomOperations(email).getClients().isEmpty();
    }

    void emitToUser(String email, String event, JsonObject payload) {
        server.getRoomOperations(email).sendEvent(event, toPlain(payload));
    }

    /** To everyone who has the tag, except the user whose own change it was. */
    void emitToTagUsers(StubStore.Tag tag, String event, JsonObject payload, String exceptEmail) {
        for (String email : tag.relatedEmails()) {
            if (!email.equals(exceptEmail)) {
                emitToUser(email, event, payload);
            }
        }
    }

    void ringTag(long serialNumber) {
        StubStore.Tag tag = tag(serialNumber);
        if (tag != null) {
            for (String email : tag.relatedEmails()) {
                server.getRoomOperations(email).sendEvent("daltetiaRingRequest", map("serial_number", serialNumber));
            }
        }
    }

    void ringPhone(String email) {
        server.getRoomOperations(email).sendEvent("deviceRingRequest", map("origin", "server"));
    }

    void requestReset(long serialNumber, String authorizationKey, String origin) {
        StubStore.Tag tag = tag(serialNumber);
        if (tag != null) {
            for (String email : tag.relatedEmails()) {
                server.getRoomOperations(email).sendEvent("resetDaltetiaRequest",
                        map("serial_number", serialNumber, "authorization_key", authorizationKey, "origin", origin));
            }
        }
    }

    private StubStore.Tag tag(long serialNumber) {
        synchronized (owner.store) {
            return owner.store.tags.get(serialNumber);
        }
    }

    // ---- from the phones ----

    private static long serial(Object data) {
        return ((Number) ((Map<?, ?>) data).get("serial_number")).longValue();
    }

    private void on(final String event, final DataListener<Object> listener, final boolean needsUser) {
        server.addEventListener(event, Object.class, new DataListener<Object>() {
            @Override
            public void onData(SocketIOClient client, Object data, AckRequest ack) throws Exception {
                log.add(event + " " + mapper.writeValueAsString(data));
                if (needsUser && client.get("email") == null) {
                    if (ack.isAckRequested()) {
                        ack.sendAckData(map("status", "NOT_AUTHENTICATED"));
                    }
                    return;
                }
                listener.onData(client, data, ack);
            }
        });
    }

    private void registerListeners() {
        on("authentication", (client, data, ack) -> {
            String token = (String) ((Map<?, ?>) data).get("token");
            StubStore.Session session = owner.socketSession(token);
            if (session == null) {
                client.sendEvent("unauthorized", map("message", owner.isTokenExpired(token) ? "TOKEN_EXPIRED" : "INVALID_TOKEN"));
            } else {
                client.set("email", session.email);
                client.set("origin", session.origin);
                client.joinRoom(session.email);
                client.sendEvent("authenticated", true);
            }
            if (ack.isAckRequested()) {
                ack.sendAckData(map("authenticated", session != null));
            }
        }, false);

        on("setDeviceStatus", (client, data, ack) -> {
            String email = client.get("email");
            server.getRoomOperations(email).sendEvent("deviceStatusEvent", client,
                    map("origin", client.get("origin"), "ring_status", ((Map<?, ?>) data).get("ring_status")));
            ack.sendAckData(map("status", "OK"));
        }, true);

        on("setDaltetiaStatus", (client, data, ack) -> {
            String email = client.get("email");
            List<?> statuses = data instanceof List ? (List<?>) data : Collections.singletonList(data);
            for (Object item : statuses) {
                Map<?, ?> status = (Map<?, ?>) item;
                StubStore.Tag tag = tag(serial(status));
                if (tag != null && tag.isRelated(email)) {
                    synchronized (owner.store) {
                        tag.bleStatus = (String) status.get("ble_status");
                        tag.ringStatus = (String) status.get("ring_status");
                    }
                    Object lastConnection = status.get("last_connection");
                    Date date = lastConnection instanceof Number ? new Date(((Number) lastConnection).longValue()) : new Date();
                    for (String related : tag.relatedEmails()) {
                        server.getRoomOperations(related).sendEvent("daltetiaStatusEvent", client,
                                map("origin", client.get("origin"), "serial_number", tag.serialNumber,
                                        "ble_status", tag.bleStatus, "ring_status", tag.ringStatus,
                                        "date", StubStore.isoDate(date)));
                    }
                }
            }
            ack.sendAckData(map("status", "OK"));
        }, true);

        for (final String[] action : new String[][]{{"daltetiaRingAction", "daltetiaRingRequest"},
                {"daltetiaMuteAction", "daltetiaMuteRequest"}}) {
            on(action[0], (client, data, ack) -> {
                long serialNumber = serial(data);
                StubStore.Tag tag = tag(serialNumber);
                String email = client.get("email");
                if (tag == null || !tag.isRelated(email)) {
                    ack.sendAckData(map("serial_number", serialNumber, "status", "DALTETIA_NOT_FOUND"));
                    return;
                }
                for (String related : tag.relatedEmails()) {
                    server.getRoomOperations(related).sendEvent(action[1], client, map("serial_number", serialNumber));
                }
                ack.sendAckData(map("serial_number", serialNumber, "status", "SENT"));
            }, true);
        }

        on("setDaltetiaReset", (client, data, ack) -> {
            owner.resetDone(serial(data));
            ack.sendAckData(map("status", "OK"));
        }, true);

        // Reports that are only recorded (in the log above).
        for (String event : new String[]{"setDaltetiaList", "daltetiaLeashEvent", "daltetiaInvertedLeashEvent"}) {
            on(event, (client, data, ack) -> {
                if (ack.isAckRequested()) {
                    ack.sendAckData(map("status", "OK"));
                }
            }, true);
        }
    }
}
