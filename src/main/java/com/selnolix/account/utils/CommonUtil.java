/*
 * Account helpers held by a single enum constant: a cached device id, clock-string conversions, a
 * remote clock read and token validity checks. isUserLogin loads the stored token and hands it to
 * isAccessTokenValid, which asks the server first. If the request yields nothing, it falls back to
 * isTimeNotOverdue, which in turn may call getNetTime when the device clock looks wrong. Network
 * work runs through TaskRunner, so callbacks may fire either at once on the caller's thread or
 * later on the main thread.
 */
package com.selnolix.account.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.selnolix.account.callback.CallBack;
import com.selnolix.account.data.AccessToken;
import com.selnolix.account.data.Message;
import com.selnolix.account.net.AccountHttp;
import com.selnolix.account.net.NetResult;
import com.selnolix.account.storage.AccountStore;
import com.selnolix.android.tv.KKFactoryManager;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public enum CommonUtil {
    INSTANCE;
    private String mDeviceId;

    /**
     * Computed once and kept in mDeviceId for the life of the process. It is the serial number up
     * to its first underscore, so "ABC123_X" gives "ABC123". If reading it throws, a random UUID
     * is stored instead and returned on every later call.
     */
    public String getDeviceId(Context ctx) {
        if (mDeviceId != null) {
            return mDeviceId;
        }
        try {
            String serialNum = new String(KKFactoryManager.getInstance(ctx.getApplicationContext())
                    .getSerialNumber()).trim();

            if (serialNum != null && serialNum.contains("_")) {
                serialNum = serialNum.substring(0, serialNum.indexOf("_"));
            }
            mDeviceId = serialNum;
        } catch (Exception e) {
            e.printStackTrace();
            mDeviceId = UUID.randomUUID().toString();
        }
        return mDeviceId;
    }
    

    /**
     * Returns null when the text does not match MM/dd/yyyy HH:mm:ss.
     */
    public Date timeStrToDate(String timeStr) {
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            date = df.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public String getTimeStr() {
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
        return dateFormat.format(now);
    }

    /**
     * Reads the Date header of an HTTP response on a pool thread. URLConnection.getDate gives 0
     * when the header is absent, which becomes the epoch and still counts as success, while an
     * IOException leaves null and reports error code -5.
     */
    public void getNetTime(final CallBack<Date> callback) {
        TaskRunner.getInstance().execute(new TaskRunner.BackgroundTask<Date>() {
            @Override
            protected Date doInBackground() {
                return fetchDate();
            }

            @Override
            protected void onResult(Date date) {
                deliver(date);
            }

            protected Date fetchDate() {
                Date result = null;
                try {
                    URL url=new URL("http://www.baidu.com");
                    URLConnection connection=url.openConnection();
                    connection.connect();
                    result = new Date(connection.getDate());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }

            protected void deliver(Date result) {
                if (result != null) {
                    callback.onComplete(result);
                } else {
                    callback.onError("-5");
                }
            }
        });
    }

    /**
     * A null token answers false and no network answers error -4, both synchronously before any
     * task starts.
     */
    public void isAccessTokenValid(final Context context, final AccessToken token,
                             final CallBack<Boolean> callback) {
        if (token == null) {
            callback.onComplete(false);
            return;
        }
        if (!isNetworkConnected(context)) {
            callback.onError("-4");
            return;
        }
        TaskRunner.getInstance().execute(new TaskRunner.BackgroundTask<NetResult>() {
            @Override
            protected NetResult doInBackground() {
                return fetchExpire();
            }

            @Override
            protected void onResult(NetResult result) {
                deliver(result);
            }

            protected NetResult fetchExpire() {
                NetResult result = null;
                Map<String, String> header = new HashMap<>();
                // The header value is the token type and access token joined by a space, such as
                // "Bearer abc".
                header.put("Authorization", String.format("%s %s", token.getToken_type(),
                        token.getAccess_token()));
                try {
                    result = AccountHttp.getInstance(context).get("https://account.example/api/expire", header);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            protected void deliver(NetResult result) {
                if (result != null) {
                    // A successful response is parsed as a Message and counts as valid only when
                    // its code is "0". A failed one is reported as the JSON of a Message holding
                    // the business code and message.
                    if (AccountHttp.getInstance(context).isSuccess(result)) {
                        String message = result.getMessage();
                        Message msg = new Gson().fromJson(message, Message.class);
                        callback.onComplete(msg != null && "0".equals(msg.getCode()));
                    } else {
                        Message msg = new Message();
                        msg.setCode(result.getBusinessCode());
                        msg.setMessage(result.getMessage());
                        callback.onError(new Gson().toJson(msg));
                    }
                } else {
                    // A null result means the request threw, so validity is judged from the stored
                    // start time and lifetime instead.
                    isTimeNotOverdue(context, callback, token.getStart_time(), token.getExpires_in());
                }
            }
        });
    }

    /**
     * startTime is in milliseconds and expiresIn is a whole number of seconds, and the token is
     * valid while the lifetime exceeds the elapsed seconds. For example, a start of 1,000,000 ms
     * and a current time of 4,601,000 ms give 3601 s elapsed, so "3600" answers false and "7200"
     * answers true.
     */
    public void isTimeNotOverdue(final Context context, final CallBack<Boolean> callback,
                                 final long startTime, final String expiresIn) {
        // Round-tripping through the string format drops milliseconds. The result is compared with
        // a fixed reference time, and a device clock earlier than it is treated as unset, so
        // remote time is fetched instead.
        Date currentTime = timeStrToDate(getTimeStr());
        Date timePoint = timeStrToDate("01/01/2016 00:00:00");
        final int expireSeconds = Integer.parseInt(expiresIn);
        if (currentTime.before(timePoint)) {   //before 01/01/2016 00:00:00, need net time
            if (isNetworkConnected(context)) {
                getNetTime(new CallBack<Date>() {
                    @Override
                    public void onError(String message) {
                        callback.onError(message);
                    }

                    @Override
                    public void onComplete(Date date) {
                        handleDate(date);
                    }

                    public void handleDate(Date date) {
                        long nowSeconds = (date.getTime() - startTime) / 1000;
                        if (expireSeconds > nowSeconds) {
                            callback.onComplete(true);
                        } else {
                            callback.onComplete(false);
                        }
                    }
                });
            } else {
                callback.onError("-4");
            }
        } else {
            long nowSeconds = (System.currentTimeMillis() - startTime) / 1000;
            if (expireSeconds > nowSeconds) {
                callback.onComplete(true);
            } else {
                callback.onComplete(false);
            }
        }
    }

    public void isUserLogin(final Context context, final CallBack<Boolean> callback) {
        AccessToken token = AccountStore.getInstance(context).getAccessToken();
        isAccessTokenValid(context, token, callback);
    }

    /**
     * True only when there is an active network and it reports connected.
     */
    public boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            isConnected = activeNetwork.isConnected();
        }
        return isConnected;
    }
}
