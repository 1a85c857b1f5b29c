/*
 * Stand-in for the Landi terminal's device service (not served anywhere): login opens a session
 * that the RF card reader stand-in works under, logout closes it.
 */
package com.landicorp.android.eptapi;

import android.content.Context;

public class DeviceService {

    private static boolean loggedIn;
    private static int session;

    public static synchronized void login(Context context) {
        loggedIn = true;
        session++;
    }

    public static synchronized void logout() {
        loggedIn = false;
        session++;
    }

    /** The open session, which ends at the next login or logout. */
    public static synchronized int session() {
        if (!loggedIn) {
            throw new IllegalStateException("device service not logged in");
        }
        return session;
    }
}
