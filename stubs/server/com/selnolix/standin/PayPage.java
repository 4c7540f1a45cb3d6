/*
 * Stand-in for the pay server's page (pay.jsp), a billing service that cannot be had here, and for
 * the web engine that would load it (Robolectric's WebView loads nothing). Engine, a Robolectric
 * shadow of WebView, keeps what the pay screen posts; PayPage then does what the page does through
 * the "control" bridge: asks whether the network is up, encrypts the posted order and closes with a
 * result. It answers unpaid (ret_code 265015) unless a test's own call sets it paid.
 */
package com.selnolix.standin;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.selnolix.tvpay.pay.JsBridge;
import com.selnolix.tvpay.pay.PayActivity;
import com.selnolix.tvpay.pay.PayStage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

public class PayPage {
    private boolean paid;

    /** Only a test's own call makes the page answer paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The pay screen's web view. */
    public static PayStage stageOf(PayActivity activity) {
        ViewGroup root = activity.rootLayout;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof PayStage) {
                return (PayStage) root.getChildAt(i);
            }
        }
        throw new IllegalStateException("the pay screen has no PayStage");
    }

    /** What the pay screen posted to the page, or null when it posted nothing. */
    public static String postedOrder(PayActivity activity) {
        Engine engine = Shadow.extract(stageOf(activity));
        return engine.postData == null ? null : new String(engine.postData, StandardCharsets.UTF_8);
    }

    /** Where the pay screen posted the order, or null when it posted nothing. */
    public static String postedUrl(PayActivity activity) {
        Engine engine = Shadow.extract(stageOf(activity));
        return engine.postUrl;
    }

    /** The bridge the pay screen gave the page. */
    public static JsBridge control(PayActivity activity) {
        Engine engine = Shadow.extract(stageOf(activity));
        return (JsBridge) engine.getJavascriptInterface("control");
    }

    /** Runs the page once the pay screen has posted the order to it. */
    public void run(PayActivity activity) {
        String order = postedOrder(activity);
        if (order == null) {
            throw new IllegalStateException("nothing was posted to the pay page");
        }
        JsBridge control = control(activity);
        if (!control.isNetworkConnected()) {
            control.error("load_page_error");
            return;
        }
        // the page sends the encrypted order to the pay server, which this stand-in does not have
        control.encryption(order);
        if (paid) {
            control.close("{\"ret\":{\"ret_code\":\"0\",\"ret_msg\":\"支付成功\"}}");
        } else {
            control.close("{\"ret\":{\"ret_code\":\"265015\",\"ret_msg\":\"支付取消\"}}");
        }
    }

    /** The web engine: keeps where postUrl sends and the body it sends. */
    @Implements(WebView.class)
    public static class Engine extends ShadowWebView {
        private String postUrl;
        private byte[] postData;

        /**
         * Unlike WebView, whose postUrl loads the URL with the given bytes as a POST body, this
         * shadow loads nothing and only keeps the two arguments, so a second call replaces what
         * the first one kept.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.postUrl = url;
            this.postData = postData;
        }
    }
}
