/*
 * Contracts for the authentication, info query and order creation tasks, where each call takes a
 * target URL, a TaskCallBack and a UucCallback.
 */
package com.selnolix.tvpay.data;

import com.selnolix.tvpay.uuc.UucCallback;

public interface TaskModel {
    interface AuthenticationModel {
        void authenticate(String url, TaskCallBack callBack, UucCallback callback);
    }

    interface InfoModel {
        void query(String url, TaskCallBack callBack, UucCallback callback);
    }

    interface OrderModel {
        void createOrder(String url, TaskCallBack callBack, UucCallback callback);
    }

    /**
     * Success and failure both hand the caller a Result object.
     */
    interface TaskCallBack {
        void onSuccess(Result result);

        void onFailure(Result result);
    }

    void clean();
}
