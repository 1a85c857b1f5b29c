/*
 * Stand-in for the QR scanner screen of lib_zxing (not served anywhere): this machine has no
 * camera, so a run or test puts the camera's frame in `frame`; it is decoded with zxing core.
 * Returns extras result_type 1 with result_string, or result_type 2 when nothing decodes.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

    public static volatile Bitmap frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            int[] pixels = new int[frame.getWidth() * frame.getHeight()];
            frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels);
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            result.putExtra("result_type", 1).putExtra("result_string", text);
        } catch (Exception e) {
            result.putExtra("result_type", 2).putExtra("result_string", "");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
