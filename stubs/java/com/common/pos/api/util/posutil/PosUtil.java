/*
 * Stand-in for the Telpo POS power switches (a device; its SDK is not served anywhere).
 * This machine has no modules to power: each switch answers success.
 */
package com.common.pos.api.util.posutil;

public class PosUtil {

    public static int setIdCardPower(int power) {
        return 0;
    }

    public static int setFingerPrintPower(int power) {
        return 0;
    }
}
