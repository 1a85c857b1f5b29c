/*
 * Application that keeps a static reference to itself for getAppContext, starts xUtils, and loads
 * the server address, port, device and voice from ShareCookie into public fields.
 */
package com.jx.check;

import android.app.Application;

import org.xutils.x;

public class MyApplication extends Application {

    private static MyApplication instance;

    public TcpClient tcpClient;
    public String serviceIP = "";//服务器地址
    public int servicePort;
    public String device = "";//终端地址
    public String voice = "";

    public static MyApplication getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the ShareCookie reads below, because they reach SharedPreferences
        // through getAppContext().
        instance = this;
        x.Ext.init(this);
        serviceIP = ShareCookie.getIp();
        String port = ShareCookie.getPort();
        // An unset port becomes 0. Any other non-numeric text makes Integer.valueOf throw
        // NumberFormatException during startup.
        servicePort = port.equals("") ? 0 : Integer.valueOf(port);
        device = ShareCookie.getDevice();
        voice = ShareCookie.getVoice();
    }
}
