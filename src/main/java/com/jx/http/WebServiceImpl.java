/*
 * Three POST calls built on one helper. Each appends its path to the stored "url" setting, adds
 * name/value pairs as form fields, and sends the request asynchronously through xUtils with the
 * caller's callback. checkTicket and inPark also send the SpFile "ip" value as device.
 */
package com.jx.http;

import com.jx.util.SpFile;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 检票服务器接口，地址取自 SpFile url，终端取自 SpFile ip
 */
public class WebServiceImpl {

    public void update(String version, Callback.CommonCallback<String> callback) {
        post("/update", callback, "version", version);
    }

    public void checkTicket(String type, String code, Callback.CommonCallback<String> callback) {
        // The device value is read at call time, so a changed setting applies to the next request.
        post("/checkTicket", callback, "type", type, "code", code, "device", SpFile.getString("ip"));
    }

    public void inPark(String type, String code, String num, Callback.CommonCallback<String> callback) {
        post("/inPark", callback, "type", type, "code", code, "num", num, "device", SpFile.getString("ip"));
    }

    /**
     * fields alternate name and value; an odd count makes fields[i + 1] throw
     * ArrayIndexOutOfBoundsException. For example, update("1.0") posts version=1.0 to url +
     * "/update".
     */
    private void post(String path, Callback.CommonCallback<String> callback, String... fields) {
        // With url unset this becomes just the path, such as "/update", with no host.
        RequestParams params = new RequestParams(SpFile.getString("url") + path);
        for (int i = 0; i < fields.length; i += 2) {
            params.addBodyParameter(fields[i], fields[i + 1]);
        }
        x.http().post(params, callback);
    }
}
