/*
 * Runs a ticket-gate check screen: it reads a code from a QR scan, an ID card or a polled RF/IC
 * card and sends it to a check-ticket web service through check_ticket(). A successful answer is
 * rebuilt into a comma-separated "OPEN,..." record and passed as message 2 to MyHandler. MyHandler
 * shows a dialog for choosing how many people enter, and update() then posts that count to the
 * in-park service and adds it to today's stored total. Failure texts become message codes 4 to 11,
 * each shown by notice(), which can reopen the scanner. The fields qrCode, CheckType,
 * check_bingfa, isUptate and type are shared between the click listeners, the hardware threads and
 * the asynchronous callbacks. Reader power and connections are opened in onCreate and onResume and
 * closed in onStop and onDestroy.
 */
package com.jx.check;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import card.RFCardReaderSample;

import com.common.pos.api.util.posutil.PosUtil;
import com.jx.http.WebServiceImpl;
import com.jx.util.SpFile;
import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.scan.scanDecoder.ScanDecoder;
import com.telpo.tps550.api.TelpoException;
import com.telpo.tps550.api.fingerprint.FingerPrint;
import com.telpo.tps550.api.idcard.CountryMap;
import com.telpo.tps550.api.idcard.IdCard;
import com.telpo.tps550.api.idcard.IdentityMsg;
import com.telpo.tps550.api.nfc.Nfc;
import com.telpo.tps550.api.reader.SmartCardReader;
import com.telpo.tps550.api.util.ShellUtils;
import com.telpo.tps550.api.util.StringUtil;
import com.telpo.tps550.api.util.SystemUtil;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import common.CommUtil;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class MainActivityHttp extends Activity implements ScanDecoder.ResultCallback {


    static {
        // Runs once when the class loads, before any instance exists, so the application object
        // returned by MyApplication.getAppContext() must already be set up by then.
        tcpClient = MyApplication.getAppContext().tcpClient;
    }


    /**
     * Set to "ID" or "TICKET" by the two check buttons just before a read starts.
     */
    private String CHECK_TYPE = "";//检票分类
    private String qrCode = "";//条码
    private String serviceIP = "";//服务器地址
    private Integer servicePort;
    private ImageView ivCheck;//扫描二维码
    private ImageView ivID;//身份证检票
    private ImageView ivSetting;
    public static Context context;
    private static TcpClient tcpClient;
    private TextView tvTodayNum;//今日入园人数
    private TextView tvTodayClear;//今日入园人数清零
    ExecutorService exec = Executors.newCachedThreadPool();
    private final MyHandler myHandler = new MyHandler(this);
    private Constants.DeviceInfo deviceInfo = new Constants.DeviceInfo();
    private MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
    private String config134 = "";
    /**
     * Used as a re-entry guard. Each click handler goes on only while the value is 0 or less, and
     * raises it first. Every early-exit path, the scanner launch, the settings callbacks and
     * GetIDInfoTask.onPreExecute put it back to 0.
     */
    private int check_bingfa = 0; // 并发标记，防止重复点击


    public static final int PLAT_MUSIC = 1;
    public static final int PAUSE_MUSIC = 2;
    public static final int STOP_MUSIC = 3;


    CountryMap countryMap = CountryMap.getInstance();
    private int power = 1;
    private int isOpen = -1;
    private String deviceSN = null;
    private String deviceVersion = null;
    Thread thread;
    Button getData;//身份证读取数据
    IdentityMsg info;
    Bitmap bitmap;
    byte[] fringerprint;
    String fringerprintData;
    byte[] image;

    /**
     * telpo usb端口
     */
    UsbManager mUsbManager;
    /**
     * Stays -1 until firstInitIDCard's thread has opened the ID reader. GetIDInfoTask returns at
     * once while the value is still -1.
     */
    private int type = -1;//连接方式判断 1:usb、0:串口

    /**
     * nfc 卡
     */
    Nfc nfc = new Nfc(this);
    /**
     * Message codes for the NFC handler below. Only SHOW_NFC_DATA has a case there, so a timeout
     * message is dropped.
     */
    private final int SHOW_NFC_DATA = 2;//NFC读卡成功
    private final int CHECK_NFC_TIMEOUT = 1;//超时
    /**
     * Compared against byte 1 of the activation data to name the card type.
     */
    private final byte B_CPU = 3;
    private final byte A_CPU = 1;
    private final byte A_M1 = 2;
    Thread readThread;
    /**
     * Decodes one NFC activation result on the main thread. For byte 0 == 0x42, byte 16 holds the
     * ATQB length, the ATQB starts at 17 and the 4-byte PUPI is at 29. For byte 0 == 0x41, the
     * ATQA is bytes 2 and 3, the SAK is byte 4, byte 5 is the UID length and the UID starts at 6.
     * For example, a length of 4 copies bytes 6 to 9.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_NFC_DATA:
                    byte[] uid_data = (byte[]) msg.obj;
                    if (uid_data[0] == 0x42) {//B_CPU

                        // The length is read from the data itself. A byte with its high bit set is
                        // negative in Java and would make this allocation throw.
                        byte atqb[] = new byte[uid_data[16]];
                        byte pupi[] = new byte[4];
                        System.arraycopy(uid_data, 17, atqb, 0, uid_data[16]);
                        System.arraycopy(uid_data, 29, pupi, 0, 4);
                        String cardType = "";
                        if (uid_data[1] == B_CPU)
                            cardType = "CPU";
                        else
                            cardType = "unknow";

                        Toast.makeText(MainActivityHttp.this, "数据：" + cardType + ":"
                                        + StringUtil.toHexString(atqb) + ":"
                                        + StringUtil.toHexString(pupi)
                                , Toast.LENGTH_LONG).show();

                    } else if (uid_data[0] == 0x41) {  //A_CPU  A_M1

                        byte atqa[] = new byte[2];
                        byte sak[] = new byte[1];
                        byte uid[] = new byte[uid_data[5]];

                        System.arraycopy(uid_data, 2, atqa, 0, 2);
                        System.arraycopy(uid_data, 4, sak, 0, 1);
                        System.arraycopy(uid_data, 6, uid, 0, uid_data[5]);

                        String cardType = "";
                        if (uid_data[1] == A_CPU)
                            cardType = "CPU";
                        else if (uid_data[1] == A_M1)
                            cardType = "M1";
                        else
                            cardType = "unknow";

                        Toast.makeText(MainActivityHttp.this, "数据：" + cardType + ":"
                                        + StringUtil.toHexString(atqa) + ":"
                                        + StringUtil.toHexString(sak) + ":"
                                        + StringUtil.toHexString(uid)
                                , Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * 指纹读取
     */
    private byte[] fringerprint_one;
    private byte[] fringerprint_two;

    private ScanDecoder mScanDecoder;


    private SmartCardReader reader;

    private RFCardReaderSample rfCardSample;
    /**
     * A message with what 1 starts a new ID-card read. Readloop posts what 0 after every pass, and
     * that case only starts a thread whose body is empty.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).start();
                    break;

                case 1:
                    new GetIDInfoTask().execute();
                    break;
            }
        }
    };
    /**
     * Set to true while a gate record is being saved. While it is true, both check buttons refuse
     * with a wait toast. It is cleared by the broadcast that reports a successful save, or after
     * the wait in the request-1001 result path.
     */
    boolean isUptate = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of these steps matters. initView and setData attach listeners and ask for
        // settings if none exist. initCrad must create rfCardSample before threadStart, because
        // the polling thread skips the search while that field is null. firstInitIDCard is started
        // here and again by onResume, so on first launch it runs twice.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // These two fields are not read anywhere else in this class. Requests take their address
        // from the settings saved through SettingDialog.
        serviceIP = "172.16.12.49";//服务器地址
        servicePort = 8001;
        config134 = ShareCookie.getConfig134();
        SpFile.putString("appID", "YOUR_WECHAT_APP_ID");
        // A failed login is only logged. threadStart and onRestart try to log in again.
        try {
            DeviceService.login(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
        setData();
        getData = findViewById(R.id.btn_id);
        getData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String atr = "";
                    if (SystemUtil.getDeviceType() == StringUtil.DeviceModelEnum.TPS360IC.ordinal()) {
                        atr = reader.getATRString(1);
                    } else {
                        atr = reader.getATRString();
                    }
                    // If the reader returns null, trim() throws here. The catch below then shows
                    // the exception message as a toast.
                    String str = "ATR:" + (TextUtils.isEmpty(atr.trim()) ? "null" : atr);
                    Toast.makeText(MainActivityHttp.this, str, Toast.LENGTH_SHORT).show();//弹出提示
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivityHttp.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        initCard2();
        initNFC();
        initCrad();
        threadStart();
        firstInitIDCard();
        updateVesion();
        if (MyApplication.getAppContext().serviceIP.equals("") || MyApplication.getAppContext().device.equals("")) {
            Toast.makeText(this, "你还未设置地址，请设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开IC卡读卡器
     */
    private class openTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * On one model, powers the IC module and waits 3 seconds before opening. Two models open
         * slot 1 and all others use the default open(). The boolean result only chooses the toast
         * text.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            if (SystemUtil.getDeviceType() == StringUtil.DeviceModelEnum.TPS450C.ordinal()) {
                FingerPrint.fingericPower(1);
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return SystemUtil.getDeviceType() == StringUtil.DeviceModelEnum.TPS450C.ordinal() || SystemUtil.getDeviceType() == StringUtil.DeviceModelEnum.TPS360IC.ordinal() ? reader.open(1) : reader.open();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Toast.makeText(MainActivityHttp.this, "Open reader succeess", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainActivityHttp.this, "Open reader failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 初始化IC卡读卡器并重新上电
     */
    private void initCard2() {
        // execute() only queues the open on a background thread. The power-off and power-on below
        // run at once on the UI thread and do not wait for that open to finish.
        reader = new SmartCardReader(this);
        new openTask().execute();
        if (SystemUtil.getDeviceType() == StringUtil.DeviceModelEnum.TPS360IC.ordinal()) {
            reader.iccPowerOff(1);
        } else {
            reader.iccPowerOff();
        }
        if (SystemUtil.getDeviceType() == StringUtil.DeviceModelEnum.TPS360IC.ordinal()) {
            if (reader.iccPowerOn(1)) {
                Toast.makeText(this, "ICC power on success", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "ICC power on failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (reader.iccPowerOn()) {
                Toast.makeText(this, "ICC power on success", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "ICC power on failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 检测版本升级
     */
    private void updateVesion() {
        // Any difference between the server's "VersionCode" string and the local version name
        // opens UpdateDialog with "DownPath", whether the server's version is newer or older. A
        // malformed response is only logged.
        WebServiceImpl webService = new WebServiceImpl();
        webService.update(PackageUtils.getVersionName(this), new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("result", result);
                    JSONObject json = new JSONObject(result);
                    String version = PackageUtils.getVersionName(MainActivityHttp.this);
                    if (!json.getString("VersionCode").equals(version)) {
                        new UpdateDialog(json.getString("DownPath"), MainActivityHttp.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initNFC() {
        // Opens NFC and starts a single ReadThread, which makes one activation attempt. Reading
        // another card needs another call.
        try {
            nfc.open();
            readThread = new ReadThread();
            readThread.start();
        } catch (TelpoException e) {
            e.printStackTrace();
        }
    }

    private void initIDCard() {
        new GetIDInfoTask().execute();
    }

    private void firstInitIDCard() {
        // Works off the UI thread because it sleeps and talks to hardware. Power is switched on by
        // a Build.MODEL substring test, where the first match wins. The code then waits 2 seconds
        // and opens the reader over USB if isUsb() finds a known device (type 1), or over the
        // serial port at 115200 baud otherwise (type 0).
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (Build.MODEL.contains("TPS350")) {
                    PosUtil.setFingerPrintPower(1);//POS身身份证模块供电
                } else if (Build.MODEL.contains("TPS616")) {
                    ShellUtils.execCommand("echo 3 >/sys/class/telpoio/power_status", true);
                } else if (Build.MODEL.contains("TPS520A")) {
                    FingerPrint.fingerPrintPower(1);
                } else {
                    PosUtil.setIdCardPower(1);//POS身身份证模块供电
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // If the serial open throws, type keeps its earlier value. On first launch that
                // value is -1, so ID reads then do nothing.
                if (isUsb()) {
                    MainActivityHttp.this.isOpen = IdCard.open(1, MainActivityHttp.this);//打开设备
                    MainActivityHttp.this.type = 1;
                    Log.i("isOpen", MainActivityHttp.this.isOpen + "------连接成功-----");
                } else {
                    try {
                        IdCard.open(115200, "/dev/ttyS0");
                        MainActivityHttp.this.type = 0;
                    } catch (TelpoException e) {
                        Log.e("isOpen", "------连接失败-----");
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop closes the reader and cuts its power, so each resume must power it up and open it
        // again.
        firstInitIDCard();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        ivCheck = findViewById(R.id.iv_check);
        ivID = findViewById(R.id.iv_id);
        ivSetting = findViewById(R.id.iv_setting);
        ivID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止乱点
                if (check_bingfa <= 0) {
                    check_bingfa++;
                    if (MyApplication.getAppContext().serviceIP.equals("") || MyApplication.getAppContext().device.equals("")) {
                        Toast.makeText(MainActivityHttp.this, "你还未设置地址，请设置", Toast.LENGTH_SHORT).show();
                        check_bingfa = 0;
                    } else if (isUptate) {
                        Toast.makeText(MainActivityHttp.this, "过闸数据正在保存请等待..", Toast.LENGTH_SHORT).show();
                        check_bingfa = 0;
                    } else {
                        CHECK_TYPE = "ID";
                        // Runs GetIDInfoTask. If the ID number is read, it is submitted through
                        // check_ticket with type "IC".
                        initIDCard();
                    }
                }
            }
        });

        ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 防止乱点
                if (check_bingfa <= 0) {
                    check_bingfa++;
                    if (MyApplication.getAppContext().serviceIP.equals("") || MyApplication.getAppContext().device.equals("")) {
                        check_bingfa = 0;
                        Toast.makeText(MainActivityHttp.this, "你还未设置地址，请设置", Toast.LENGTH_SHORT).show();
                    } else if (isUptate) {
                        Toast.makeText(MainActivityHttp.this, "过闸数据正在保存请等待..", Toast.LENGTH_SHORT).show();
                        check_bingfa = 0;

                    } else {
                        CHECK_TYPE = "TICKET";
                        String manufacturer = android.os.Build.MANUFACTURER;
                        String model = android.os.Build.MODEL;
                        // For one manufacturer and model pair, TextActivity is opened with request
                        // 0 and returns a "number" extra. All other devices use the zxing
                        // CaptureActivity with request 1212. Both results arrive in
                        // onActivityResult.
                        if (manufacturer.equals("LANDI") && model.equals("APOS A8")) {
                            startActivityForResult(new Intent(MainActivityHttp.this, TextActivity.class), 0);
                        } else {
                            Intent intent = new Intent(MainActivityHttp.this, CaptureActivity.class);
                            startActivityForResult(intent, 1212);
                        }
                        // The guard is released as soon as the scanner opens, because the scan
                        // result comes back through onActivityResult and not here.
                        check_bingfa = 0;
                    }
                }
            }
        });


        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 防止乱点
                if (check_bingfa <= 0) {
                    check_bingfa++;
                    // Builds the initial dialog text from the saved address. For example, host
                    // "gate" with port 8080 gives "gate:8080", and port 0 gives just "gate".
                    String portSuffix = "";
                    if (MyApplication.getAppContext().servicePort == 0) {
                        portSuffix = "";
                    } else {
                        portSuffix = ":" + MyApplication.getAppContext().servicePort;//端口
                    }


                    new SettingDialog(MyApplication.getAppContext().serviceIP + portSuffix, MainActivityHttp.this, new SettingDialog.onHttpCallBack() {
                        @Override
                        public void onClick(String result, String device, String voice, boolean check) {
                            try {
                                // The guard is released first, so the settings dialog can be
                                // opened again even if parsing below fails. device and voice are
                                // saved before the address is checked.
                                check_bingfa = 0;
                                MyApplication.getAppContext().device = device;
                                MyApplication.getAppContext().voice = voice;
                                ShareCookie.saveDevice(device);
                                ShareCookie.saveVoice(voice);
                                SpFile.putString("ip", device);
                                // "gate:8080" splits into str[0] = "gate" and str[1] = "8080". A
                                // port that is not a number makes Integer.valueOf throw, and the
                                // catch shows the format-error toast after device and voice are
                                // already saved. When check is true, "/CHttpServer" is added to
                                // the saved url.
                                if (result.contains(":")) {
                                    String[] str = result.split("\\:");

                                    MyApplication.getAppContext().serviceIP = str[0];
                                    MyApplication.getAppContext().servicePort = Integer.valueOf(str[1]);
                                    ShareCookie.saveIp(str[0]);
                                    ShareCookie.savePort(str[1]);
                                    if (check) {
                                        SpFile.putBoolean("check", true);
                                        SpFile.putString("url", "http://" + str[0] + ":" + Integer.valueOf(str[1]) + "/CHttpServer");
                                    } else {
                                        SpFile.putBoolean("check", false);
                                        SpFile.putString("url", "http://" + str[0] + ":" + Integer.valueOf(str[1]));
                                    }
                                    if (device.equals("")) {
                                        Toast.makeText(MainActivityHttp.this, "终端地址未配置", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(MainActivityHttp.this, "检票地址格式不正确请重新设置", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(MainActivityHttp.this, "检票地址格式不正确请重新设置", Toast.LENGTH_SHORT).show();

                            }
                        }

                        @Override
                        public void onCancle() {
                            check_bingfa = 0;
                        }
                    });
                }
            }
        });
        tvTodayNum = findViewById(R.id.tv_today_num);
        tvTodayClear = findViewById(R.id.tv_today_clear);
        // Today's entry count comes from ShareCookie. update() raises it and the clear link below
        // sets it back to 0.
        tvTodayNum.setText(ShareCookie.getTodayNum() + "");
        tvTodayClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NoticeDialog("是否清除今日入园人数？", MainActivityHttp.this, new NoticeDialog.onHttpCallBack() {
                    @Override
                    public void onClick() {
                        // Only runs after the user confirms the NoticeDialog. The stored count and
                        // the label are both set to 0.
                        ShareCookie.saveTodayNum(0);
                        tvTodayNum.setText("0");
                    }

                    @Override
                    public void onCancle() {

                    }
                });
            }
        });
    }


    /**
     * 语音提示（当前未启用播放）
     *
     * @param type
     */
    private void playingmusic(int type, String playtxt) {
        // Returns at once when no voice setting is stored.
        if (MyApplication.getAppContext().voice.equals("")) {
            return;
        }
    }

    /**
     * 初始化射频卡读取
     */
    private void initCrad() {
        // Each finished search calls displayRFCardInfo once, and each path calls threadStart again
        // to keep polling. For a card read, the hex text from CommUtil.changeICCode is parsed as
        // base 16 and written in decimal. For example, "BC614E" becomes 12345678, which is
        // left-padded to "0012345678" and submitted as type "IC".
        rfCardSample = new RFCardReaderSample(this) {
            @Override
            protected void displayRFCardInfo(String resultInfo) {
                if (resultInfo.equals("error")) {
                    Toast.makeText(MainActivityHttp.this, "读卡错误，请重试", Toast.LENGTH_SHORT).show();
                    threadStart();
                } else {
                    String icCode = CommUtil.changeICCode(resultInfo);
                    String result = new BigInteger(icCode, 16).toString();
                    //判断长度是否为10位，不足10位，前面添0补足
                    if (result.length() != 10) {
                        int length = result.length();
                        for (int i = 0; i < 10 - length; i++) {
                            result = "0" + result;
                        }
                    }
                    check_ticket(result, "IC");

                    threadStart();
                }
            }

            @Override
            protected void onDeviceServiceCrash() {
                threadStart();
            }
        };
    }

    /**
     * 设置终端地址和端口号
     */
    private void setData() {
        // Shows the settings dialog only when the address or the terminal is still empty. It
        // parses the entry the same way as the settings button, but does not touch check_bingfa.
        if (MyApplication.getAppContext().serviceIP.equals("") || MyApplication.getAppContext().device.equals("")) {
            Toast.makeText(this, "你还未设置地址，请设置", Toast.LENGTH_SHORT).show();
            new SettingDialog("", MainActivityHttp.this, new SettingDialog.onHttpCallBack() {
                @Override
                public void onClick(String result, String device, String voice, boolean check) {
                    try {
                        MyApplication.getAppContext().device = device;
                        MyApplication.getAppContext().voice = voice;
                        ShareCookie.saveDevice(device);
                        ShareCookie.saveVoice(voice);
                        SpFile.putString("ip", device);
                        if (result.contains(":")) {
                            String[] str = result.split("\\:");
                            MyApplication.getAppContext().serviceIP = str[0];
                            MyApplication.getAppContext().servicePort = Integer.valueOf(str[1]);
                            ShareCookie.saveIp(str[0]);
                            ShareCookie.savePort(str[1]);
                            if (check) {
                                SpFile.putBoolean("check", true);
                                SpFile.putString("url", "http://" + str[0] + ":" + Integer.valueOf(str[1]) + "/CHttpServer");
                            } else {
                                SpFile.putBoolean("check", false);
                                SpFile.putString("url", "http://" + str[0] + ":" + Integer.valueOf(str[1]));
                            }
                            if (device.equals("")) {
                                Toast.makeText(MainActivityHttp.this, "终端地址未配置", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MainActivityHttp.this, "格式不正确请重新设置", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivityHttp.this, "格式不正确请重新设置", Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void onCancle() {

                }
            });
        }
    }


    /**
     * 过闸提示
     */
    private void notice(final String message) {
        // Shows a gate result. Confirming opens the scanner again, with the same device check as
        // the ticket button, so the next ticket can be scanned straight away. Cancelling does
        // nothing.
        new NoticeDialog(message, MainActivityHttp.this, new NoticeDialog.onHttpCallBack() {
            @Override
            public void onClick() {
                String manufacturer = android.os.Build.MANUFACTURER;
                String model = android.os.Build.MODEL;
                if (manufacturer.equals("LANDI") && model.equals("APOS A8")) {
                    startActivityForResult(new Intent(MainActivityHttp.this, TextActivity.class), 0);

                } else {
                    Intent intent = new Intent(MainActivityHttp.this, CaptureActivity.class);
                    startActivityForResult(intent, 1212);
                }
            }

            @Override
            public void onCancle() {
            }
        });
    }

    private String CheckType = "";

    /**
     * 检票 Http
     *
     * @param Qrcode
     */
    private void check_ticket(String Qrcode, String type) {
        // Stores the read method for update(). The success branch overwrites it with the server's
        // InType.
        CheckType = type;
        WebServiceImpl webService = new WebServiceImpl();
        webService.checkTicket(type, Qrcode, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {

                return false;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // On errcode "00000" the fields are read with getString, so a missing required
                    // key throws, is logged, and shows nothing. HeadPath, UserCardId and UserName
                    // are optional and default to empty.
                    if (json.getString("errcode").equals("00000")) {
                        JSONObject data = json.getJSONObject("data");
                        String InType = data.getString("InType");
                        String TicketName = data.getString("TicketName");
                        String TicketCode = data.getString("TicketCode");
                        String EndDataTime = data.getString("EndDataTime");
                        String InCount = data.getString("InCount");
                        String headpath = "";
                        if (data.has("HeadPath")) {
                            headpath = data.getString("HeadPath");
                        }
                        String idnumber = "";//身份证号码
                        if (data.has("UserCardId")) {
                            idnumber = data.getString("UserCardId");
                        }
                        String username = "";//身份证姓名
                        if (data.has("UserName")) {
                            username = data.getString("UserName");
                        }
                        // Record fields by index: 0 "OPEN", 1 InType, 2 and 3 fixed 15, 4 the
                        // submitted code, 5 TicketName, 6 InCount, 7 fixed 0, 8 TicketCode, 9 a
                        // fixed start-time literal, 10 EndDataTime, 11 head path, 12 ID number, 13
                        // name, 14 "END". MyHandler case 2 reads these by position, so a comma
                        // inside any value shifts the later fields.
                        String str = "OPEN," + InType + "," + 15 + "," + 15 + "," + Qrcode + "," + TicketName + "," + InCount + "," + 0 + "," + TicketCode + "," + "2019-05-24 00:00:00" + "," + EndDataTime + "," + headpath + "," + idnumber + "," + username + "," + "END";
                        // From here on, update() posts the server's entry type and not the "IC" or
                        // "TICKET" passed in.
                        CheckType = InType;
                        Message message = Message.obtain();
                        message.what = 2;
                        message.obj = str;
                        myHandler.sendMessage(message);
                    } else {
                        String data = json.getString("data");
                        // A text containing "使用中" sends no message at all. Otherwise the first
                        // matching phrase picks code 5, 6, 8, 9 or 10, and any other text falls
                        // back to code 7.
                        if (!data.contains("使用中")) {
                            if (data.contains("园区错")) {
                                Message message = Message.obtain();
                                message.what = 5;
                                message.obj = data;
                                myHandler.sendMessage(message);
                            } else if (data.contains("当日次数已满")) {
                                Message message = Message.obtain();
                                message.what = 6;
                                message.obj = data;
                                myHandler.sendMessage(message);
                            } else if (data.contains("日期错")) {
                                Message message = Message.obtain();
                                message.what = 8;
                                message.obj = data;
                                myHandler.sendMessage(message);
                            } else if (data.contains("已闭园")) {
                                Message message = Message.obtain();
                                message.what = 9;
                                message.obj = data;
                                myHandler.sendMessage(message);
                            } else if (data.contains("终端错误")) {
                                Message message = Message.obtain();
                                message.what = 10;
                                message.obj = data;
                                myHandler.sendMessage(message);
                            } else {
                                Message message = Message.obtain();
                                message.what = 7;
                                message.obj = data;
                                myHandler.sendMessage(message);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request failure becomes code 11, shown as a wrong check-address notice.
                Log.e("e", "error");
                Message message = Message.obtain();
                message.what = 11;
                message.obj = "";
                myHandler.sendMessage(message);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 提交检票数量
     */
    private void update(String qrCode, final String num) {


        // Posts the entry type, the ticket code and the count chosen in CheckNumberDialog2.
        WebServiceImpl webService = new WebServiceImpl();
        webService.inPark(CheckType, qrCode, num, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getString("errcode").equals("00000")) {
                        // On success the count is added to the stored total: a total of 40 with
                        // num "3" becomes 43. A num that is not a number throws, is caught, and
                        // the label and notice are skipped.
                        ShareCookie.saveTodayNum(ShareCookie.getTodayNum() + Integer.valueOf(num));
                        tvTodayNum.setText(ShareCookie.getTodayNum() + "");
                        notice("已检票" + num + "人");
                        playingmusic(PLAT_MUSIC, "检票成功");
                    } else {
                        // A failed save shows the server's "data" text as the notice.
                        notice(json.getString("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure reuses code 11, like check_ticket.
                myHandler.sendEmptyMessage(11);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 循环读取射频卡
     */
    private void threadStart() {
        // Logs in to the device service again before every search. The new thread waits 1 second
        // and calls searchCard once. Polling continues only because the RF callbacks call this
        // method again, and the thread field keeps just the latest thread.
        try {
            DeviceService.login(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(1000);
                    if (rfCardSample != null) {
                        rfCardSample.searchCard();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }


    public void openScanQR() {
        int padID = 0;
        // Pad ID 0 selects the scan head. A non-zero code from Create or startScanDecode means
        // failure, and both are left without any action.
        int ret = mScanDecoder.Create(padID, this);
        if (ret != 0) {
            // 打开扫描头失败，暂不处理
        } else {
            Map<String, String> par = new HashMap<>();
            int ret_code = mScanDecoder.startScanDecode(this, par);
            if (ret_code != 0) {
                // 启动扫码失败，暂不处理
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 1212 and 0 submit whatever came back without checking resultCode. Request 1001
        // acts only on RESULT_OK.
        switch (requestCode) {
            case 1212:

                //处理扫描结果
                if (null != data) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    // result_type 1 carries the decoded text, and 2 means decoding failed. A
                    // missing bundle ends handling quietly.
                    if (bundle.getInt("result_type") == 1) {
                        qrCode = bundle.getString("result_string");
                        check_ticket(qrCode, "TICKET");
                    } else if (bundle.getInt("result_type") == 2) {
                        Toast.makeText(MainActivityHttp.this, "解析二维码失败", Toast.LENGTH_LONG).show();
                    }
                }


                break;
            case 0:
                if (data != null) {
                    qrCode = data.getStringExtra("number");
                    check_ticket(qrCode, "TICKET");
                }
                break;
            case 1001:
                try {
                    // For request 1001, the scanned text was already stored in qrCode by onResult.
                    Thread.sleep(500);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resultCode == RESULT_OK) {
                    closeScanQR();
                    // Blocks the buttons for the 5-second wait and then clears the flag.
                    // check_ticket runs asynchronously, so the flag is cleared whatever the
                    // request's outcome.
                    isUptate = true;
                    check_ticket(qrCode, "TICKET");
                    try {
                        Thread.sleep(5000);
                        isUptate = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    @Override
    public void onResult(String s) {//扫描结果
        // Only stores the decoded text. It is submitted later, in the request-1001 branch of
        // onActivityResult.
        qrCode = s;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onTimeout() {

    }

    public void closeScanQR() {
        mScanDecoder.Destroy();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Login and closing the decoder share one try, so a failed login skips closeScanQR.
        // setData then asks for settings again if they are still missing.
        try {
            DeviceService.login(this);
            closeScanQR();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logout, reader close and power-off share one try, so an exception in an earlier step
        // skips the later ones.
        try {
            DeviceService.logout();
            IdCard.close();
            if (Build.MODEL.contains("TPS350")) {
                PosUtil.setFingerPrintPower(0);//POS身身份证模块断电
            } else if (Build.MODEL.contains("TPS616")) {
                ShellUtils.execCommand("echo 4 > /sys/class/telpoio/power_status", false);
            } else {
                PosUtil.setIdCardPower(0);//POS身身份证模块断电
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the ID reader and cuts its power, the same way as onDestroy but with a branch for
        // one more model. onResume reopens the reader through firstInitIDCard.
        try {
            DeviceService.logout();
            IdCard.close();//停止检卡、读卡
            if (Build.MODEL.contains("TPS350")) {
                PosUtil.setFingerPrintPower(0);//POS身身份证模块断电
            } else if (Build.MODEL.contains("TPS616")) {
                ShellUtils.execCommand("echo 4 > /sys/class/telpoio/power_status", false);
            } else if (Build.MODEL.contains("TPS520A")) {
                FingerPrint.fingerPrintPower(0);
            } else {
                PosUtil.setIdCardPower(0);//POS身身份证模块断电
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one ID card off the UI thread. onPreExecute disables btn_id, shows a progress dialog
     * that cannot be cancelled, and clears the last result. doInBackground chooses USB or serial
     * from type. onPostExecute sends the ID number through check_ticket on success.
     */
    private class GetIDInfoTask extends AsyncTask<Void, Integer, TelpoException> {
        ProgressDialog dialog;
        int find2;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getData.setEnabled(false);
            dialog = new ProgressDialog(MainActivityHttp.this);
            dialog.setTitle("操作中");
            dialog.setMessage("连接读卡器...");
            dialog.setCancelable(false);
            dialog.show();

            // Releasing the guard here lets the next tap start a read. The fields reset below make
            // sure a stale card is never reported as a new one.
            check_bingfa = 0;
            info = null;
            bitmap = null;
            fringerprintData = "";
            fringerprint = null;
            deviceSN = null;
        }

        @Override
        protected TelpoException doInBackground(Void... params) {
            TelpoException exception = null;
            Log.i("type----------------->", type + "------type-----");
            try {
                IdCard m;
                // With type still -1, null is returned without reading anything. Because info was
                // cleared, onPostExecute treats this as a failure.
                if (type == 1) {
                    m = new IdCard(MainActivityHttp.this);
                } else if (type == 0) {
                    m = new IdCard();

                    Long currentTime = System.currentTimeMillis();
                    Log.e("time0-------->", currentTime + "");

                } else {
                    return null;
                }

                // Waits up to 4000 ms for a card. A null result leaves info null and ends as a
                // failure.
                info = m.checkIdCardOverseas(4000);
                if (info != null) {
                    image = m.getIdCardImageOverseas(info);//获取照片数据

                    // Unless the device is one of two models, an "I" card must give a 1024-byte
                    // photo. In every other case, 1024 or 2048 bytes are accepted. Any other
                    // length returns an exception, and onPostExecute reports a read failure even
                    // though info is set.
                    if (SystemUtil.getDeviceType() != StringUtil.DeviceModelEnum.TPS900.ordinal() && SystemUtil.getDeviceType() != StringUtil.DeviceModelEnum.TPS900MB.ordinal() && "I".equals(info.getCard_type())) {
                        if (image.length != 1024) {
                            return new TelpoException();
                        }
                    } else {
                        Log.d("idcard demo", "image.length:" + image.length);
                        if (image.length != 2048 && image.length != 1024) {
                            return new TelpoException();
                        }
                    }
                    bitmap = m.decodeIdCardImageOverseas(image);
                }
            } catch (TelpoException e) {
                exception = e;
                e.printStackTrace();
            }

            return exception;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only progress value 1 changes the dialog text.
            if (values[0] == 1) {
                dialog.setMessage("串口/USB读取身份证");
            }
        }

        @Override
        protected void onPostExecute(TelpoException result) {
            super.onPostExecute(result);
            try {

                // Everything here sits in one try, so any exception shows the thrown-exception
                // toast. The dialog is dismissed first so it does not stay on screen.
                dialog.dismiss();
                getData.setEnabled(true);

                if (result == null && info != null) {
                    Toast.makeText(MainActivityHttp.this, "身份证读取成功", Toast.LENGTH_LONG).show();
                    if (SystemUtil.getDeviceType() != StringUtil.DeviceModelEnum.TPS900.ordinal() && SystemUtil.getDeviceType() != StringUtil.DeviceModelEnum.TPS900MB.ordinal() && "I".equals(info.getCard_type())) {
                    }
                    if (info != null) {
                        getData.setText("");
                        getData.setText(info.getName() + ":" + info.getNo());
                        // The ID number is used as the ticket code and sent with type "IC".
                        qrCode = info.getNo();
                        check_ticket(qrCode, "IC");
                    }
                } else {//请求异常
                    Toast.makeText(MainActivityHttp.this, "身份证模块读取失败，请重试", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MainActivityHttp.this, "身份证抛出异常", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loops forever, about once a second. It looks for a card over USB or serial depending on
     * type, and when the find call returns 0 it reads the card with a 3000 ms timeout. It posts
     * what 0 to mHandler on every pass, even when no card was found.
     */
    class Readloop extends Thread {
        @Override
        public void run() {
            // 开始循环读卡
            while (true) {

                IdCard m;
                int find;
                if (type == 1) {
                    m = new IdCard(MainActivityHttp.this);
                    find = IdCard.usb_idcard_find();
                } else {
                    m = new IdCard();

                    Long currentTime = System.currentTimeMillis();
                    Log.e("time0-------->", currentTime + "");
                    find = m.serial_idcard_find("/dev/ttyS0", 115200);
                }
                if (find == 0) {//找卡成功
                    try {
                        info = m.checkIdCardOverseas(3000);
                    } catch (TelpoException e) {
                        e.printStackTrace();
                    }
                }
                mHandler.sendEmptyMessage(0);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Expects a 1024-byte block made of two 512-byte records, each counted only if its first byte
     * is 67. For the first record, byte 5 is the finger code. If byte 4 is 1, the text adds
     * idcard_zwzl and byte 6; otherwise byte 4 goes to GetFingerStatus. For example, bytes
     * 67,…,1,11,80 give GetFingerName(11) + " " + idcard_zwzl + "80".
     */
    private String getFingerInfo(byte[] fpData) {
        String fpDataInfo = "";
        if (fpData != null && (fpData.length == 1024) && (fpData[0] == 67)) {
            fpDataInfo = fpDataInfo + GetFingerName(fpData[5]);
            if (fpData[4] == 1) {
                fpDataInfo = fpDataInfo + " " + this.getString(R.string.idcard_zwzl) + String.valueOf(fpData[6]);
            } else
                fpDataInfo = fpDataInfo + GetFingerStatus(fpData[4]);

            fpDataInfo = fpDataInfo + "  ";
            // The second record uses the same layout shifted by 512, so offsets 516, 517 and 518
            // match 4, 5 and 6. If its marker is missing, only the first record is shown.
            if (fpData[512] == 67) {
                fpDataInfo = fpDataInfo + GetFingerName(fpData[517]);
                if (fpData[516] == 1) {
                    fpDataInfo = fpDataInfo + " " + this.getString(R.string.idcard_zwzl) + String.valueOf(fpData[518]);
                } else
                    fpDataInfo = fpDataInfo + GetFingerStatus(fpData[516]);
            }
        } else
            fpDataInfo = this.getString(R.string.idcard_wdqhbhzw);
        return fpDataInfo;
    }


    // 判断usb设备是否正确
    private boolean isUsb() {
        // Returns true as soon as an attached device matches one of three fixed product and vendor
        // ID pairs. firstInitIDCard then chooses the USB connection.
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        boolean rt = false;
        HashMap<String, UsbDevice> deviceHashMap = mUsbManager.getDeviceList();
        for (UsbDevice usbDevice : deviceHashMap.values()) {
            int pid = usbDevice.getProductId();
            int vid = usbDevice.getVendorId();
            Log.i("usbDevice------------>", vid + "");
            Log.i("usbDevice------------>", pid + "");
            if ((pid == 50010 && vid == 1024) || (pid == 22352 && vid == 1155) || (pid == 650 && vid == 10473)) {
                rt = true;
                break;
            }
        }
        return rt;
    }

    /**
     * Codes 11 to 20 and 97 to 99 each map to their own string resource, and any other code maps
     * to idcard_zwwz. Bytes are signed, so values above 127 arrive negative and take the default.
     */
    private String GetFingerName(int nFinger) {
        String strFinger = "";
        switch (nFinger) {
            case 11:
                strFinger = this.getString(R.string.idcard_ysmz);
                break;
            case 12:
                strFinger = this.getString(R.string.idcard_yssz);
                break;
            case 13:
                strFinger = this.getString(R.string.idcard_yszz);
                break;
            case 14:
                strFinger = this.getString(R.string.idcard_yshz);
                break;
            case 15:
                strFinger = this.getString(R.string.idcard_ysxz);
                break;
            case 16:
                strFinger = this.getString(R.string.idcard_zsmz);
                break;
            case 17:
                strFinger = this.getString(R.string.idcard_zssz);
                break;
            case 18:
                strFinger = this.getString(R.string.idcard_zszz);
                break;
            case 19:
                strFinger = this.getString(R.string.idcard_zshz);
                break;
            case 20:
                strFinger = this.getString(R.string.idcard_zsxz);
                break;
            case 97:
                strFinger = this.getString(R.string.idcard_ysbqdzw);
                break;
            case 98:
                strFinger = this.getString(R.string.idcard_zsbqdzw);
                break;
            case 99:
                strFinger = this.getString(R.string.idcard_qtbqdzw);
                break;

            default:
                strFinger = this.getString(R.string.idcard_zwwz);
        }
        return strFinger;
    }

    /**
     * Codes 1, 2 and 3 each map to their own resource. Code 9 and every unknown code share
     * idcard_zcztwz.
     */
    private String GetFingerStatus(int nStatus) {
        String strStatus = "";
        switch (nStatus) {
            case 1:
                strStatus = this.getString(R.string.idcard_zccg);
                break;
            case 2:
                strStatus = this.getString(R.string.idcard_zcsb);
                break;
            case 3:
                strStatus = this.getString(R.string.idcard_wzc);
                break;
            case 9:
                strStatus = this.getString(R.string.idcard_zcztwz);
                break;
            default:
                strStatus = this.getString(R.string.idcard_zcztwz);

        }
        return strStatus;
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only the "tcpClientReceiver" action, whose text payload is sorted by the
            // first matching phrase. "OPEN" or "ADMIN" is forwarded as a record (code 2). A "msg:"
            // text reporting a successful save clears isUptate. "Error" becomes code 4 or 5,
            // "Start" becomes 6, and the invalid-terminal-IP text becomes 9.
            String mAction = intent.getAction();
            switch (mAction) {
                case "tcpClientReceiver":
                    String msg_result = intent.getStringExtra("tcpClientReceiver");
                    try {
                        if (msg_result.contains("OPEN") || msg_result.contains("ADMIN")) {
                            Message message = Message.obtain();
                            message.what = 2;
                            message.obj = msg_result;//返回的信息
                            myHandler.sendMessage(message);

                        } else if (msg_result.contains("msg:")) {
                            if (msg_result.contains("过闸数据保存成功")) {
                                isUptate = false;
                            }
                        } else if (msg_result.contains("Error")) {
                            try {
                                String[] values = msg_result.split(",");
                                // Reading index 5 throws when the text has fewer than six
                                // comma-separated fields. The inner catch then swallows the
                                // message and no notice is shown.
                                String value = values[5];
                                if (msg_result.contains("使用中")) {
                                    Message message = Message.obtain();
                                    message.what = 4;
                                    message.obj = msg_result;
                                    myHandler.sendMessage(message);
                                } else {
                                    Message message = Message.obtain();
                                    message.what = 5;
                                    message.obj = msg_result;
                                    myHandler.sendMessage(message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (msg_result.contains("Start")) {
                            Message message = Message.obtain();
                            message.what = 6;
                            message.obj = msg_result;
                            myHandler.sendMessage(message);
                        } else if (msg_result.contains("终端IP无效")) {
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = msg_result;
                            myHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private class MyHandler extends Handler {
        private WeakReference<MainActivityHttp> mActivity;

        MyHandler(MainActivityHttp activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread. Code 0 shows a connection toast, code 2 opens the
            // entry-count dialog for a record, and codes 4 to 11 show fixed notices.
            switch (msg.what) {
                case 0:
                    Toast.makeText(MainActivityHttp.context, "连接异常", Toast.LENGTH_SHORT).show();
                    break;
                //------------------------------------过闸数据------------------------------------------->
                case 2:
                    Log.i("return_msg", msg.obj.toString());
                    String str = msg.obj.toString();
                    try {
                        // String.split drops trailing empty strings, but every record ends with
                        // "END". Empty head-path, ID-number and name fields therefore still sit at
                        // indices 11 to 13, and the index reads do not go out of range.
                        String[] value = str.split(",");
                        String msg1 = "检票信息：" + value[5];
                        if (!value[13].equals("") && value[13] != null) {
                            msg1 = msg1 + "\n\n身份姓名：" + value[13];
                        }
                        if (!value[12].equals("") && value[12] != null) {
                            msg1 = msg1 + "\n\n身份号码：" + value[12];
                        }
                        msg1 = msg1 + "\n\n可入人数：" + value[6] + "\n\n有效期至：" + value[10] + "\n\n门票编码：" + value[8];
                        // The ticket code from field 8 becomes qrCode, so update() posts the
                        // ticket code and not the raw scanned text. A non-numeric count in field 6
                        // makes Integer.valueOf throw, and no dialog opens.
                        qrCode = value[8];
                        new CheckNumberDialog2(Integer.valueOf(value[6]), msg1, value[11], MainActivityHttp.this, new CheckNumberDialog2.onHttpCallBack() {
                            @Override
                            public void onClick(String result) {
                                update(qrCode, result);
                            }

                            @Override
                            public void onCancle() {

                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 4://使用中
                    // Stops RF polling. Searching resumes only after something calls threadStart
                    // again.
                    rfCardSample.stopSearch();
                    notice("使用中");
                    playingmusic(PLAT_MUSIC, "使用中");
                    break;
                case 5://园区错
                    notice("园区错");
                    playingmusic(PLAT_MUSIC, "园区错");
                    break;
                case 6://当日次数已满
                    notice("已入园");
                    playingmusic(PLAT_MUSIC, "已入园");
                    break;
                case 7://无效票
                    notice("无效票");
                    playingmusic(PLAT_MUSIC, "无效票");
                    break;
                case 8:
                    notice("日期错");
                    playingmusic(PLAT_MUSIC, "日期错");
                    break;
                case 9:
                    notice("已闭园");
                    playingmusic(PLAT_MUSIC, "已闭园");
                    break;
                case 10: //终端错误
                    notice("终端地址错误");
                    playingmusic(PLAT_MUSIC, "终端地址错误");
                    break;
                case 11://请求失败
                    notice("检票地址错误");
                    playingmusic(PLAT_MUSIC, "检票地址错误");
                    break;
                //------------------------------------END------------------------------------------->
            }
        }
    }

    private class ReadThread extends Thread {
        byte[] nfcData = null;

        @Override
        public void run() {
            try {
                // Makes one activation attempt with a 2000 ms timeout. Card data goes to the
                // handler as SHOW_NFC_DATA, null becomes CHECK_NFC_TIMEOUT, and an exception is
                // only logged.
                nfcData = nfc.activate(2000);
                if (nfcData != null) {
                    handler.sendMessage(handler.obtainMessage(SHOW_NFC_DATA, nfcData));
                } else {
                    handler.sendMessage(handler.obtainMessage(CHECK_NFC_TIMEOUT, null));
                }
            } catch (TelpoException e) {

                e.printStackTrace();
            }
        }
    }

}
