/*
 * A WebView whose one addition is enabling JavaScript in its constructor, so every instance can
 * run the pay page's scripts.
 */
package com.selnolix.tvpay.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The web view that shows the pay page. JavaScript is on, since the page talks to the app
 * through the "control" bridge.
 */
public class PayStage extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public PayStage(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
