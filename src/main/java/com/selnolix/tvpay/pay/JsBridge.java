package com.selnolix.tvpay.pay;

import android.webkit.JavascriptInterface;

public class JsBridge {

    PayCallback callback;

    public JsBridge(PayCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void close(String result) {
        callback.close2(result);
    }

    @JavascriptInterface
    public boolean isNetworkConnected() {
        return callback.isNetworkConnected2();
    }

    @JavascriptInterface
    public void error(String type) {
        callback.showError(type);
    }

    @JavascriptInterface
    public String encryption(String content) {
        return callback.encrypt(content);
    }

    @JavascriptInterface
    public String decrypt(String content) {
        return callback.decrypt2(content);
    }

    interface PayCallback {

        String encrypt(String content);

        String decrypt2(String content);

        void showError(String type);

        boolean isNetworkConnected2();

        void close2(String result);

    }
}
