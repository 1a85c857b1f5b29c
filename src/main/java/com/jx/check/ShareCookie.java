/*
 * Static accessors for the "ShareCookie" preferences file. String settings (ip, port, device,
 * voice, config134) read as "" when unset. The today count is an int that reads as 0. Every call
 * fetches the file through MyApplication.getAppContext(), so none of them can run before
 * MyApplication.onCreate has set that instance.
 */
package com.jx.check;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 检票设置与今日入园人数
 */
public class ShareCookie {

    private static SharedPreferences sp() {
        return MyApplication.getAppContext().getSharedPreferences("ShareCookie", Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return sp().getString(key, "");
    }

    private static void save(String key, String value) {
        // apply() writes to disk in the background, but reads in this process see the new value
        // immediately.
        sp().edit().putString(key, value).apply();
    }

    public static String getConfig134() {
        return get("config134");
    }

    public static String getIp() {
        return get("ip");
    }

    public static void saveIp(String ip) {
        save("ip", ip);
    }

    public static String getPort() {
        return get("port");
    }

    public static void savePort(String port) {
        save("port", port);
    }

    public static String getDevice() {
        return get("device");
    }

    public static void saveDevice(String device) {
        save("device", device);
    }

    public static String getVoice() {
        return get("voice");
    }

    public static void saveVoice(String voice) {
        save("voice", voice);
    }

    /**
     * Stored as an int under its own key, separate from the string settings, and starts at 0.
     */
    public static int getTodayNum() {
        return sp().getInt("todayNum", 0);
    }

    public static void saveTodayNum(int num) {
        sp().edit().putInt("todayNum", num).apply();
    }
}
