/*
 * Returns the android.os.Build strings unchanged; they are fixed for the device, so every call
 * gives the same value.
 */
package com.elrania.audit.utils;

import android.os.Build;

public class EquipmentUtil {

    //设备厂商
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    //设备品牌
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    //设备型号
    public static String getSystemModel() {
        return Build.MODEL;
    }

    //系统版本
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
