/*
 * Static helpers for BLE devices: AES encryption of an authentication token, conversions between
 * bytes, hex strings, colon-separated MAC strings and a decimal long form of a MAC, and checks of
 * a device's advertised services. The MAC-as-long helpers feed one another: macToLong builds the
 * number that firstDigit reads.
 */
package com.daltetia.sdk.ble;

import com.idevicesinc.sweetblue.BleDevice;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BleUtils {

    protected final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * ECB with no padding encrypts each 16-byte block on its own. The token length must be a
     * multiple of 16 and the key 16, 24 or 32 bytes, or the cipher throws.
     */
    public static byte[] aesEncrypt(byte[] key, byte[] authToken) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(authToken);
    }

    /**
     * Gives two uppercase hex digits per byte, high nibble first, so {0x0A, 0xFF} becomes "0AFF";
     * an empty array gives an empty string.
     */
    public static String toHexString(byte[] bytes) {
        char[] hex = new char[2 * bytes.length];
        int index = 0;

        for (byte b : bytes) {
            int v = b & 0xFF;
            hex[index++] = HEX_DIGITS[v >>> 4];
            hex[index++] = HEX_DIGITS[v & 0xF];
        }
        return new String(hex);
    }

    /**
     * Takes bytes 6 to 21 of the data, which are hex characters 12 to 44, and returns them as 16
     * colon-separated pairs; fewer than 22 bytes gives null.
     */
    public static String manufacturerDataToMac(byte[] manufacturerData) {
        if (manufacturerData == null || manufacturerData.length < 22) return null;
        String mac = toHexString(manufacturerData).substring(12, 44);
        return addColons(mac);
    }



    public static String getManufacturerMac(BleDevice bleDevice) {
        byte[] data = bleDevice.getManufacturerData();
        if (data == null || data.length == 0) return null;

        return manufacturerDataToMac(data);
    }

    /**
     * Joins each octet's decimal value, zero-padded to two digits when below 10: "0A:1B:05" gives
     * 10, 27 and 05, so "102705", parsed as 102705.
     */
    public static Long macToLong(String mac){
        String[] mac_parts = mac.split(":");

        String mac_clean = "";
        for (int i=0; i<mac_parts.length; i++){
            int mac_int = BleUtils.hexToInt(mac_parts[i]);
            if (mac_int<10){
                mac_clean = mac_clean + "0" + mac_int;
            } else {
                mac_clean = mac_clean + mac_int;
            }
        }

        return Long.parseLong(mac_clean);
    }

    public static Long getMacAsLong(BleDevice bleDevice){
        return BleUtils.macToLong(bleDevice.getMacAddress());
    }

    public static int getDeviceFirstDigit(BleDevice bleDevice){
        Long longMac = BleUtils.getMacAsLong(bleDevice);
        return BleUtils.firstDigit(longMac);
    }

    public static int firstDigit(Long longMac) {
        String str = ""+longMac;
        String firstLetter = "" + str.charAt(0);
        return Integer.parseInt(firstLetter);
    }

    /**
     * Reads the decimal string two digits at a time and writes each pair as two hex digits:
     * 102705000000 splits into 10, 27, 05, 00, 00, 00 and gives 0A:1B:05:00:00:00. Fewer than 12
     * digits gives an empty string.
     */
    public static String longToMac(Long longMac){
        String str = "";
        String strMac = longMac.toString();
        if (strMac.length()<12){
            return "";
        } else {
            for (int i=0;i<12;i=i+2){
                str = str + toPaddedHex(Integer.parseInt(strMac.substring(i,i+2)), 2);
            }
            return BleUtils.addColons(str);
        }
    }

    /**
     * Colons are stripped first, so "01:90" gives {0x01, 0x90}; a single remaining character gives
     * one zero byte.
     */
    public static byte[] hexToBytes(String hexString) {
        hexString = hexString.replace(":","");

        if (hexString == null || hexString.length() == 1){
            return new byte[1];
        } else {
            int len = hexString.length();
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                        + Character.digit(hexString.charAt(i + 1), 16));
            }
            return data;
        }
    }



    /**
     * desiredBytes counts hex digits here, clamped to 2..8 and filled from the lowest nibble up,
     * so higher digits are dropped: toPaddedHex(400, 4) is "0190" and toPaddedHex(0x12345, 4) is
     * "2345".
     */
    public static String toPaddedHex(int n, int desiredBytes) {
        if (desiredBytes < 2) desiredBytes = 2;
        if (desiredBytes > 8) desiredBytes = 8;

        StringBuilder stringbuilder = new StringBuilder(desiredBytes);
        stringbuilder.setLength(desiredBytes);
        for (int j = desiredBytes - 1; j >= 0; j--) {
            int k = n & 0xF;
            stringbuilder.setCharAt(j, HEX_DIGITS[k]);
            n >>= 4;
        }
        return stringbuilder.toString();
    }

    /**
     * Accumulates base 16 digit by digit after uppercasing, so "1b" gives 1 * 16 + 11 = 27.
     */
    public static int hexToInt(String hex){
        String digits = "0123456789ABCDEF";
        hex = hex.toUpperCase();
        int val = 0;
        for (int i = 0; i < hex.length(); i++)
        {
            char c = hex.charAt(i);
            int d = digits.indexOf(c);
            val = 16*val + d;
        }
        return val;
    }

    /**
     * Inserts a colon after every two characters except the last pair: "0A1B05" becomes
     * "0A:1B:05".
     */
    public static String addColons(String mac) {
        String fin = "";
        for (int i = 0; i < mac.length(); i = i + 2) {
            if (i+2<mac.length()) fin = fin + mac.substring(i, i + 2) + ":";
            if (i+2==mac.length()) fin = fin + mac.substring(i, i + 2);
        }
        return fin;
    }

    public static boolean hasOwnershipService(BleDevice device){
        List<UUID> services = Arrays.asList(device.getAdvertisedServices());
        return services.contains(ServiceId.OWNERSHIP.getUUID());
    }

    public static boolean hasAuthenticationService(BleDevice device) {
        List<UUID> services = Arrays.asList(device.getAdvertisedServices());
        return services.contains(ServiceId.AUTHENTICATION.getUUID());
    }
}
