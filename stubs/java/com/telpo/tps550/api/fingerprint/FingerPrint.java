/*
 * Stand-in for the Telpo fingerprint module's power switches (a device; its SDK is not served anywhere).
 * This machine has no module to power.
 */
package com.telpo.tps550.api.fingerprint;

public class FingerPrint {

    public static void fingerPrintPower(int power) {
    }

    public static void fingericPower(int power) {
    }
}
