/*
 * Implements the account API over a local token store and an HTTP client, handing every outcome to
 * a caller-supplied CallBack. Network work runs in TaskRunner background tasks whose onResult
 * turns a NetResult into either a parsed payload or a JSON-serialized Message error. On failure,
 * most paths call onError and then onComplete(null), so a null completion marks the end of a
 * failed call. The stored AccessToken ties the flows together: QR login saves it, login and
 * refreshToken read it, and refreshToken can clear it. One lazily created QrPoller is shared by
 * verifyCode, which starts it, and bindThirdParty, which stops and drops it.
 */
package com.selnolix.account.api;

import android.content.Context;

import com.google.gson.Gson;
import com.selnolix.account.callback.CallBack;
import com.selnolix.account.data.AccessToken;
import com.selnolix.account.data.ConfidenceKey;
import com.selnolix.account.data.LaunchQRCode;
import com.selnolix.account.data.Message;
import com.selnolix.account.data.QRCode;
import com.selnolix.account.data.UserInfo;
import com.selnolix.account.net.AccountHttp;
import com.selnolix.account.net.NetResult;
import com.selnolix.account.storage.AccountStore;
import com.selnolix.account.utils.CommonUtil;
import com.selnolix.account.utils.Md5Util;
import com.selnolix.account.utils.TaskRunner;
import com.selnolix.account.utils.TraceLog;

import java.util.HashMap;
import java.util.Map;

public class AccountApiImpl implements AccountApi {

    /**
     * Passed to AccountStore, AccountHttp and CommonUtil.getDeviceId on every call, so it must
     * stay usable for the life of this object.
     */
    private Context context;
    /**
     * Created on the first verifyCode for type 0 and reused after that; bindThirdParty type 0
     * stops it and sets it back to null.
     */
    private QrPoller qrPoller;
    /**
     * One Gson instance serializes request bodies and error Messages and parses every response
     * body.
     */
    private Gson gson;

    public AccountApiImpl(Context context) {
        this.context = context;
        this.gson = new Gson();
    }

    @Override
    public void checkLogin(final CallBack<Boolean> callBack) {
        callBack.onComplete(true);
    }

    @Override
    public void logout(final CallBack<Boolean> callBack) {
        callBack.onComplete(true);
    }

    @Override
    public void getUserInfo(final CallBack<UserInfo> callBack) {
        // Reads the cached profile that verifyCode saves after a QR login completes.
        UserInfo userInfo = AccountStore.getInstance(context).getUserInfo();
        if (userInfo == null) {
            Message message = new Message();
            message.setCode("216");
            message.setMessage("用户未登录");
            callBack.onError(gson.toJson(message));
        }
        callBack.onComplete(userInfo);
    }

    @Override
    public void login(final String appId, final String appSecret, final CallBack<String> callBack) {
        // A null or empty appId or appSecret is rejected before any storage or network access,
        // with code -3 in a JSON Message, followed by onComplete(null).
        if (appId == null || appSecret == null || appId.equals("") || appSecret.equals("")) {
            Message message = new Message();
            message.setCode("-3");
            message.setMessage("参数错误");
            callBack.onError(gson.toJson(message));
            callBack.onComplete(null);
            return;
        }

        // Login needs a token that an earlier QR login already stored; without one it fails with
        // code 216 and makes no request.
        final AccessToken accessToken = AccountStore.getInstance(context).getAccessToken();
        if (accessToken == null) {
            Message message = new Message();
            message.setCode("216");
            message.setMessage("用户未登录");
            callBack.onError(gson.toJson(message));
            callBack.onComplete(null);
            return;
        }

        // The validity check reports asynchronously through a raw CallBack, so its result arrives
        // as an Object and is cast to Boolean; a token that is present but invalid fails with code
        // 401.
        CommonUtil.INSTANCE.isAccessTokenValid(this.context, accessToken, new CallBack() {
            @Override
            public void onComplete(Object result) {
                boolean valid = (Boolean) result;
                if (valid) {
                    // Exchanges the stored user-center access token, together with the app
                    // credentials, for an app-level token string.
                    applyToken(appId, appSecret, accessToken.getAccess_token(), callBack);
                } else {
                    Message message = new Message();
                    message.setCode("401");
                    message.setMessage("用户中心token失效");
                    callBack.onError(gson.toJson(message));
                    callBack.onComplete(null);
                }
            }

            @Override
            public void onError(String error) {
                // Errors from the validity check are forwarded unchanged, not wrapped in a
                // Message.
                callBack.onError(error);
                callBack.onComplete(null);
            }
        });
    }

    @Override
    public void register(final String appId, final String appSecret, final String randomNum, final CallBack<String> callBack) {
        // All three arguments must be non-null and non-empty; otherwise nothing is fetched and
        // code -3 is reported.
        if (appId == null || appSecret == null || randomNum == null || appId.equals("") || appSecret.equals("") || randomNum.equals("")) {
            Message message = new Message();
            message.setCode("-3");
            message.setMessage("参数错误");
            callBack.onError(gson.toJson(message));
            callBack.onComplete(null);
            return;
        }

        fetchConfidenceKey(appId, appSecret, new CallBack() {
            @Override
            public void onComplete(Object result) {
                // The sign is the MD5 of randomNum followed by the server's confidence key,
                // uppercased. For example, randomNum "1234" and key "abc" hash the string
                // "1234abc".
                String md5String = randomNum + result;
                String sign = Md5Util.md5(md5String).toUpperCase();
                // Only the computed sign reaches the caller; the confidence key itself is neither
                // returned nor stored.
                callBack.onComplete(sign);
                TraceLog.logInfo("refresh confidence key from server : randomNum: " + randomNum);
            }

            @Override
            public void onError(String error) {
                callBack.onError(error);
                callBack.onComplete(null);
                TraceLog.logInfo("refresh confidence key fail: " + error);
            }
        });
    }

    /**
     * POSTs the app credentials, the user access token and the device serial to the access_token
     * endpoint. On success it completes with only the new token string, which is not saved to
     * AccountStore.
     */
    private void applyToken(final String appId, final String appSecret, final String accessToken, final CallBack<String> callBack) {
        if (appId == null || appSecret == null) {
            callBack.onError("207");
            return;
        }

        // doInBackground performs the blocking request, and onResult then receives its NetResult,
        // or null when the request threw.
        TaskRunner.getInstance().execute(new TaskRunner.BackgroundTask<NetResult>() {
            @Override
            protected NetResult doInBackground() {
                try {
                    // The map is serialized with Gson into a JSON object that forms the request
                    // body.
                    Map<String, String> args = new HashMap<>();
                    args.put("app_id", appId);
                    args.put("app_secret", appSecret);
                    args.put("grant_type", "apply_token");
                    args.put("access_token", accessToken);
                    args.put("sn", CommonUtil.INSTANCE.getDeviceId(context));
                    return AccountHttp.getInstance(context)
                            .post("https://account.service.example/oauth2/access_token", gson.toJson(args));
                } catch (Exception e) {
                    // A thrown exception becomes a null result, which onResult reports as code -1.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onResult(NetResult result) {
                if (result != null) {
                    if (AccountHttp.getInstance(context).isSuccess(result)) {
                        String message = result.getMessage();
                        // The response's message field holds a JSON body that is parsed as an
                        // AccessToken.
                        AccessToken accessToken = gson.fromJson(message, AccessToken.class);
                        callBack.onComplete(accessToken.getAccess_token());
                    } else {
                        Message message = new Message();
                        // Server-side failures keep the server's business code and message in the
                        // JSON Message passed to onError.
                        message.setCode(result.getBusinessCode());
                        message.setMessage(result.getMessage());
                        callBack.onError(gson.toJson(message));
                        callBack.onComplete(null);
                    }
                } else {
                    Message message = new Message();
                    message.setCode("-1");
                    message.setMessage("系统未知错误");
                    callBack.onError(gson.toJson(message));
                    callBack.onComplete(null);
                }
            }
        });
    }

    /**
     * Fetches the per-app, per-device confidence key that register mixes into its sign. It follows
     * the same request, parse and error pattern as applyToken, and completes with the key string.
     */
    private void fetchConfidenceKey(final String appId, final String appSecret, final CallBack<String> callBack) {
        TaskRunner.getInstance().execute(new TaskRunner.BackgroundTask<NetResult>() {
            @Override
            protected NetResult doInBackground() {
                try {
                    // Declared with Object keys and values, but Gson still produces the same flat
                    // JSON object as in applyToken.
                    Map<Object, Object> args = new HashMap<>();
                    args.put("app_id", appId);
                    args.put("app_secret", appSecret);
                    args.put("sn", CommonUtil.INSTANCE.getDeviceId(context));
                    return AccountHttp.getInstance(context)
                            .post("https://account.service.example/api/confidence_key", gson.toJson(args));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onResult(NetResult result) {
                if (result != null) {
                    if (AccountHttp.getInstance(context).isSuccess(result)) {
                        String message = result.getMessage();
                        ConfidenceKey confidenceKey = gson.fromJson(message, ConfidenceKey.class);
                        callBack.onComplete(confidenceKey.getKey());
                    } else {
                        Message message = new Message();
                        message.setCode(result.getBusinessCode());
                        message.setMessage(result.getMessage());
                        callBack.onError(gson.toJson(message));
                        callBack.onComplete(null);
                    }
                } else {
                    Message message = new Message();
                    message.setCode("-1");
                    message.setMessage("系统未知错误");
                    callBack.onError(gson.toJson(message));
                    callBack.onComplete(null);
                }
            }
        });
    }

    @Override
    public void sendVerifyCode(int type, final CallBack<String> callBack) {
        switch (type) {
            case 0:
                TaskRunner.getInstance().execute(new TaskRunner.BackgroundTask<NetResult>() {
                    @Override
                    protected NetResult doInBackground() {

                        try {
                            // Produces a GET URL of the form
                            // .../api/qrcode/login?app_id=YOUR_APP_ID&sn=<deviceId>&channel=tv.
                            StringBuilder builder = new StringBuilder();
                            builder.append("https://account.service.example/api/qrcode");
                            builder.append("/login");
                            builder.append("?app_id=").append("YOUR_APP_ID");
                            builder.append("&sn=").append(CommonUtil.INSTANCE.getDeviceId(context));
                            builder.append("&channel=tv");

                            return AccountHttp.getInstance(context).get(builder.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onResult(NetResult result) {
                        if (result != null) {
                            String message = result.getMessage();
                            if (AccountHttp.getInstance(context).isSuccess(result)) {
                                QRCode qrCode = gson.fromJson(message, QRCode.class);
                                // Completes with only the uri field of the parsed QRCode response.
                                callBack.onComplete(qrCode.getUri());
                            } else {
                                Message msg = new Message();
                                msg.setCode(result.getBusinessCode());
                                msg.setMessage(result.getMessage());
                                callBack.onError(gson.toJson(msg));
                                callBack.onComplete(null);
                            }
                        } else {
                            Message msg = new Message();
                            msg.setCode("-1");
                            msg.setMessage("系统未知错误");
                            callBack.onError(gson.toJson(msg));
                            callBack.onComplete(null);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void verifyCode(int type, final CallBack callBack) {
        switch (type) {
            case 0:
                // Reusing the instance matters because startPolling ignores calls while a poll
                // loop is already running, so a repeated verifyCode does not start a second loop.
                if (qrPoller == null) {
                    qrPoller = new QrPoller(context);
                }
                qrPoller.startPolling(new CallBack<String>() {
                    @Override
                    public void onComplete(String result) {

                        try {
                            // Every successful poll body is parsed first as a generic Message so
                            // its type field can select the branch; other types fall through and
                            // polling continues.
                            Message message = gson.fromJson(result, Message.class);
                            // A body with no type makes getType() null, and the resulting
                            // exception is swallowed by the catch below, so such a poll is
                            // skipped.
                            if (message.getType().equals("SCAN_QRCODE")) {
                                callBack.onComplete("SCAN_QRCODE");
                                return;
                            }

                            if (message.getType().equals("LOGIN")) {
                                // The same body is parsed again as LaunchQRCode to read its nested
                                // token data.
                                LaunchQRCode launchQRCode = gson.fromJson(result, LaunchQRCode.class);

                                AccessToken accessToken = new AccessToken();
                                LaunchQRCode.DataBean dataBean = launchQRCode.getData();
                                accessToken.setAccess_token(dataBean.getAccess_token());
                                accessToken.setRefresh_token(dataBean.getRefresh_token());
                                accessToken.setExpires_in(dataBean.getExpires_in());
                                accessToken.setToken_type(dataBean.getToken_type());
                                // The token is saved before the user-info request, so it stays
                                // stored even if that request later fails.
                                AccountStore.getInstance(context).saveAccessToken(accessToken);

                                // Stopping here ends the loop, but requests the poller has already
                                // started can still deliver events after this point.
                                qrPoller.stopPolling();

                                TaskRunner.getInstance().execute(new TaskRunner.BackgroundTask<NetResult>() {
                                    @Override
                                    protected NetResult doInBackground() {
                                        try {
                                            // The user-info request is authorized with the token
                                            // just received, through buildAuthHeaders.
                                            return AccountHttp.getInstance(context).get("https://account.service.example/api/info", buildAuthHeaders(accessToken));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onResult(NetResult result) {
                                        if (result != null) {
                                            String message = result.getMessage();
                                            if (AccountHttp.getInstance(context).isSuccess(result)) {
                                                UserInfo userInfo = gson.fromJson(message, UserInfo.class);
                                                // "LOGIN" is reported only after the profile is
                                                // stored, so getUserInfo can return it right away.
                                                AccountStore.getInstance(context).saveUserInfo(userInfo);
                                                callBack.onComplete("LOGIN");
                                            } else {
                                                Message msg = new Message();
                                                msg.setCode(result.getBusinessCode());
                                                msg.setMessage(result.getMessage());
                                                callBack.onError(gson.toJson(msg));
                                                callBack.onComplete(null);
                                            }
                                        } else {
                                            Message msg = new Message();
                                            msg.setCode("-1");
                                            msg.setMessage("系统未知错误");
                                            callBack.onError(gson.toJson(msg));
                                            callBack.onComplete(null);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // unparseable poll responses are ignored
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Poll errors, including the poller's timeout error with code -5, are
                        // forwarded and followed by onComplete(null).
                        callBack.onError(error);
                        callBack.onComplete(null);
                    }
                });
                break;
        }
    }

    @Override
    public void bindThirdParty(int type, CallBack callBack) {
        switch (type) {
            case 0:
                if (qrPoller != null) {
                    qrPoller.stopPolling();
                    qrPoller = null;
                }
                break;
        }
    }

    @Override
    public void refreshToken(final CallBack callBack) {
        final AccessToken accessToken = AccountStore.getInstance(context).getAccessToken();
        if (accessToken == null) {
            // With no stored token, only onError is called, with the bare string "216" rather than
            // a JSON Message.
            callBack.onError("216");
            return;
        }
        TaskRunner.getInstance().execute(new TaskRunner.BackgroundTask<NetResult>() {
            @Override
            protected NetResult doInBackground() {
                try {
                    return AccountHttp.getInstance(context).post("https://account.service.example/api/logout", "", buildAuthHeaders(accessToken));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onResult(NetResult result) {
                if (result != null) {
                    String message = result.getMessage();
                    if (AccountHttp.getInstance(context).isSuccess(result)) {
                        Message msg = gson.fromJson(message, Message.class);
                        // A successful HTTP result with any code other than "0" leaves the stored
                        // credentials in place.
                        if (msg.getCode().equals("0")) {
                            AccountStore.getInstance(context).clearAccessToken();
                            AccountStore.getInstance(context).clearUserInfo();
                        }
                        // The raw response body is passed to the caller whether or not the
                        // credentials were cleared.
                        callBack.onComplete(message);
                    } else {
                        Message msg = new Message();
                        msg.setCode(result.getBusinessCode());
                        msg.setMessage(result.getMessage());
                        callBack.onError(gson.toJson(msg));
                        callBack.onComplete(null);
                    }
                } else {
                    Message msg = new Message();
                    msg.setCode("-1");
                    msg.setMessage("系统未知错误");
                    callBack.onError(gson.toJson(msg));
                    callBack.onComplete(null);
                }
            }
        });
    }

    /**
     * Builds a single Authorization header from the token type and value; for example, type
     * "Bearer" and token "xyz" give "Bearer xyz". A null token yields a null map instead of an
     * empty one.
     */
    private Map<String, String> buildAuthHeaders(AccessToken accessToken) {
        if (accessToken != null) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", String.format("%s %s", accessToken.getToken_type(), accessToken.getAccess_token()));
            return headers;
        }
        return null;
    }
}
