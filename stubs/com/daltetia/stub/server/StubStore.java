/*
 * Stand-in for the Daltetia web service (not the real service): the in-memory data of the stand-in
 * server — users, tokens, tags with their owner and friends, positions, conversations and messages,
 * tag models with their firmware, the users' devices, and pending tag resets — and the JSON views the
 * app reads. Every answer is computed from what is held here.
 */
package com.daltetia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubStore {

    static class User {
        String email;
        String password;
        String firstName;
        String lastName;
        String gender = "M";
        String phoneNumber;
        /** The URL the avatar is served at, or null. */
        String avatarUrl;
        String status = "ACTIVE";
        Date creationDate = new Date();
        Date updateDate = new Date();
    }

    /** One issued auth token: whose, for which device (its uuid is the socket "origin"), until when. */
    static class Session {
        String email;
        String deviceId;
        String origin;
        long expiresAt;
    }

    /** The settings one user keeps for a tag (owner or friend). */
    static class Settings {
        String alias;
        /** The URL the picture is served at, or null. */
        String pictureUrl;
        Boolean linkLoss = false;
        Boolean invertedLinkLoss = false;
        Boolean lost = false;
        String icon;
        String color;
        Date startDate = new Date();

        /** A friend's first settings of a tag: these (the owner's) alias, icon and colour. */
        Settings friendCopy() {
            Settings copy = new Settings();
            copy.alias = alias;
            copy.icon = icon;
            copy.color = color;
            return copy;
        }
    }

    static class LastPosition {
        double latitude;
        double longitude;
        int accuracy;
        String formattedAddress;
        Date date;
    }

    static class Tag {
        long serialNumber;
        String authenticationKey;
        String msnCipher;
        long modelId;
        Date activationDate = new Date();
        String lastSoftwareVersion;
        Date lastSoftwareUpdate;
        String ownerEmail;
        Settings ownerSettings = new Settings();
        Map<String, Settings> friends = new LinkedHashMap<>();
        LastPosition lastPosition;
        String bleStatus;
        String ringStatus;

        boolean isRelated(String email) {
            return email != null && (email.equals(ownerEmail) || friends.containsKey(email));
        }

        Set<String> relatedEmails() {
            Set<String> emails = new LinkedHashSet<>();
            emails.add(ownerEmail);
            emails.addAll(friends.keySet());
            return emails;
        }
    }

    static class Model {
        long id;
        String version;
        byte[] firmware;
    }

    static class Device {
        String id;
        String email;
        String name;
        String manufacturer;
        String model;
        String os;
        String version;
        /** 0 until the phone sends the version of the app that it runs. */
        Integer appVersion = 0;
        String token;
        String environment;
    }

    static class Thread {
        long id;
        String title;
        String creatorEmail;
        Long lastMessageId;
        Set<String> participants = new LinkedHashSet<>();
    }

    static class Message {
        long id;
        long threadId;
        String body;
        Date date = new Date();
        String type;
        String senderEmail;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    /** refresh token -> the session it renews */
    final Map<String, Session> refreshTokens = new LinkedHashMap<>();
    final Map<Long, Tag> tags = new LinkedHashMap<>();
    final Map<Long, Model> models = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<Long, Thread> threads = new LinkedHashMap<>();
    final Map<Long, Message> messages = new LinkedHashMap<>();
    /** serial number -> authorization key of a reset the server asked for and not yet completed */
    final Map<Long, String> pendingResets = new LinkedHashMap<>();
    final List<String> passwordResets = new ArrayList<>();
    final List<JsonObject> savedPositions = new ArrayList<>();
    /** The pictures and avatars sent, decoded; each is served at /pictures/<its index>. */
    final List<byte[]> pictures = new ArrayList<>();
    private long nextMessageId = 1;
    long tokenLifetimeMillis = 60L * 60L * 1000L;
    private final SecureRandom random = new SecureRandom();

    String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return toHex(bytes).toLowerCase(Locale.US);
    }

    String newAuthorizationKey() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return toHex(bytes);
    }

    /** The device with this id, made when first seen. */
    Device device(String id) {
        Device device = devices.get(id);
        if (device == null) {
            device = new Device();
            device.id = id;
            devices.put(id, device);
        }
        return device;
    }

    long nextMessageId() {
        return nextMessageId++;
    }

    /** Issues a new auth token and refresh token for this user and device. */
    String[] openSession(String email, String deviceId, String origin) {
        Session session = new Session();
        session.email = email;
        session.deviceId = deviceId;
        session.origin = origin;
        session.expiresAt = System.currentTimeMillis() + tokenLifetimeMillis;
        String authToken = newToken();
        String refreshToken = newToken();
        sessions.put(authToken, session);
        refreshTokens.put(refreshToken, session);
        return new String[]{authToken, refreshToken};
    }

    List<Tag> tagsOf(String email) {
        List<Tag> result = new ArrayList<>();
        for (Tag tag : tags.values()) {
            if (tag.isRelated(email)) {
                result.add(tag);
            }
        }
        return result;
    }

    // ---- JSON views (the keys the app's ws.model classes read) ----

    static String isoDate(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(date);
    }

    static JsonElement date(Date date) {
        return date == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(isoDate(date));
    }

    JsonObject userJson(String email) {
        User user = users.get(email);
        JsonObject json = new JsonObject();
        json.addProperty("email", email);
        if (user != null) {
            json.addProperty("first_name", user.firstName);
            json.addProperty("last_name", user.lastName);
            json.addProperty("gender", user.gender);
            json.addProperty("phone_number", user.phoneNumber);
            json.addProperty("status", user.status);
            json.addProperty("avatar_url", user.avatarUrl);
            json.add("creation_date", date(user.creationDate));
            json.add("update_date", date(user.updateDate));
        }
        return json;
    }

    JsonObject loginJson(String[] tokens, String email) {
        JsonObject json = new JsonObject();
        json.addProperty("auth_token", tokens[0]);
        json.addProperty("refresh_token", tokens[1]);
        json.add("user", userJson(email));
        return json;
    }

    private static void addSettings(JsonObject json, Settings settings) {
        json.addProperty("daltetia_alias", settings.alias);
        json.addProperty("daltetia_picture", settings.pictureUrl);
        json.addProperty("link_loss", settings.linkLoss);
        json.addProperty("inverted_link_loss", settings.invertedLinkLoss);
        json.addProperty("is_lost", settings.lost);
        json.addProperty("icon", settings.icon);
        json.addProperty("color", settings.color);
    }

    /** The bare tag: serial, key, dates and firmware version. */
    JsonObject daltetiaJson(Tag tag) {
        JsonObject json = new JsonObject();
        json.addProperty("serial_number", tag.serialNumber);
        json.addProperty("authentication_key", tag.authenticationKey);
        json.add("activation_date", date(tag.activationDate));
        json.add("last_software_update", date(tag.lastSoftwareUpdate));
        json.addProperty("last_software_version", tag.lastSoftwareVersion);
        return json;
    }

    JsonObject modelJson(Model model, String baseUrl) {
        JsonObject json = new JsonObject();
        json.addProperty("id", model.id);
        json.addProperty("version", model.version);
        json.addProperty("url", baseUrl + "/firmware/" + model.id + "/" + model.version);
        return json;
    }

    JsonObject positionJson(LastPosition position) {
        JsonObject point = new JsonObject();
        point.addProperty("type", "Point");
        JsonArray coordinates = new JsonArray();
        coordinates.add(position.latitude);
        coordinates.add(position.longitude);
        point.add("coordinates", coordinates);
        JsonObject json = new JsonObject();
        json.add("position", point);
        json.addProperty("accuracy", position.accuracy);
        json.addProperty("formatted_address", position.formattedAddress);
        json.add("date", date(position.date));
        return json;
    }

    /** The tag with its owner, friends, model and last place. */
    JsonObject userDaltetiaJson(Tag tag, String baseUrl) {
        JsonObject json = daltetiaJson(tag);
        JsonObject owner = userJson(tag.ownerEmail);
        JsonObject ownerDetails = new JsonObject();
        addSettings(ownerDetails, tag.ownerSettings);
        ownerDetails.add("ownership_start_date", date(tag.ownerSettings.startDate));
        ownerDetails.add("ownership_end_date", JsonNull.INSTANCE);
        owner.add("daltetia_has_owner", ownerDetails);
        json.add("owner", owner);
        Model model = models.get(tag.modelId);
        if (model != null) {
            json.add("model", modelJson(model, baseUrl));
        }
        JsonArray friends = new JsonArray();
        for (Map.Entry<String, Settings> entry : tag.friends.entrySet()) {
            JsonObject friend = userJson(entry.getKey());
            JsonObject details = new JsonObject();
            addSettings(details, entry.getValue());
            details.add("share_start_date", date(entry.getValue().startDate));
            details.add("share_end_date", JsonNull.INSTANCE);
            friend.add("daltetia_has_friend", details);
            friends.add(friend);
        }
        json.add("friends", friends);
        if (tag.lastPosition != null) {
            json.add("last_position", positionJson(tag.lastPosition));
        }
        return json;
    }

    JsonObject deviceJson(Device device) {
        JsonObject json = new JsonObject();
        json.addProperty("id", device.id);
        json.addProperty("name", device.name);
        json.addProperty("manufacturer", device.manufacturer);
        json.addProperty("model", device.model);
        json.addProperty("os", device.os);
        json.addProperty("version", device.version);
        json.addProperty("app_version", device.appVersion);
        return json;
    }

    JsonObject threadJson(Thread thread) {
        JsonObject json = new JsonObject();
        json.addProperty("id", thread.id);
        json.addProperty("title", thread.title);
        json.addProperty("creator_email", thread.creatorEmail);
        json.addProperty("last_message_id", thread.lastMessageId);
        return json;
    }

    JsonObject messageJson(Message message) {
        JsonObject json = new JsonObject();
        json.addProperty("id", message.id);
        json.addProperty("body", message.body);
        json.add("date", date(message.date));
        json.addProperty("type", message.type);
        if (message.senderEmail != null) {
            json.add("user", userJson(message.senderEmail));
        }
        json.add("thread", threadJson(threads.get(message.threadId)));
        return json;
    }

    // ---- recovery cipher (checked by the simulated tag) ----

    /**
     * The recovery cipher for a tag: its recovery token encrypted with its authentication key,
     * AES-128/ECB/NoPadding, as upper-case hex. Both come as hex (colons allowed).
     */
    public static String recoveryCipher(String authenticationKeyHex, String recoveryTokenHex) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fromHex(authenticationKeyHex), "AES"));
        return toHex(cipher.doFinal(fromHex(recoveryTokenHex)));
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    static byte[] fromHex(String hex) {
        String clean = hex.replace(":", "");
        byte[] bytes = new byte[clean.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(clean.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
