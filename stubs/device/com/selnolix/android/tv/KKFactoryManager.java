/*
 * Stand-in for the TV platform's factory API (a device service that only the TV's system image
 * has). It answers the one call the library makes, the device's serial number, from
 * android.os.Build.
 */
package com.selnolix.android.tv;

import android.content.Context;
import android.os.Build;

public class KKFactoryManager {
    private static KKFactoryManager instance;

    private KKFactoryManager() {
    }

    public static synchronized KKFactoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new KKFactoryManager();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public String getSerialNumber() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
    }
}
