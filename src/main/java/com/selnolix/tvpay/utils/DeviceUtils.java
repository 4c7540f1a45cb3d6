/*
 * Reads the device's Wi-Fi MAC address through the system WifiManager and injects key presses
 * through Instrumentation; the two helpers share no state.
 */
package com.selnolix.tvpay.utils;

import android.app.Instrumentation;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Device details sent with an order, and key injection for the pay page.
 */
public class DeviceUtils {

    /**
     * The Wi-Fi MAC address, or null when Wi-Fi cannot be read.
     */
    public static String getMacAddress(Context context) {
        // The service is fetched from the application context; a missing service and missing
        // connection info both end in null.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    /**
     * Injects one press (down and up) of the key. Instrumentation may not inject from the main
     * thread, so this runs on a thread of its own.
     */
    public static void sendKeyPress(final int keyCode) {
        // The call returns at once, before the key is sent; a failure is only logged under the
        // DeviceUtils tag and never reaches the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new Instrumentation().sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    LogUtils.logError("DeviceUtils", "key " + keyCode + " not sent: " + e);
                }
            }
        }).start();
    }
}
