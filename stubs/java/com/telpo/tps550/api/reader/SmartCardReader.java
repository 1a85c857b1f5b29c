/*
 * Stand-in for the Telpo IC card slot (a device; its SDK is not served anywhere).
 * A run or test puts the ATR of the card in the slot in `card` (null: no card there).
 */
package com.telpo.tps550.api.reader;

import android.content.Context;

import com.telpo.tps550.api.util.StringUtil;

public class SmartCardReader {

    public static volatile byte[] card;

    public SmartCardReader(Context context) {
    }

    public boolean open() {
        return true;
    }

    public boolean open(int slot) {
        return open();
    }

    public boolean iccPowerOn() {
        return card != null;
    }

    public boolean iccPowerOn(int slot) {
        return iccPowerOn();
    }

    public void iccPowerOff() {
    }

    public void iccPowerOff(int slot) {
    }

    public String getATRString() {
        byte[] atr = card;
        return atr == null ? "" : StringUtil.toHexString(atr);
    }

    public String getATRString(int slot) {
        return getATRString();
    }
}
