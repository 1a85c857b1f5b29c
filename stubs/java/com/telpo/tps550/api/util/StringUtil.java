/*
 * Stand-in for the Telpo SDK's string helpers and device models (the SDK is not served anywhere).
 */
package com.telpo.tps550.api.util;

public class StringUtil {

    public enum DeviceModelEnum {
        TPS350, TPS360IC, TPS450C, TPS520A, TPS616, TPS900, TPS900MB
    }

    public static String toHexString(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
