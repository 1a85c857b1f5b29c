/*
 * Static get and put for strings and booleans in the "SpFile" preferences file, defaulting to ""
 * and false. This file is separate from ShareCookie's, so the same key holds independent values in
 * each. Every call needs MyApplication to have started.
 */
package com.jx.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jx.check.MyApplication;

/**
 * ip：终端地址，url：检票地址，check：CHttpServer
 */
public class SpFile {

    private static SharedPreferences sp() {
        return MyApplication.getAppContext().getSharedPreferences("SpFile", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }
}
