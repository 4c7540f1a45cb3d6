/*
 * Drives one payment. It first initialises the account wrapper and fetches the signed-in user,
 * adds name and avatar to the order string when an avatar exists, and posts the order to the pay
 * page on the UI thread. It also answers the page's bridge calls, delegating encryption to
 * PayParamsProcessor. It turns the final JSON result, whether from the page or from a load
 * failure, into the activity's result before finishing it.
 */
package com.selnolix.tvpay.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolix.account.callback.CallBack;
import com.selnolix.account.data.UserInfo;
import com.selnolix.account.wrapper.UUCWrapper;
import com.selnolix.tvpay.data.Result;
import com.selnolix.tvpay.utils.LogUtils;
import com.selnolix.tvpay.utils.NetworkUtils;

public class PayController implements JsBridge.PayCallback, PayWebContainer.PayResultListener {

    PayActivity activity;
    UUCWrapper accountWrapper;

    public PayParamsProcessor paramsProcessor;

    public PayWebContainer webContainer;

    public String orderInfo;

    public PayController(PayActivity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        paramsProcessor = new PayParamsProcessor(this.activity);
        webContainer = new PayWebContainer(activity.rootLayout, this, new JsBridge(this));
        accountWrapper = UUCWrapper.getInstance(activity);
    }

    /**
     * Init errors and user-info errors both post the order without user fields. A user delivered
     * through onUserInfo or onComplete posts it with them. A false init result fetches no user and
     * posts nothing.
     */
    public void initAccount() {
        accountWrapper.init(new CallBack() {
            public void onInitResult(Boolean result) {
                if (result) {
                    accountWrapper.getUserInfo(new CallBack() {
                        public void onUserInfo(UserInfo userInfo) {
                            appendUserInfo(userInfo.getNickname(), userInfo.getAvatar());
                        }

                        @Override
                        public void onError(String errorMsg) {
                            appendUserInfo(null, null);
                        }

                        @Override
                        public void onComplete(Object userInfo) {
                            // signed out, onError has already posted the order
                            if (userInfo != null) {
                                onUserInfo((UserInfo) userInfo);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String errorMsg) {
                appendUserInfo(null, null);
            }

            @Override
            public void onComplete(Object result) {
                // Routes the init result into onInitResult, so both callback styles take the same
                // path.
                onInitResult((Boolean) result);
            }
        });
    }

    private void appendUserInfo(String userName, String userIcon) {
        // User fields are added only when an avatar is present, and the name is appended even if
        // null. For example, avatar "a.png" with a null name gives
        // "...&user_pic_url=a.png&user_name=null".
        if (!TextUtils.isEmpty(userIcon)) {
            orderInfo = orderInfo + "&user_pic_url=" + userIcon;
            orderInfo = orderInfo + "&user_name=" + userName;
        }
        // Account callbacks may arrive off the UI thread, and the WebView must be driven from the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webContainer.postPayData(orderInfo);
            }
        });
    }

    /**
     * 交易加密
     *
     * @param content 交易参数的明文
     * @return 交易参数的密文
     */
    @Override
    public String encrypt(String content) {
        String ret = paramsProcessor.encryptParams(content);
        LogUtils.logInfo("content:" + content + "  ret:" + ret);
        return ret;
    }

    @Override
    public String decrypt(String content) {
        String ret = paramsProcessor.decryptParams(content);
        LogUtils.logInfo("content:" + content + "  ret:" + ret);
        return ret;
    }

    @Override
    public void showError(String type) {
        LogUtils.logInfo("type:" + type);
        // Only the page-load error shows a toast. The other two known types, and any other value,
        // are only logged.
        if (type.equalsIgnoreCase("load_page_error")) {
            Toast.makeText(activity, "加载失败，请重试", Toast.LENGTH_LONG).show();
        } else if (type.equalsIgnoreCase("load_qr_code_error")) {

        } else if (type.equalsIgnoreCase("network_error")) {

        }
    }

    @Override
    public boolean isNetworkConnected() {
        LogUtils.logInfo("isNetworkConnected:" + NetworkUtils.isNetworkConnected(activity));
        return NetworkUtils.isNetworkConnected(activity);
    }

    @Override
    public void close(String result) {
        LogUtils.logInfo("close:" + result);
        Intent intent = new Intent();
        // The JSON must hold a ret object. A ret_code equal to PAY_CANCELLED or PAY_FAILED gives
        // RESULT_CANCELED, and any other code, including an unknown one, gives RESULT_OK. Code and
        // message go back to the caller as extras.
        Result ret = new Gson().fromJson(result, Result.class);
        intent.putExtra("ret_code", ret.ret.ret_code);
        intent.putExtra("ret_msg", ret.ret.ret_msg);
        if (ret.ret.ret_code.equals(Result.PAY_CANCELLED)) {
            activity.setResult(Activity.RESULT_CANCELED, intent);
        } else if (ret.ret.ret_code.equals(Result.PAY_FAILED)) {
            activity.setResult(Activity.RESULT_CANCELED, intent);
        } else {
            activity.setResult(Activity.RESULT_OK, intent);
        }
        Toast.makeText(activity, ret.ret.ret_msg, Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @Override
    public void onResult(String result) {
        // Load failures from PayWebContainer go through the same close path as results sent by the
        // page.
        close(result);
    }
}
