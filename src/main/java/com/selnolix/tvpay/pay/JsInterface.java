/*
 * Bridges page script to Java: a registered instance exposes these annotated methods to script,
 * and each one passes its argument unchanged to the JsCallback given at construction and returns
 * the callback's result. Script calls run on the web view's bridge thread, not the UI thread.
 */
package com.selnolix.tvpay.pay;

/***********************************************************
 * DES:
 * 与js交互方法类
 * 通过将该类的对象传入WebView，js调用该类的方法实现交互
 ***********************************************************/
public class JsInterface {

    /**
     * Set once by the constructor; if it is null, every bridge call throws.
     */
    JsCallback mCallBack;

    public JsInterface(JsCallback callBack) {
        this.mCallBack = callBack;
    }

    @android.webkit.JavascriptInterface
    public void close(String ret){
        mCallBack.close(ret);
    }

    @android.webkit.JavascriptInterface
    public boolean isNetworkConnected(){
        return mCallBack.isNetworkConnected();
    }

    @android.webkit.JavascriptInterface
    public void error(String type){
        mCallBack.error(type);
    }

    @android.webkit.JavascriptInterface
    public String encryption(String content){
        return mCallBack.encryption(content);
    }

    @android.webkit.JavascriptInterface
    public String decrypt(String content){
        return mCallBack.decrypt(content);
    }

    /**
     * Script sees only the annotated methods above, never this interface, so a new callback method
     * also needs a matching forwarding method.
     */
    public interface JsCallback{
        void close(String ret);
        boolean isNetworkConnected();
        void error(String type);
        String encryption(String content);
        String decrypt(String content);
    }
}
