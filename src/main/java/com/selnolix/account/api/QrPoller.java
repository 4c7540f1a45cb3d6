/*
 * Runs one background loop that, every intervalSeconds, starts a separate GET to the device's
 * polling URL and passes each successful body to the callback. The loop ends when stopPolling
 * clears the volatile flag or when the elapsed count reaches timeoutSeconds. A timeout shows a
 * toast and reports an error with code -5.
 */
package com.selnolix.account.api;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolix.account.callback.CallBack;
import com.selnolix.account.data.Message;
import com.selnolix.account.net.AccountHttp;
import com.selnolix.account.net.NetResult;
import com.selnolix.account.utils.CommonUtil;
import com.selnolix.account.utils.TaskRunner;
import com.selnolix.account.utils.TraceLog;

/**
 * Polls the server for QR code login events until stopped or timed out.
 */
public class QrPoller {

    private Context context;
    /**
     * Written under the object lock by startPolling and stopPolling, and read without the lock by
     * the background loop; volatile makes a stop visible to that loop.
     */
    private volatile boolean polling;
    /**
     * With 300 seconds and a 3-second interval, the loop makes at most 100 polls before it times
     * out.
     */
    private int timeoutSeconds;
    private int intervalSeconds;

    public QrPoller(Context context) {
        this.context = context;
        this.timeoutSeconds = 300;
        this.intervalSeconds = 3;
        this.polling = false;
    }

    public synchronized void startPolling(final CallBack<String> callBack) {
        // Prevents a second loop while one is already running.
        if (polling) {
            return;
        }
        polling = true;
        TaskRunner.getInstance().execute(new TaskRunner.BackgroundTask<String>() {
            @Override
            protected String doInBackground() {
                int time = 0;
                String event = null;
                while (polling) {
                    TraceLog.logDebug("-----------------" + contextName() + " start poll --------------");

                    final String url = "https://account.service.example/api/polling/" + CommonUtil.INSTANCE.getDeviceId(context.getApplicationContext());
                    // Each poll request runs as its own task that the loop does not wait for, so
                    // several requests can overlap and their responses can arrive in any order.
                    TaskRunner.getInstance().execute(new TaskRunner.BackgroundTask<NetResult>() {
                        @Override
                        protected NetResult doInBackground() {
                            try {
                                return AccountHttp.getInstance(context).get(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onResult(NetResult result) {
                            // A null result, meaning the request threw, is dropped silently;
                            // failures only call onError, never onComplete.
                            if (result != null) {
                                if (AccountHttp.getInstance(context).isSuccess(result)) {
                                    String message = result.getMessage();
                                    callBack.onComplete(message);
                                } else {
                                    Message msg = new Message();
                                    msg.setCode(result.getBusinessCode());
                                    msg.setMessage(result.getMessage());
                                    callBack.onError(new Gson().toJson(msg));
                                }
                            }
                        }
                    });

                    try {
                        // An interrupted sleep is caught, and the loop still counts the full
                        // interval.
                        Thread.sleep(intervalSeconds * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // time grows 3, 6, ... 300, and on the 100th iteration the loop breaks with
                    // "time_out".
                    time = time + intervalSeconds;
                    if (time >= timeoutSeconds) {
                        event = "time_out";
                        break;
                    }
                }
                // Null when the loop ended through stopPolling, in which case onResult does
                // nothing.
                return event;
            }

            @Override
            protected void onResult(String result) {
                // The error Message carries code -5, and its message is the string "time_out".
                if (result != null && result.equals("time_out")) {
                    TraceLog.logDebug("qr code page : " + context.toString());
                    Toast.makeText(context, "二维码已失效，请重新进入获取", Toast.LENGTH_LONG).show();
                    stopPolling();
                    Message msg = new Message();
                    msg.setCode("-5");
                    msg.setMessage(result);
                    callBack.onError(new Gson().toJson(msg));
                }
            }
        });
    }

    /**
     * Only clears the flag; the loop exits after its current sleep, and requests already in flight
     * can still deliver results.
     */
    public synchronized void stopPolling() {
        polling = false;
        TraceLog.logDebug("-----------------" + contextName() + " stop poll ---------------");
    }

    private String contextName() {
        if (context != null) {
            return context.getClass() != null ? context.getClass().getSimpleName() : "null";
        }
        return "null";
    }
}
