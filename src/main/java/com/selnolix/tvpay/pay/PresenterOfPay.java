/*
 * Runs one payment: the constructor builds the PayWebView inside the activity's container and
 * backs its JsInterface with this object, then toPay posts the stored order JSON to the pay page.
 * Page script calls back here to encrypt or decrypt through RsaCodec, check connectivity, report
 * errors and close. close, which a load failure also reaches through netErrorReturn, parses the
 * Result JSON, sets the activity result and finishes the activity.
 */
package com.selnolix.tvpay.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolix.tvpay.data.Result;
import com.selnolix.tvpay.utils.LogUtil;
import com.selnolix.tvpay.utils.NetworkUtil;

import org.apache.http.util.EncodingUtils;

/***********************************************************
 * DES: 支付的逻辑类，实现接口,java调用js的前置操作
 ***********************************************************/
public class PresenterOfPay implements JsInterface.JsCallback, PayWebView.NetErrorListener {

    PayActivity activity;
    private PayWebView payView;
    private String orderJson;
    private RsaCodec codec;

    public PresenterOfPay(PayActivity activity, String param) {
        this.activity = activity;
        this.orderJson = param;
        codec = new RsaCodec(this.activity);
        payView = new PayWebView(this.activity.container, this, new JsInterface(this));
    }

    public void toPay() {
        // Web view calls must run on the UI thread, and toPay may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logInfo("data: " + PresenterOfPay.this.orderJson);
                // The order JSON goes in the POST body as UTF-8 bytes.
                payView.webView.postUrl("https://pay.example/payserver/tv/pay.jsp",
                        EncodingUtils.getBytes(PresenterOfPay.this.orderJson, "utf-8"));
            }
        });
    }

    public PayWebView getPayView() {
        return payView;
    }

    @Override
    public String encryption(String content) {
        String ret = RsaCodec.encrypt(content);
        LogUtil.logInfo("content:" + content + "  ret:" + ret);
        return ret;
    }

    @Override
    public String decrypt(String content) {
        String ret = RsaCodec.decrypt(content);
        LogUtil.logInfo("content:" + content + "  ret:" + ret);
        return ret;
    }

    @Override
    public void error(String type) {
        LogUtil.logInfo("type:" + type);
        if (type.equalsIgnoreCase("load_page_error")) {
            Toast.makeText(activity, "加载失败，请重试", Toast.LENGTH_LONG).show();
        } else if(type.equalsIgnoreCase("load_qr_code_error")){

        } else if(type.equalsIgnoreCase("network_error")){

        }
    }

    @Override
    public boolean isNetworkConnected() {
        LogUtil.logInfo("isNetworkConnected:" + NetworkUtil.isNetworkConnected(activity));
        return NetworkUtil.isNetworkConnected(activity);
    }

    @Override
    public void close(String ret) {
        LogUtil.logInfo("close:" + ret);
        Intent intent = new Intent(); //Intent就是我们想要返回给主页面的数据
        Result resultEntity = new Gson().fromJson(ret, Result.class);
        intent.putExtra("ret_code", resultEntity.ret.ret_code);
        intent.putExtra("ret_msg", resultEntity.ret.ret_msg);
        if (resultEntity.ret.ret_code.equals(Result.PAY_CANCELLED)) {
            activity.setResult(Activity.RESULT_CANCELED, intent);
        } else if (resultEntity.ret.ret_code.equals(Result.PAY_FAILED)) {
            activity.setResult(Activity.RESULT_CANCELED, intent);
        } else {
            activity.setResult(Activity.RESULT_OK, intent);
        }
        activity.finish();
    }

    @Override
    public void netErrorReturn(String ret) {
        // A load failure takes the same path as a close requested by the page.
        close(ret);
    }
}
