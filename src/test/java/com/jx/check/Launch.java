/*
 * Drives the app from the "steps" system property. launch splits each step into a verb and up to
 * two arguments. It starts MainActivityHttp at the first step that is not a card, then applies the
 * step. After each step it lets the main looper run, follows any screen the app started, and
 * prints new toasts, the screen and any open dialog. current is the screen that taps and typing
 * reach. main receives results and supplies the printed counters. toasts remembers how many toasts
 * were already printed, so each one is printed once.
 */
package com.jx.check;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.landicorp.android.eptapi.card.RFCardReader;
import com.telpo.tps550.api.idcard.IdCard;
import com.telpo.tps550.api.idcard.IdentityMsg;
import com.telpo.tps550.api.nfc.Nfc;
import com.telpo.tps550.api.reader.SmartCardReader;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts MyApplication and MainActivityHttp in their host (Robolectric) and prints the screen.
 * Not a test: `mvn -q test -Dtest=Launch -Dsteps="step; step; ..."`, each step one of
 * tap ID | type ID TEXT | check ID | press ok|cancel | wait SECONDS | show | restart (the screen) |
 * card id NAME:NUMBER | card rf UID | card ic ATR | card nfc DATA | card qr TEXT (hex but id and qr; no VALUE: none).
 * The app starts before the first step that is not a card. A screen that the app starts (scanner,
 * number entry) runs, and its result goes back to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Kept so that restart can pause, stop and destroy the old screen before building a new one.
     */
    private ActivityController<MainActivityHttp> started;
    private MainActivityHttp main;
    private Activity current;
    private int toasts;

    @Test
    public void launch() throws Exception {
        for (String step : System.getProperty("steps", "").split(";")) {
            // Two spaces of padding make split always yield three words. "show" gives ["show", "",
            // ""], and "card rf" gives a blank third word, meaning no card. Limit 3 keeps any
            // spaces inside the text of a type step.
            String[] word = (step.trim() + "  ").split(" ", 3);
            if (step.isBlank()) {
                continue;
            }
            // Card steps before the first other step only set reader data, so that data is already
            // in place when the app starts.
            if (main == null && !word[0].equals("card")) {
                start();
            }
            System.out.println("> " + step.trim());
            switch (word[0]) {
                case "tap":
                    view(word[1]).performClick();
                    break;
                // word[2] is trimmed to drop the padding added above.
                case "type":
                    ((TextView) view(word[1])).setText(word[2].trim());
                    break;
                case "check":
                    ((CheckBox) view(word[1])).toggle();
                    break;
                // Acts on the latest dialog even if it is no longer showing. Any word other than
                // ok presses the negative button.
                case "press":
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(word[1].equals("ok") ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
                    break;
                case "wait":
                    idle(Double.parseDouble(word[1]));
                    break;
                case "restart":
                    // Static card data is not reset, so cards given earlier are still there for
                    // the new screen.
                    started.pause().stop().destroy();
                    start();
                    break;
                case "card":
                    card(word[1], word[2].trim());
                    break;
                // Unknown verbs, and show, change nothing but still lead to the state being
                // printed below.
                default:
            }
            // Until the app has started there is nothing to wait for, follow or print.
            if (main != null) {
                idle(0.5);
                follow();
                show();
            }
        }
        // With no steps, or only card steps, the app is still started once and its first screen
        // printed.
        if (main == null) {
            start();
        }
    }

    private void start() throws InterruptedException {
        // Defaults to the host's Build values. Passing -Dmanufacturer and -Dmodel changes which
        // device the app sees before it is created.
        ShadowBuild.setManufacturer(System.getProperty("manufacturer", Build.MANUFACTURER));
        ShadowBuild.setModel(System.getProperty("model", Build.MODEL));
        started = Robolectric.buildActivity(MainActivityHttp.class).setup();
        main = started.get();
        current = main;
        // A full second of looper time lets startup work posted back to the main thread finish
        // before the first print.
        idle(1);
        show();
    }

    private void card(String kind, String value) throws Exception {
        // Two hex characters per byte, so "A1B2C3D4" gives 4 bytes and an odd trailing character
        // is dropped. An empty value gives null, meaning no card.
        byte[] data = value.isEmpty() ? null : new byte[value.length() / 2];
        // id and qr keep their text; for them the array stays zero-filled and unused.
        for (int i = 0; data != null && i < data.length && !kind.equals("id") && !kind.equals("qr"); i++) {
            data[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
        }
        switch (kind) {
            case "id":
                // The value is split at the colon into name and number. A value without a colon
                // makes split(":")[1] throw ArrayIndexOutOfBoundsException.
                IdCard.card = value.isEmpty() ? null : new IdentityMsg(value.split(":")[0], value.split(":")[1], "", new byte[1024]);
                break;
            case "rf":
                RFCardReader.card = data;
                break;
            case "ic":
                SmartCardReader.card = data;
                break;
            case "nfc":
                Nfc.card = data;
                break;
            case "qr":
                // The text is drawn as a 200 by 200 QR bitmap by MainActivityHttpTest.qr.
                CaptureActivity.frame = value.isEmpty() ? null : MainActivityHttpTest.qr(value);
                break;
            default:
        }
    }

    /** Runs the screen the app started, and hands a finished screen's result back to the app. */
    private void follow() throws Exception {
        // A screen that has finished has its result code and data handed to main through
        // Robolectric's receiveResult. Focus then returns to main.
        if (current != main && current.isFinishing()) {
            shadowOf(main).receiveResult(new Intent(current, current.getClass()), shadowOf(current).getResultCode(), shadowOf(current).getResultIntent());
            current = main;
            idle(0.5);
        }
        // Taking the request also removes it, so each started screen is built only once.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        if (next == null) {
            return;
        }
        System.out.println("started: " + next.intent);
        // Intents without a component, such as an ACTION_VIEW link, are only printed.
        if (next.intent.getComponent() != null) {
            // Recursion lets a screen that finishes during setup hand its result back at once. It
            // also picks up any further screen that main starts in response.
            current = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent).setup().get();
            follow();
        }
    }

    private View view(String id) {
        int resId = main.getResources().getIdentifier(id, "id", main.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // While main is current and a dialog is showing, ids are looked up in that dialog first
        // and then on the screen. When another screen is current, only that screen is searched.
        // Ids are always resolved in main's package.
        View view = dialog != null && dialog.isShowing() && current == main ? dialog.findViewById(resId) : null;
        return view != null ? view : current.findViewById(resId);
    }

    private void show() {
        // Only the toasts shown since the last print are taken, from the previous count up to the
        // current total.
        for (Toast toast : shadowOf(main.getApplication()).getShownToasts().subList(toasts, ShadowToast.shownToastCount())) {
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        toasts = ShadowToast.shownToastCount();
        // The today count and btn_id are always read from main, even when another screen is
        // current.
        System.out.println("screen: " + current.getClass().getSimpleName() + "; 今日入园人数 " + ((TextView) main.findViewById(R.id.tv_today_num)).getText()
                + "; btn_id " + ((TextView) main.findViewById(R.id.btn_id)).getText());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.print("dialog:");
            print(dialog.getWindow().getDecorView());
            System.out.println();
        }
    }

    private static void print(View view) {
        // Recurses through ViewGroups. A leaf TextView is printed only if it is shown and has text
        // or an id. A checkbox gets a ✓ or ✗ after it. Example output: " [tv_text=门票编码：T1001]
        // [确定]".
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown() && (((TextView) view).length() > 0 || view.getId() != View.NO_ID)) {
            // getId() > 0 skips NO_ID (-1). Buttons print their label without an id name.
            String id = view.getId() > 0 && !(view instanceof Button) ? view.getResources().getResourceEntryName(view.getId()) + "=" : "";
            System.out.print(" [" + id + ((TextView) view).getText() + (view instanceof CheckBox ? (((CheckBox) view).isChecked() ? " ✓" : " ✗") : "") + "]");
        }
    }

    private static void idle(double seconds) throws InterruptedException {
        // Polls the main looper every 20 ms of real time, so replies that other threads post to it
        // get run. The final idle covers a zero wait.
        for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idle();
    }
}
