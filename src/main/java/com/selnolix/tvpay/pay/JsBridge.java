/*
 * Exposes a small set of methods to the pay page's JavaScript and forwards each call unchanged to
 * a PayCallback. Through it the page can encrypt and decrypt text, check the network, report
 * errors and hand back its final result.
 */
package com.selnolix.tvpay.pay;

import android.webkit.JavascriptInterface;

public class JsBridge {

    PayCallback callback;

    public JsBridge(PayCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void close(String result) {
        callback.close(result);
    }

    @JavascriptInterface
    public boolean isNetworkConnected() {
        return callback.isNetworkConnected();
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
        return callback.decrypt(content);
    }

    /**
     * PayController implements this interface, so every bridge method lands there.
     */
    interface PayCallback {

        String encrypt(String content);

        String decrypt(String content);

        void showError(String type);

        boolean isNetworkConnected();

        void close(String result);

    }
}
