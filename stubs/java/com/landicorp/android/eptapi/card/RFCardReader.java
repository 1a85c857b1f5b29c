/*
 * Stand-in for the Landi RF card reader (a device; its SDK is not served anywhere).
 * A run or test puts a card's UID in `card` (null: no card there), or sets `error` to a
 * non-zero code for a card that can't be read; a search takes it off the reader.
 */
package com.landicorp.android.eptapi.card;

import com.landicorp.android.eptapi.DeviceService;

public class RFCardReader {

    public interface OnSearchListener {
        void onCardPass(byte[] uid);

        void onFail(int error);
    }

    public static volatile byte[] card;
    public static volatile int error;

    private static final RFCardReader INSTANCE = new RFCardReader();
    private volatile boolean stopped;

    public static RFCardReader getInstance() {
        return INSTANCE;
    }

    /** Waits for a card; throws IllegalStateException when the device service session is not open or ends. */
    public void searchCard(OnSearchListener listener) {
        int session = DeviceService.session();
        stopped = false;
        while (!stopped) {
            byte[] uid = card;
            if (uid != null) {
                card = null;
                listener.onCardPass(uid);
                return;
            }
            int code = error;
            if (code != 0) {
                error = 0;
                listener.onFail(code);
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            if (DeviceService.session() != session) {
                throw new IllegalStateException("device service session ended");
            }
        }
    }

    public void stopSearch() {
        stopped = true;
    }
}
