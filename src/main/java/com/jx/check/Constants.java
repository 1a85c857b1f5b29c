/*
 * Holds an empty nested DeviceInfo class.
 */
package com.jx.check;

public class Constants {

    /**
     * 设备信息
     */
    public static class DeviceInfo {
    }
}
