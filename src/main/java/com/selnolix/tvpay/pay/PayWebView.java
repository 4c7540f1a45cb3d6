/*
 * Builds the payment web view and a centered spinner inside the given container, then exposes a
 * JsInterface to page script under the name "control". The web view starts fully transparent with
 * the spinner showing; onPageFinished reveals the page and sets pageLoaded, which also turns on
 * the back-key remap. A load error shows a toast. While the spinner is still shown, it also sends
 * a failure Result as JSON to the NetErrorListener, which ends the payment flow.
 */
package com.selnolix.tvpay.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.selnolix.tvpay.utils.DeviceInfo;
import com.selnolix.tvpay.utils.LogUtil;

/***********************************************************
 * DES:
 * 初始化WebView并设置一些属性
 * 注入JsInterface供js调用
 ***********************************************************/
public final class PayWebView {

    /** The pay server: its pages talk through the "control" bridge, so the web view loads no other site. */
    static final String PAY_SERVER = "https://pay.example/";

    /**
     * PresenterOfPay posts the order straight to this web view.
     */
    PayStage webView;
    ProgressBar progressBar;
    Context appContext;
    ViewGroup container;
    NetErrorListener listener;
    JsInterface jsInterface;
    /**
     * Reset only in the constructor and set on every finished load, so once true it stays true; it
     * gates the back-key remap.
     */
    boolean pageLoaded = false;

    public PayWebView(ViewGroup group, NetErrorListener listener, JsInterface inter) {
        container = group;
        pageLoaded = false;
        appContext = container.getContext();
        this.listener = listener;
        jsInterface = inter;
        // The web view uses the application context, while the spinner and the toasts use the
        // container's context.
        webView = new PayStage(appContext.getApplicationContext());
        progressBar = new ProgressBar(appContext);
        container.addView(webView);
        container.addView(progressBar);
        // getLayoutParams is non-null only after addView, so both views must be added before these
        // edits. The FrameLayout cast below requires the container to produce
        // FrameLayout.LayoutParams.
        ViewGroup.LayoutParams lp = webView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        webView.setLayoutParams(lp);

        FrameLayout.LayoutParams progressLp = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        progressLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        progressLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        progressLp.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressLp);

        // Kept invisible until a page finishes, so a blank or half-drawn page never shows behind
        // the spinner.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setAlpha(0.0f);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view,int keyCode,KeyEvent keyEvent) {
                // After a page has loaded, a Back key-down is consumed and
                // DeviceInfo.sendDeleteKey() is called instead. Before that, or on key-up, Back
                // falls through to the default handling.
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && pageLoaded && keyCode == KeyEvent.KEYCODE_BACK){
                    DeviceInfo.sendDeleteKey();
                    return true;
                }
                return false;
            }
        });
        // Page script reaches the JsInterface methods through the global object named control.
        webView.addJavascriptInterface(jsInterface, "control");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true always cancels the web view's own navigation. Only URLs starting
                // with PAY_SERVER are loaded again explicitly, so links to any other host go
                // nowhere.
                if (url.startsWith(PAY_SERVER)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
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
                LogUtil.logDebug("onPageStarted");
                // Shown again on every navigation, so each new load hides the page behind the
                // spinner.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.logDebug("onPageFinished");
                progressBar.setVisibility(View.GONE);
                // From here on, the back-key remap stays active.
                webView.setAlpha(1.0f);
                pageLoaded = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.logInfo("errorCode: " + errorCode + "    description: " + description + "    failingUrl: " + failingUrl);
                showError(errorCode);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, and the page never continues past it.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Timeout and host-lookup errors map to TextConstant.NETWORK_EXCEPTION; every other code gets
     * the generic retry text. For example, ERROR_TIMEOUT toasts the network message.
     */
    public void showError(int errorCode) {
        String toast;
        switch (errorCode) {
            case WebViewClient.ERROR_TIMEOUT://超时
            case WebViewClient.ERROR_HOST_LOOKUP://该错误一般表示找不到主机
                toast = TextConstant.NETWORK_EXCEPTION;
                break;
            default:
                toast = "加载失败，请重试";
                break;
        }
        Toast.makeText(appContext, toast, Toast.LENGTH_LONG).show();


        // A shown spinner means a load is in progress and nothing has been reported yet. Hiding it
        // here means a second error in the same load only toasts, so netErrorReturn fires at most
        // once per load.
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);

            Result resultInfo = new Result();
            // Ret is an inner class, so it must be created through the Result instance.
            resultInfo.ret = resultInfo.new Ret();
            resultInfo.ret.ret_code = Result.PAY_FAILED;
            resultInfo.ret.ret_msg = toast;
            // Sends the same JSON shape that the page passes to close: ret_code PAY_FAILED, with
            // the toast text as ret_msg.
            listener.netErrorReturn(new Gson().toJson(resultInfo));
        }
    }

    interface NetErrorListener {
        void netErrorReturn(String errorInfo);
    }
}
