/*
 * Stand-in for the Telpo ID card reader (a device; its SDK is not served anywhere).
 * A run or test puts the card on the reader in `card` (null: no card there).
 */
package com.telpo.tps550.api.idcard;

import android.content.Context;
import android.graphics.Bitmap;

import com.telpo.tps550.api.TelpoException;

public class IdCard {

    public static volatile IdentityMsg card;

    public IdCard() {
    }

    public IdCard(Context context) {
    }

    public static int open(int type, Context context) {
        return 0;
    }

    public static void open(int baudrate, String port) throws TelpoException {
    }

    public static void close() {
    }

    public static int usb_idcard_find() {
        return card == null ? -1 : 0;
    }

    public int serial_idcard_find(String port, int baudrate) {
        return usb_idcard_find();
    }

    public IdentityMsg checkIdCardOverseas(int timeout) throws TelpoException {
        IdentityMsg info = card;
        if (info == null) {
            throw new TelpoException("no card");
        }
        return info;
    }

    public byte[] getIdCardImageOverseas(IdentityMsg info) {
        return info.photo;
    }

    /** The photo's pixels are not decoded here: a blank photo of the card's size. */
    public Bitmap decodeIdCardImageOverseas(byte[] image) {
        return Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888);
    }
}
