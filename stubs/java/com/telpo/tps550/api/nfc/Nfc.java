/*
 * Stand-in for the Telpo NFC reader (a device; its SDK is not served anywhere).
 * A run or test puts the activation data of the card on the reader in `card` (null: no card):
 * 0x41, card type (1 CPU, 2 M1), ATQA (2 bytes), SAK, UID length, UID.
 */
package com.telpo.tps550.api.nfc;

import android.content.Context;

import com.telpo.tps550.api.TelpoException;

public class Nfc {

    public static volatile byte[] card;

    public Nfc(Context context) {
    }

    public void open() throws TelpoException {
    }

    public byte[] activate(int timeout) throws TelpoException {
        return card;
    }
}
