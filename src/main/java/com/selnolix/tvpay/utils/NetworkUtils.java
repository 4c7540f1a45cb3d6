/*
 * Delegates the connectivity check to the account module's CommonUtil singleton, so both modules
 * agree on when the device is offline.
 */
package com.selnolix.tvpay.utils;

import android.content.Context;

import com.selnolix.account.utils.CommonUtil;

/**
 * Network state for the pay module, by the same rule as the account module.
 */
public class NetworkUtils {

    /**
     * False when there is no active, connected network.
     */
    public static boolean isNetworkConnected(Context context) {
        return CommonUtil.INSTANCE.isNetworkConnected(context);
    }
}
