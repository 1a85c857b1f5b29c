/*
 * Stand-in for the Telpo SDK's device type (the SDK is not served anywhere): the model in
 * Build.MODEL, as StringUtil.DeviceModelEnum's ordinal, or -1 for another device.
 */
package com.telpo.tps550.api.util;

import android.os.Build;

public class SystemUtil {

    public static int getDeviceType() {
        for (StringUtil.DeviceModelEnum model : StringUtil.DeviceModelEnum.values()) {
            if (model.name().equalsIgnoreCase(Build.MODEL)) {
                return model.ordinal();
            }
        }
        return -1;
    }
}
