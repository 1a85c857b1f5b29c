/*
 * Stand-in for the Landi scan head decoder (a device; its SDK is not served anywhere).
 * This machine has no scan head, so Create reports failure.
 */
package com.landicorp.android.scan.scanDecoder;

import android.content.Context;

import java.util.Map;

public class ScanDecoder {

    public interface ResultCallback {
        void onResult(String result);

        void onCancel();

        void onTimeout();
    }

    public int Create(int padID, ResultCallback callback) {
        return -1;
    }

    public int startScanDecode(Context context, Map<String, String> params) {
        return -1;
    }

    public void Destroy() {
    }
}
