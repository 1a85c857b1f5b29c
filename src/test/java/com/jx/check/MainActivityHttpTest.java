/*
 * Robolectric tests that start MainActivityHttp against a GateServer serving tickets.csv with
 * version 1.0, created on port 0 and addressed through port(). Each test starts the screen with
 * launch or configured, then drives the settings and check dialogs, the scanner and the card
 * readers. It waits with await, which alternates 20 ms sleeps with main-looper idles because
 * server replies arrive asynchronously. Card and scanner data sit in static fields. stopAll
 * therefore clears them, stops the server and destroys every started screen after each test.
 */
package com.jx.check;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jx.util.SpFile;
import com.landicorp.android.eptapi.card.RFCardReader;
import com.telpo.tps550.api.idcard.IdCard;
import com.telpo.tps550.api.idcard.IdentityMsg;
import com.telpo.tps550.api.nfc.Nfc;
import com.telpo.tps550.api.reader.SmartCardReader;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.GateServer;

/**
 * The jobs of MainActivityHttp, started as MyApplication starts it, against the ticket server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityHttpTest {

    /**
     * Every screen a test launches is collected, including second launches, so stopAll can destroy
     * them all.
     */
    private final List<ActivityController<MainActivityHttp>> started = new ArrayList<>();
    private GateServer server;

    @Before
    public void startServer() throws Exception {
        // newVersionIsOfferedOnlyWhenItDiffers expects this 1.0 server not to trigger an upgrade
        // offer.
        server = new GateServer(0, Paths.get("stubs/server/tickets.csv"), "1.0", "http://127.0.0.1/check.apk");
    }

    @After
    public void stopAll() {
        for (ActivityController<MainActivityHttp> controller : started) {
            controller.pause().stop().destroy();
        }
        server.stop();
        // Static reader data would otherwise carry into the next test.
        IdCard.card = null;
        Nfc.card = null;
        SmartCardReader.card = null;
        RFCardReader.card = null;
        CaptureActivity.frame = null;
    }

    @Test
    public void firstStartShowsTodayCountAndAsksForSettings() {
        MainActivityHttp main = launch();
        // A first start reads empty preferences, so the count shows 0 and the settings dialog
        // opens by itself.
        assertEquals("0", ((TextView) main.findViewById(R.id.tv_today_num)).getText().toString());
        assertTrue(ShadowToast.showedToast("你还未设置地址，请设置"));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_address));
    }

    @Test
    public void settingsAreKeptAndCheckedForFormat() {
        launch();
        settings("127.0.0.1:8001", "T01", true);
        MyApplication app = MyApplication.getAppContext();
        assertEquals("127.0.0.1", app.serviceIP);
        assertEquals(8001, app.servicePort);
        assertEquals("T01", app.device);
        assertEquals("http://127.0.0.1:8001/CHttpServer", SpFile.getString("url"));
        assertEquals("T01", SpFile.getString("ip"));

        // Blanking the fields and running onCreate again proves the values are reloaded from
        // ShareCookie.
        app.serviceIP = "";
        app.device = "";
        app.onCreate();
        // Once the stored settings are there, a new launch must open no dialog, which assertNull
        // checks after this reset.
        ShadowDialog.reset();
        MainActivityHttp main = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("127.0.0.1", app.serviceIP);

        main.findViewById(R.id.iv_setting).performClick();
        settings("127.0.0.1", "T01", false);
        // An address without a port is refused with a toast.
        assertTrue(ShadowToast.showedToast("检票地址格式不正确请重新设置"));
        main.findViewById(R.id.iv_setting).performClick();
        settings("127.0.0.1:8002", "", false);
        assertTrue(ShadowToast.showedToast("终端地址未配置"));
        assertEquals("http://127.0.0.1:8002", SpFile.getString("url"));
    }

    @Test
    public void qrTicketIsCheckedAndCounted() throws Exception {
        MainActivityHttp main = configured();
        // A blank 64 by 64 frame contains no QR code, so decoding fails with a toast.
        CaptureActivity.frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        scan(main);
        assertTrue(ShadowToast.showedToast("解析二维码失败"));

        CaptureActivity.frame = qr("T1001");
        scan(main);
        // T1001 allows 3 people in the server's data.
        AlertDialog check = awaitDialog("门票编码：T1001");
        assertTrue(text(check).contains("可入人数：3"));
        ((EditText) check.findViewById(R.id.et_count)).setText("4");
        // 4 exceeds the 3 allowed, so the toast appears and the dialog stays open.
        press(check, DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("入园人数应为1至3"));
        assertTrue(check.isShowing());
        ((EditText) check.findViewById(R.id.et_count)).setText("2");
        press(check, DialogInterface.BUTTON_POSITIVE);
        // Admitting 2 of 3 leaves 1 on the server, and the today count becomes 2.
        await(() -> server.left("T1001") == 1);
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_today_num)).getText().toString());
        // Confirming the result notice opens the scanner again, which requestCode 1212 identifies.
        press(awaitDialog("已检票2人"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1212, shadowOf(main).getNextStartedActivityForResult().requestCode);

        scan(main);
        check = awaitDialog("可入人数：1");
        // The server stops after the count dialog opens, so confirming fails with 检票地址错误. The
        // today count stays at 2 because a failed request adds nothing.
        server.stop();
        press(check, DialogInterface.BUTTON_POSITIVE);
        awaitDialog("检票地址错误");
        assertEquals(2, ShareCookie.getTodayNum());
    }

    @Test
    public void refusalsAreNoticed() throws Exception {
        MainActivityHttp main = launch();
        // Before any settings, iv_check gives only a toast and starts no screen.
        main.findViewById(R.id.iv_check).performClick();
        assertTrue(ShadowToast.showedToast("你还未设置地址，请设置"));
        assertNull(shadowOf(main).getNextStartedActivity());

        settings("127.0.0.1:" + server.port(), "T01", false);
        // Each code is paired with the refusal message the server returns for it.
        String[][] cases = {{"T9999", "无效票"}, {"T1002", "日期错"}, {"T1004", "已入园"}};
        for (String[] refusal : cases) {
            CaptureActivity.frame = qr(refusal[0]);
            scan(main);
            awaitDialog(refusal[1]);
        }
        // With the server down, even a valid ticket ends in 检票地址错误.
        server.stop();
        CaptureActivity.frame = qr("T1001");
        scan(main);
        awaitDialog("检票地址错误");
    }

    @Test
    public void landiA8TakesTypedTicketNumber() {
        // Under this manufacturer and model, iv_check asks for a typed number with request code 0
        // instead of opening the scanner with 1212.
        ShadowBuild.setManufacturer("LANDI");
        ShadowBuild.setModel("APOS A8");
        MainActivityHttp main = configured();
        main.findViewById(R.id.iv_check).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        ActivityController<TextActivity> text = Robolectric.buildActivity(TextActivity.class, request.intent).setup();
        ((EditText) text.get().findViewById(R.id.et_number)).setText("T1001");
        // OK finishes TextActivity with the number, and forward hands it to main.
        text.get().findViewById(R.id.btn_ok).performClick();
        forward(main, request.requestCode, text.get());
        awaitDialog("门票编码：T1001");
    }

    @Test
    public void idCardIsReadAndChecked() throws Exception {
        MainActivityHttp main = configured();
        Thread.sleep(2500);
        main.findViewById(R.id.iv_id).performClick();
        // No IdCard data yet, so reading fails with a toast.
        await(() -> ShadowToast.showedToast("身份证模块读取失败，请重试"));

        IdCard.card = new IdentityMsg("张三", "110101199001011234", "", new byte[1024]);
        main.findViewById(R.id.iv_id).performClick();
        await(() -> ShadowToast.showedToast("身份证读取成功"));
        // btn_id shows name and number joined by a colon, and that number finds ticket T1003.
        assertEquals("张三:110101199001011234", ((TextView) main.findViewById(R.id.btn_id)).getText().toString());
        assertTrue(text(awaitDialog("门票编码：T1003")).contains("身份号码：110101199001011234"));
    }

    @Test
    public void rfCardsAreReadOneAfterAnother() {
        configured();
        // 3569595041 is 0xD4C3B2A1, the four bytes in reverse order read as an unsigned number.
        RFCardReader.card = new byte[]{(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4};
        Dialog first = awaitDialog("门票编码：3569595041");
        // After a failed read the toast appears. A second card must then open a new dialog, not
        // the first one, which shows the search starts again.
        RFCardReader.error = 1;
        await(() -> ShadowToast.showedToast("读卡错误，请重试"));
        RFCardReader.card = new byte[]{(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4};
        await(() -> ShadowDialog.getLatestDialog() != first && text(ShadowDialog.getLatestDialog()).contains("3569595041"));
    }

    @Test
    public void icCardAtrIsShown() {
        MainActivityHttp main = launch();
        main.findViewById(R.id.btn_id).performClick();
        // With no card the ATR prints as "null"; with bytes it prints them as upper-case hex.
        assertEquals("ATR:null", ShadowToast.getTextOfLatestToast());
        SmartCardReader.card = new byte[]{0x3B, (byte) 0x8F, (byte) 0x80, 0x01};
        main.findViewById(R.id.btn_id).performClick();
        assertEquals("ATR:3B8F8001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nfcCardIsShownAtStart() {
        // Set before launch because the toast is expected at start.
        Nfc.card = new byte[]{0x41, 2, 0x04, 0x00, 0x08, 4, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4};
        launch();
        await(() -> ShadowToast.showedToast("数据：M1:0400:08:A1B2C3D4"));
    }

    @Test
    public void todayCountIsClearedOnlyWhenConfirmed() {
        ShareCookie.saveTodayNum(5);
        MainActivityHttp main = configured();
        main.findViewById(R.id.tv_today_clear).performClick();
        press(awaitDialog("是否清除今日入园人数？"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("5", ((TextView) main.findViewById(R.id.tv_today_num)).getText().toString());
        main.findViewById(R.id.tv_today_clear).performClick();
        press(awaitDialog("是否清除今日入园人数？"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", ((TextView) main.findViewById(R.id.tv_today_num)).getText().toString());
        assertEquals("0", ((TextView) launch().findViewById(R.id.tv_today_num)).getText().toString());
    }

    @Test
    public void newVersionIsOfferedOnlyWhenItDiffers() throws Exception {
        GateServer newer = new GateServer(0, Paths.get("stubs/server/tickets.csv"), "2.0", "http://127.0.0.1/check-2.0.apk");
        try {
            // Set before launch so that the version query made at start goes to the 2.0 server.
            SpFile.putString("url", "http://127.0.0.1:" + newer.port());
            MainActivityHttp main = launch();
            press(awaitDialog("发现新版本"), DialogInterface.BUTTON_POSITIVE);
            // Confirming the offer opens the 2.0 download link as an ACTION_VIEW intent.
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://127.0.0.1/check-2.0.apk", view.getDataString());
        } finally {
            newer.stop();
        }
        SpFile.putString("url", "http://127.0.0.1:" + server.port());
        // The reset discards the 2.0 offer, so a dialog found afterwards can only come from this
        // launch.
        ShadowDialog.reset();
        launch();
        // About one second of idling gives the version reply time to arrive.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
        // text() returns "" when no dialog is showing, so having no dialog at all also passes.
        assertFalse(text(ShadowDialog.getLatestDialog()).contains("发现新版本"));
    }

    private MainActivityHttp launch() {
        // setup() runs create, start and resume; the idle then runs work posted during them.
        ActivityController<MainActivityHttp> controller = Robolectric.buildActivity(MainActivityHttp.class).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** First start, with the settings dialog filled in for this test's server. */
    private MainActivityHttp configured() {
        MainActivityHttp main = launch();
        settings("127.0.0.1:" + server.port(), "T01", false);
        return main;
    }

    private void settings(String address, String device, boolean check) {
        // Assumes the settings dialog is the latest one shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_address)).setText(address);
        ((EditText) dialog.findViewById(R.id.et_device)).setText(device);
        ((CheckBox) dialog.findViewById(R.id.cb_check)).setChecked(check);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void press(AlertDialog dialog, int button) {
        // Idling after the click runs whatever the click posted to the main thread.
        dialog.getButton(button).performClick();
        idle();
    }

    /** iv_check, then the scanner on its frame, its result handed back. */
    private void scan(MainActivityHttp main) {
        main.findViewById(R.id.iv_check).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1212, request.requestCode);
        // Only create() is run. The assertion in forward expects the scanner to be finishing by
        // then, with its result set.
        forward(main, request.requestCode, Robolectric.buildActivity(CaptureActivity.class, request.intent).create().get());
    }

    private void forward(MainActivityHttp main, int requestCode, Activity finished) {
        // Fails if the screen has not finished, because a running screen has no result to hand
        // back.
        assertTrue(finished.isFinishing());
        // Robolectric's receiveResult hands the finished screen's code and data to main, as
        // Launch.follow also does.
        shadowOf(main).receiveResult(new Intent(finished, finished.getClass()), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Set modules become opaque black and every other pixel opaque white.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return bitmap;
    }

    private static AlertDialog awaitDialog(String content) {
        // Waits for the text and then returns the latest dialog, which may be a different dialog
        // from the one matched if another opens in between.
        await(() -> text(ShadowDialog.getLatestDialog()).contains(content));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message of a notice, or the ticket text of a check dialog. */
    private static String text(Dialog dialog) {
        // A missing or hidden dialog yields "", so await keeps polling.
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView ticket = dialog.findViewById(R.id.tv_text);
        TextView message = dialog.findViewById(android.R.id.message);
        // A check dialog has tv_text; a notice uses the platform message view.
        return ticket != null ? ticket.getText().toString() : message != null ? message.getText().toString() : "";
    }

    private static void await(BooleanSupplier condition) {
        // At most 500 rounds of 20 ms, about ten seconds, after which the final assertion fails if
        // the condition is still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
