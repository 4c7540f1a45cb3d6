/*
 * Builds one OkHttp client with fixed timeouts, the token-refresh interceptor and a TLS setup that
 * trusts a bundled certificate, then turns GET and POST calls into NetResult objects. Both request
 * methods add a JSON content type and the caller's headers, log those headers with the
 * Authorization value masked, run the call synchronously and hand the response to parseResponse.
 * That method records the HTTP status as a string and the raw body as the message, whether the
 * status was successful or not, so callers decide success themselves.
 */
package com.selnolix.account.net;

import android.content.Context;

import com.selnolix.account.utils.TraceLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
    public final String logTag = "okHttp";
    private OkHttpClient client;
    public final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public HttpClient(Context context) {
        SslUtil.SslResult sslConfig = null;

        try {
            // Trusts the certificate shipped as the asset server.cer; if it cannot be opened, the
            // config falls back to the system trust store alone.
            sslConfig = SslUtil.createSslConfig(new InputStream[]{context.getAssets().open("server.cer")}, null, null);
        } catch (Exception e) {
            sslConfig = SslUtil.createSslConfig(null, null, null);
        }

        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new TokenInterceptor(context))
                .sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager)
                .build();
    }

    public Response execute(Request request) throws IOException {
        // Blocks until the response arrives, so callers must not run on the Android main thread.
        return client.newCall(request).execute();
    }


    public NetResult get(String url) throws IOException {
        return get(url, null);
    }

    public NetResult get(String url, Map<String, String> headers) throws IOException {
        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("Content-Type", "application/json");
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
                // Only the log line is masked; the real value is still sent.
                String value = "Authorization".equalsIgnoreCase(entry.getKey()) ? "***" : entry.getValue();
                TraceLog.logDebug("header: " + entry.getKey() + " : " + value);
            }
        }
        Request request = requestBuilder.url(url).build();

        TraceLog.logInfoTagged(logTag, "get data from " + url);
        Response response = execute(request);
        return parseResponse(response);
    }


    private NetResult parseResponse(Response response) throws IOException {
        // Reading the body as a string consumes it, so the message holds the only copy of the
        // response text.
        String respResult = response.body().string();
        TraceLog.logInfoTagged(logTag, "receive NetResult: " + respResult);
        if (response.isSuccessful()) {
            NetResult netResult = new NetResult();

            netResult.setCode(response.code() + "");
            netResult.setMessage(respResult);
            return netResult;
        }
        TraceLog.logErrorTagged(logTag, "Unexpected code " + response);

        NetResult netResult = new NetResult();

        netResult.setCode(response.code() + "");
        netResult.setMessage(respResult);
        response.body().close();
        return netResult;
    }

    public NetResult post(String url, String json) throws IOException {
        return post(url, json, null);
    }

    public NetResult post(String url, String json, Map<String, String> headers) throws IOException {
        if (json == null) {
            // A null body is sent as an empty string of JSON type.
            json = "";
        }
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);

        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("Content-Type", "application/json");

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
                String value = "Authorization".equalsIgnoreCase(entry.getKey()) ? "***" : entry.getValue();
                TraceLog.logDebug("header: " + entry.getKey() + " : " + value);
            }
        }

        Request request = requestBuilder.url(url).post(requestBody).build();

        TraceLog.logInfoTagged(logTag, "post data: " + json + " ---->> " + url);
        Response response = execute(request);
        return parseResponse(response);
    }
}
