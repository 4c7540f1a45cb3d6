/*
 * Wraps the shared HTTP client as a process-wide singleton that screens each GET or POST before
 * sending it and labels failures afterwards. A call first checks connectivity and, when headers
 * are passed, whether they hold an Authorization entry; if either check fails, it returns a
 * NetResult built locally without touching the network. Otherwise the request goes to HttpClient,
 * and any non-2xx result gets a business code: parsed from the JSON body for a 400, or -1 for
 * anything else.
 */
package com.selnolix.account.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.selnolix.account.data.Message;
import com.selnolix.account.utils.TraceLog;

import java.io.IOException;
import java.util.Map;

public class AccountHttp extends HttpClient {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile AccountHttp instance;
    private final Context context;
    private final Gson gson;

    private AccountHttp(Context context) {
        super(context);
        // Keeps the application context so the singleton does not hold on to whichever activity or
        // service first asked for it.
        this.context = context.getApplicationContext();
        this.gson = new Gson();
    }

    public static AccountHttp getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountHttp.class) {
                if (instance == null) {
                    // Only the first caller's context is used; contexts passed later are ignored.
                    instance = new AccountHttp(context);
                }
            }
        }
        return instance;
    }

    private void handleBusinessError(NetResult result) {
        // A 400 body is read as a Message JSON whose code and text replace the raw body in the
        // result.
        if (result.getCode().equals("400")) {  //find the businessCode
            Message message = gson.fromJson(result.getMessage(), Message.class);
            if (message == null) {
                // an empty body holds no business code, and counts as any other failure
                result.setBusinessCode("-1");
            } else {
                result.setBusinessCode(message.getCode());
                result.setMessage(message.getMessage());
            }
            TraceLog.logInfo("reset business error mBusinessCode to: " + result.getBusinessCode());
        } else {
            result.setBusinessCode("-1");
        }
    }


    @Override
    public NetResult get(String url) throws IOException {
        return get(url, null);
    }

    @Override
    public NetResult get(String url, Map headers) throws IOException {

        // A -1 HTTP code marks a result built locally; -4 is the business code returned when there
        // is no connection.
        if (isNetworkUnavailable()) {
            return new NetResult("-1", "-4", "-4");
        }

        // Example: a headers map holding only Content-Type stops here with business code 216,
        // while null headers skip the check and the request is sent.
        if (isMissingAuth(headers)) {
            return new NetResult("-1", "216", "216");
        }
        NetResult result = super.get(url, headers);
        if (!isSuccess(result)) {
            handleBusinessError(result);
        }
        return result;
    }

    @Override
    public NetResult post(String url, String json) throws IOException {
        return post(url, json, null);
    }

    @Override
    public NetResult post(String url, String json, Map headers) throws IOException {
        if (isNetworkUnavailable()) {
            return new NetResult("-1", "-4", "-4");
        }

        if (isMissingAuth(headers)) {
            return new NetResult("-1", "216", "216");
        }
        NetResult result = super.post(url, json, headers);
        if (!isSuccess(result)) {
            handleBusinessError(result);
        }
        return result;
    }

    private boolean isMissingAuth(Map headers) {
        return headers != null && headers.get("Authorization") == null;
    }

    public boolean isSuccess(NetResult result) {
        if (result == null || result.getCode() == null) {
            return false;
        }

        // Throws NumberFormatException for a non-numeric code; a locally built result with code -1
        // parses and counts as a failure.
        int code = Integer.parseInt(result.getCode());
        if (code >= 200 && code < 300) {
            return true;
        }
        return false;
    }

    private boolean isNetworkUnavailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
