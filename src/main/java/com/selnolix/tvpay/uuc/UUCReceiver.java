/*
 * Android broadcast receiver whose onReceive handler takes no action on any delivered intent.
 */
package com.selnolix.tvpay.uuc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UUCReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
  }

}
