/*
 * Owns the web view and progress bar placed in the activity's root layout. It attaches the
 * JsBridge, confines navigation to PAY_SERVER, posts the order to the pay page, and shows the
 * progress bar while a page loads. Load errors can come from the web view client or from the
 * activity's connectivity receiver. Each raises a toast and, while a page is still loading,
 * reports a failed result through PayResultListener, which PayController turns into a finished
 * activity. The views are added first and then the web view is configured.
 */
package com.selnolix.tvpay.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolix.tvpay.data.Result;
import com.selnolix.tvpay.data.TextConstant;
import com.selnolix.tvpay.utils.DeviceUtils;
import com.selnolix.tvpay.utils.LogUtils;

import org.apache.http.util.EncodingUtils;

public class PayWebContainer {

    /** The pay server: its pages talk through the "control" bridge, so the web view loads no other site. */
    static final String PAY_SERVER = "https://203.0.113.10:8080/";

    PayStage webView;

    ProgressBar progressBar;

    Context context;

    ViewGroup parent;

    PayResultListener resultListener;

    JsBridge jsBridge;

    public PayWebContainer(ViewGroup parent, PayResultListener resultListener, JsBridge jsBridge) {
        this.parent = parent;
        this.context = parent.getContext();
        this.resultListener = resultListener;
        this.jsBridge = jsBridge;

        initViews();
        setupWebView();
    }

    private void initViews() {
        webView = new PayStage(context);
        progressBar = new ProgressBar(context);
        parent.addView(webView);
        parent.addView(progressBar);
        // After addView into a FrameLayout both views carry generated FrameLayout params, which is
        // why the progress bar's params can be cast and given centre gravity.
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        webView.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams progressParams = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        progressParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        progressParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        progressParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressParams);
    }

    private void setupWebView() {
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // the back key is turned into a delete key press
                if ((event.getAction() == KeyEvent.ACTION_UP ) && keyCode == KeyEvent.KEYCODE_BACK) {
                    DeviceUtils.sendKeyPress(KeyEvent.KEYCODE_DEL);
                    return true;
                }
                return false;
            }
        });
        // Page scripts reach the JsBridge methods through the global object named "control".
        webView.addJavascriptInterface(jsBridge, "control");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true always cancels the original navigation. A URL under PAY_SERVER is
                // then loaded again by hand, and any other URL is dropped, so a link to another
                // host does nothing.
                if (url.startsWith(PAY_SERVER)) {
                    view.loadUrl(url);
                }
                return true;
            }

            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.logDebug("onPageStarted");
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.logDebug("onPageFinished");
                // Hiding the bar here also makes handleLoadError's isShown check fail after a page
                // has finished, so later errors only show a toast.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.logInfo("errorCode: " + errorCode + "    description: " + description + "    failingUrl: " + failingUrl);
                handleLoadError(errorCode);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
    }

    public void postPayData(String data) {
        LogUtils.logInfo("data: " + data);
        // The order string is sent as the raw POST body in UTF-8 bytes, without further escaping
        // here.
        webView.postUrl(PAY_SERVER + "payserver/tv/pay.jsp", EncodingUtils.getBytes(data, "utf-8"));
    }

    public void handleLoadError(int errorCode) {
        String msg;
        // ERROR_HOST_LOOKUP and ERROR_TIMEOUT, the latter also sent by the connectivity receiver,
        // show the network text. Every other code shows the generic retry message.
        switch (errorCode) {
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_TIMEOUT:
                msg = TextConstant.NETWORK_EXCEPTION;
                break;
            default:
                msg = "加载失败，请重试";
                break;
        }
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        // A failed result is sent only while the bar is visible, that is, during a page load.
        // Because the bar is hidden first, a second error in the same load only shows a toast.
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);

            // Builds the same Result shape the page sends, so PayController.close parses it and
            // sets RESULT_CANCELED for PAY_FAILED.
            Result result = new Result();
            result.ret = result.new Ret();
            result.ret.ret_code = Result.PAY_FAILED;
            result.ret.ret_msg = msg;
            resultListener.onResult(new Gson().toJson(result));
        }
    }

    interface PayResultListener {
        void onResult(String result);
    }
}
