/*
 * Hosts the payment flow for one order. It reads the order string from the launching intent,
 * builds a full-screen FrameLayout and hands both to a PayController, which fetches account
 * details and posts the order to the pay page. While alive it listens for connectivity broadcasts.
 * When no network reports connected, it asks the web container to fail as a timeout, which can end
 * the activity with a failed result. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.selnolix.tvpay.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.selnolix.tvpay.utils.LogUtils;

public class PayActivity extends Activity {

    private PayController payController;
    public String orderInfo;
    /**
     * 网络检测，广播接收器
     */
    private NetWorkChangeBroadcastReceiver networkReceiver;
    public FrameLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.logDebug("======== onCreate ============");
        super.onCreate(savedInstanceState);
        // Without this extra the activity finishes before registering the network receiver or
        // building the controller.
        orderInfo = getIntent().getStringExtra("com.selnolix.tvpay.OrderInfo");
        if (TextUtils.isEmpty(orderInfo)) {
            LogUtils.logInfo("没有参数，不会拉起activity");
            finish();
            return;
        }
        registerNetworkReceiver();
        // The root layout must exist before PayController is built, because PayWebContainer adds
        // its web view and progress bar to it.
        rootLayout = new FrameLayout(this);
        setContentView(rootLayout);
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rootLayout.setLayoutParams(layoutParams);
        // The order is posted to the page only when the account callbacks report back, not here.
        payController = new PayController(this, orderInfo);
        payController.initAccount();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.logDebug("onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        LogUtils.logDebug("onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        LogUtils.logDebug("onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        LogUtils.logDebug("onPause");
        super.onPause();
    }


    @Override
    protected void onStop() {
        LogUtils.logDebug("onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("pay activity destroy!");
        super.onDestroy();
        unregisterNetworkReceiver();
    }

    /**
     * <p>
     * 注册网络监测广播
     * </p>
     */
    private void registerNetworkReceiver() {

        networkReceiver = new NetWorkChangeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * <p>
     * 注销网络监测广播
     * </p>
     */
    private void unregisterNetworkReceiver() {

        // networkReceiver is null when onCreate finished early for a missing order, so there is
        // nothing to unregister then.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    /**
     * 网络状态广播接收器
     */
    public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                // One network in CONNECTED state is enough to count as online. For example, wifi
                // disconnected but ethernet connected returns here with no error.
                NetworkInfo[] info = manager.getAllNetworkInfo();

                for (int i = 0; i < info.length; i++) {
                    NetworkInfo.State state = info[i].getState();

                    if (NetworkInfo.State.CONNECTED == state) {
                        LogUtils.logDebug("------------> Network is ok");
                        return;
                    }
                }
            }

            LogUtils.logDebug("------------> Network is validate");
            // Reporting ERROR_TIMEOUT makes handleLoadError show the network message and, if a
            // page is still loading, close the payment as failed.
            if (payController != null) {
                payController.webContainer.handleLoadError(WebViewClient.ERROR_TIMEOUT);
            }
        }
    }

}
