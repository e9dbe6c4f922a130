// Stand-in for a Bluetooth tag (a device): it advertises and answers over a simulated GATT link
// the exchanges the app has with a tag. The SweetBlue stand-in (com.idevicesinc.sweetblue) scans
// and connects to the tags a run or a test has put in range.
//
// Advertising: name "daltetia"; the ownership service while unowned, the authentication service
// once owned; manufacturer data of 22 bytes, bytes 0..5 the MAC and bytes 6..21 the tag's 16-byte
// cipher. The MAC has every byte <= 99 and a first byte >= 10 whose first decimal digit is the
// model id, so its serial number (each byte's decimal value, two digits each) turns back into it.
//
// GATT: device information (system id, firmware revision) always; the ownership token while
// unowned (read it, write the same bytes back: the tag is owned and that token is its key); the
// authentication token once owned (read a 16-byte challenge, write AES-128/ECB of it under the key)
// and the recovery token (read 16 bytes, write AES-128/ECB of them under the key: the tag forgets
// its owner and gets a new ownership token); after ownership or authentication on a connection, the
// ring level (1 rings, for 12 s of the phone's clock at most; 0 stops) and the SUOTA service: status
// notifications, memory device (0x13 starts an image, 0xFE ends it, 0xFD reboots into it), GPIO map,
// patch length (little-endian) and patch data; each complete block is answered with status 0x02, the
// start with 0x10. The tag keeps the image it was sent and, rebooted, reports the version that the
// image's header carries (bytes 0..1 0x70 0x51, bytes 12..27 the version in ASCII, NUL-padded). A
// button press writes 0x02 to the phone's immediate-alert characteristic over the connection.
package com.daltetia.stub.tag;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SimulatedTag {

    /** The phone's side of a connection. */
    public interface Link {
        void onNotify(UUID characteristic, byte[] value);

        void onDisconnected();
    }

    /** The phone's GATT server, written to by connected tags. */
    public interface Phone {
        boolean write(String fromMac, UUID service, UUID characteristic, byte[] data);
    }

    public static final UUID OWNERSHIP_SERVICE = UUID.fromString("edfec601-9910-0bac-5241-d8bda6932a2f");
    public static final UUID AUTHENTICATION_SERVICE = UUID.fromString("edfec600-9910-0bac-5241-d8bda6932a2f");
    public static final UUID RING_SERVICE = UUID.fromString("edfec602-9910-0bac-5241-d8bda6932a2f");
    public static final UUID DEVICE_INFORMATION_SERVICE = uuid16(0x180A);
    public static final UUID SUOTA_SERVICE = uuid16(0xFEF5);
    public static final UUID IMMEDIATE_ALERT_SERVICE = uuid16(0x1802);

    public static final UUID OWNERSHIP_TOKEN = UUID.fromString("2e866800-53dc-25b3-0c4a-f0e10c8dee20");
    public static final UUID AUTHENTICATION_TOKEN = UUID.fromString("2d866800-53dc-25b3-0c4a-f0e10c8dee20");
    public static final UUID RECOVERY_TOKEN = UUID.fromString("2d866801-53dc-25b3-0c4a-f0e10c8dee20");
    public static final UUID RING_LEVEL = UUID.fromString("2f866800-53dc-25b3-0c4a-f0e10c8dee20");
    public static final UUID SYSTEM_ID = uuid16(0x2A23);
    public static final UUID FIRMWARE_REVISION = uuid16(0x2A26);
    public static final UUID ALERT_LEVEL = uuid16(0x2A06);
    public static final UUID SUOTA_MEM_DEV = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    public static final UUID SUOTA_GPIO_MAP = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    public static final UUID SUOTA_PATCH_LEN = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public static final UUID SUOTA_PATCH_DATA = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    public static final UUID SUOTA_SERV_STATUS = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");

    /** How long a ring lasts when nothing stops it. */
    private static final long RING_MILLIS = 12000;
    private static final List<SimulatedTag> inRange = new ArrayList<>();
    private static final Random random = new Random();
    private static Runnable airListener;
    private static Phone phone;

    private final String mac;
    private final byte[] cipher = randomBytes(16);
    private final byte[] systemId;
    private byte[] ownershipToken = randomBytes(16);
    private byte[] key;
    private String firmwareVersion = "1.0.3";
    private int rssi = -55;
    private boolean ringing;
    private long ringingSince;

    private Link link;
    private boolean authenticated;
    private boolean notifying;
    private byte[] challenge;
    private byte[] recoveryToken;

    private boolean imageStarted;
    private int patchLength;
    private final ByteArrayOutputStream block = new ByteArrayOutputStream();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private byte[] endedImage;
    private byte[] firmwareImage;
    private int gpioMap;
    private byte status;

    public SimulatedTag(String mac) {
        this.mac = mac.toUpperCase(Locale.US);
        byte[] macBytes = macBytes();
        systemId = new byte[] { macBytes[0], macBytes[1], macBytes[2], (byte) 0xFF, (byte) 0xFE, macBytes[3], macBytes[4], macBytes[5] };
    }

    /** A new unowned tag of the given model (1..9), with a random MAC. */
    public static SimulatedTag create(int modelId) {
        StringBuilder mac = new StringBuilder(String.format(Locale.US, "%02X", modelId * 10 + random.nextInt(10)));
        for (int i = 0; i < 5; i++) {
            mac.append(String.format(Locale.US, ":%02X", random.nextInt(100)));
        }
        return new SimulatedTag(mac.toString());
    }

    // The air: which tags are in range

    public static synchronized void putInRange(SimulatedTag... tags) {
        for (SimulatedTag tag : tags) {
            if (!inRange.contains(tag)) inRange.add(tag);
        }
        airChanged();
    }

    public static void takeAway(SimulatedTag... tags) {
        for (SimulatedTag tag : tags) {
            synchronized (SimulatedTag.class) {
                inRange.remove(tag);
            }
            tag.dropLink();
        }
        airChanged();
    }

    public static void takeAllAway() {
        takeAway(inRange().toArray(new SimulatedTag[0]));
    }

    public static synchronized List<SimulatedTag> inRange() {
        return new ArrayList<>(inRange);
    }

    public static synchronized SimulatedTag find(String mac) {
        for (SimulatedTag tag : inRange) {
            if (tag.mac.equalsIgnoreCase(mac)) return tag;
        }
        return null;
    }

    public static void setAirListener(Runnable listener) {
        airListener = listener;
    }

    public static void setPhone(Phone p) {
        phone = p;
    }

    private static void airChanged() {
        Runnable listener = airListener;
        if (listener != null) listener.run();
    }

    // What a test or a run sees and does

    public String getMacAddress() {
        return mac;
    }

    public boolean isOwned() {
        return key != null;
    }

    /** The key the owner gave the tag (its ownership token when it was taken), or null. */
    public byte[] getKey() {
        return key == null ? null : key.clone();
    }

    /** Makes the tag owned with that key, as if an owner had taken it earlier. */
    public void own(byte[] ownerKey) {
        key = ownerKey.clone();
        ownershipToken = ownerKey.clone();
    }

    public byte[] getCipher() {
        return cipher.clone();
    }

    public boolean isRinging() {
        return ringing && SystemClock.uptimeMillis() - ringingSince < RING_MILLIS;
    }

    public boolean isConnected() {
        return link != null;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String version) {
        firmwareVersion = version;
    }

    /** The image the tag rebooted into after an update, or null. */
    public byte[] getFirmwareImage() {
        return firmwareImage == null ? null : firmwareImage.clone();
    }

    /** A press of the tag's button: alert level 2 to the phone, over the connection. */
    public boolean pressButton() {
        Phone p = phone;
        return link != null && p != null && p.write(mac, IMMEDIATE_ALERT_SERVICE, ALERT_LEVEL, new byte[] { 2 });
    }

    // Advertising

    public boolean isAdvertising() {
        return link == null && inRange().contains(this);
    }

    public String getName() {
        return "daltetia";
    }

    public List<UUID> getAdvertisedServices() {
        return Collections.singletonList(isOwned() ? AUTHENTICATION_SERVICE : OWNERSHIP_SERVICE);
    }

    public byte[] getManufacturerData() {
        byte[] data = new byte[22];
        System.arraycopy(macBytes(), 0, data, 0, 6);
        System.arraycopy(cipher, 0, data, 6, 16);
        return data;
    }

    // The connection

    public synchronized boolean connect(Link newLink) {
        if (link != null || !inRange.contains(this)) return false;
        link = newLink;
        authenticated = false;
        notifying = false;
        return true;
    }

    public void disconnect(Link oldLink) {
        if (link == oldLink) {
            link = null;
            authenticated = false;
            notifying = false;
        }
    }

    private void dropLink() {
        Link old = link;
        disconnect(old);
        if (old != null) old.onDisconnected();
    }

    private List<UUID> characteristics(UUID service) {
        List<UUID> list = new ArrayList<>();
        if (service == null || service.equals(DEVICE_INFORMATION_SERVICE)) {
            list.add(SYSTEM_ID);
            list.add(FIRMWARE_REVISION);
        }
        if (!isOwned() && (service == null || service.equals(OWNERSHIP_SERVICE))) {
            list.add(OWNERSHIP_TOKEN);
        }
        if (isOwned() && (service == null || service.equals(AUTHENTICATION_SERVICE))) {
            list.add(AUTHENTICATION_TOKEN);
            list.add(RECOVERY_TOKEN);
        }
        if (authenticated && (service == null || service.equals(RING_SERVICE))) {
            list.add(RING_LEVEL);
        }
        if (authenticated && (service == null || service.equals(SUOTA_SERVICE))) {
            list.addAll(Arrays.asList(SUOTA_MEM_DEV, SUOTA_GPIO_MAP, SUOTA_PATCH_LEN, SUOTA_PATCH_DATA, SUOTA_SERV_STATUS));
        }
        return list;
    }

    /** The value read, or null for a GATT error. */
    public byte[] read(Link from, UUID characteristic) {
        if (from != link || !characteristics(null).contains(characteristic)) return null;
        if (characteristic.equals(SYSTEM_ID)) return systemId.clone();
        if (characteristic.equals(FIRMWARE_REVISION)) return firmwareVersion.getBytes(StandardCharsets.UTF_8);
        if (characteristic.equals(OWNERSHIP_TOKEN)) return ownershipToken.clone();
        if (characteristic.equals(AUTHENTICATION_TOKEN)) {
            challenge = randomBytes(16);
            return challenge.clone();
        }
        if (characteristic.equals(RECOVERY_TOKEN)) {
            recoveryToken = randomBytes(16);
            return recoveryToken.clone();
        }
        if (characteristic.equals(RING_LEVEL)) return new byte[] { (byte) (isRinging() ? 1 : 0) };
        if (characteristic.equals(SUOTA_SERV_STATUS)) return new byte[] { status };
        return null;
    }

    /** Whether the write was accepted; false is a GATT error. service may be null (any service). */
    public boolean write(Link from, UUID service, UUID characteristic, byte[] value) {
        if (from != link || value == null || !characteristics(service).contains(characteristic)) return false;
        if (characteristic.equals(OWNERSHIP_TOKEN)) {
            if (!Arrays.equals(value, ownershipToken)) return false;
            key = ownershipToken.clone();
            authenticated = true;
            return true;
        }
        if (characteristic.equals(AUTHENTICATION_TOKEN)) {
            boolean right = challenge != null && Arrays.equals(value, aes(key, challenge));
            challenge = null;
            authenticated = right;
            return right;
        }
        if (characteristic.equals(RECOVERY_TOKEN)) {
            boolean right = recoveryToken != null && Arrays.equals(value, aes(key, recoveryToken));
            recoveryToken = null;
            if (right) {
                key = null;
                ownershipToken = randomBytes(16);
                ringing = false;
            }
            return right;
        }
        if (characteristic.equals(RING_LEVEL)) {
            if (value.length < 1) return false;
            ringing = value[0] != 0;
            ringingSince = SystemClock.uptimeMillis();
            return true;
        }
        if (characteristic.equals(SUOTA_MEM_DEV)) return writeMemDev(value);
        if (characteristic.equals(SUOTA_GPIO_MAP)) {
            if (value.length != 4) return false;
            gpioMap = littleEndian(value);
            return true;
        }
        if (characteristic.equals(SUOTA_PATCH_LEN)) {
            if (!imageStarted || value.length != 2) return false;
            patchLength = littleEndian(value);
            block.reset();
            return true;
        }
        if (characteristic.equals(SUOTA_PATCH_DATA)) {
            if (!imageStarted || patchLength == 0) return false;
            block.write(value, 0, value.length);
            if (block.size() == patchLength) {
                byte[] done = block.toByteArray();
                received.write(done, 0, done.length);
                block.reset();
                notifyStatus((byte) 0x02);
            } else if (block.size() > patchLength) {
                imageStarted = false;
                notifyStatus((byte) 0x05);
            }
            return true;
        }
        return false;
    }

    private boolean writeMemDev(byte[] value) {
        if (value.length != 4) return false;
        int command = littleEndian(value) >>> 24;
        if (command == 0x13) {
            imageStarted = true;
            patchLength = 0;
            block.reset();
            received.reset();
            endedImage = null;
            notifyStatus((byte) 0x10);
            return true;
        }
        if (command == 0xFE) {
            if (!imageStarted || block.size() != 0) {
                notifyStatus((byte) 0x05);
            } else {
                endedImage = received.toByteArray();
                notifyStatus((byte) 0x02);
            }
            imageStarted = false;
            return true;
        }
        if (command == 0xFD) {
            if (endedImage != null) {
                firmwareImage = endedImage;
                endedImage = null;
                if (firmwareImage.length >= 28 && firmwareImage[0] == 0x70 && firmwareImage[1] == 0x51) {
                    firmwareVersion = new String(firmwareImage, 12, 16, StandardCharsets.US_ASCII).replace("\0", "");
                }
            }
            ringing = false;
            dropLink();
            return true;
        }
        return false;
    }

    public boolean enableNotify(Link from, UUID characteristic) {
        if (from != link || !characteristic.equals(SUOTA_SERV_STATUS) || !characteristics(null).contains(characteristic)) return false;
        notifying = true;
        return true;
    }

    private void notifyStatus(byte value) {
        status = value;
        if (link != null && notifying) link.onNotify(SUOTA_SERV_STATUS, new byte[] { value });
    }

    // Helpers

    private byte[] macBytes() {
        String[] parts = mac.split(":");
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    private static int littleEndian(byte[] value) {
        int v = 0;
        for (int i = value.length - 1; i >= 0; i--) {
            v = (v << 8) | (value[i] & 0xFF);
        }
        return v;
    }

    private static byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    /** AES-128/ECB/NoPadding, as the tag's firmware computes it. */
    public static byte[] aes(byte[] key, byte[] data) {
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return aes.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format(Locale.US, "0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    @Override public String toString() {
        return "SimulatedTag(" + mac + (isOwned() ? ", owned" : ", unowned") + ")";
    }
}
