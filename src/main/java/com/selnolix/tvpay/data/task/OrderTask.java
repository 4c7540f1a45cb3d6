/*
 * Sends an order-creation request in the background and hands the outcome to the callback. The
 * caller's query string goes unchanged after '?' on the order endpoint. onPostExecute reads
 * ret_code from a bare Result parse and, on Result.SUCCESS, parses the body again as OrderResult
 * for onSuccess. Any other code passes the parsed Result to onFailure, while no reply, a zero
 * success flag, bad JSON or a missing ret produce a built failure with code 160001 and the
 * server-error text.
 */
package com.selnolix.tvpay.data.task;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selnolix.tvpay.data.OrderResult;
import com.selnolix.tvpay.data.Result;
import com.selnolix.tvpay.data.TaskModel;
import com.selnolix.tvpay.data.TextConstant;
import com.selnolix.tvpay.utils.AsyncTaskRunner;
import com.selnolix.tvpay.utils.HttpUtils;
import com.selnolix.tvpay.utils.LogUtils;
import com.selnolix.tvpay.uuc.UucCallback;

import java.io.IOException;

/**
 * 
 * 订单异步线程任务
 * 
 * 
 */
public class OrderTask implements TaskModel, TaskModel.OrderModel {
	private AsyncTaskRunner mTaskWorker = new AsyncTaskRunner();
	private static TaskCallBack mCallBack;

	@Override
	public void createOrder(final String request, final TaskCallBack callBack,
			UucCallback callback) {
		mCallBack = callBack;
		mTaskWorker.execute(new AsyncTaskRunner.BackgroundTask<HttpUtils.HttpResult>() {
			@Override
			protected HttpUtils.HttpResult doInBackground() {
				String url = "https://tvpay.example/kkpayserver/PurchaseKKOrder/purchaseorder.do";
				LogUtils.logInfo(url);
				HttpUtils.HttpResult result = null;
				try {
					// An IOException is printed and swallowed, and the null result then takes the
					// built-failure path.
					result = HttpUtils.fetch(url + "?" + request);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(HttpUtils.HttpResult result) {
				if (result != null && result.getSuccess() != 0) {
					// success
					String resultJson = result.getBody();
					LogUtils.logDebug(resultJson);
					Gson gson = new Gson();
					Result ret = null;
					try {
						ret = gson.fromJson(resultJson, Result.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					// Calling again with null runs the else branch below, so this path reports
					// failure once and never reaches onSuccess.
					if (ret == null || ret.ret == null) {
						// a body with no ret, such as an error page, fails like no reply
						onPostExecute(null);
					} else if (Result.SUCCESS.equals(ret.ret.ret_code)) {
						OrderResult res = gson.fromJson(resultJson, OrderResult.class);
						callBack.onSuccess(res);
					}else{
						callBack.onFailure(ret);
					}
				} else {
					Result ret = new Result();
					ret.ret = ret.new Ret();
					ret.ret.ret_code = "160001";
					ret.ret.ret_msg = TextConstant.SERVER_ERROR;
					callBack.onFailure(ret);
				}
			}

		});
	}

	@Override
	public void clean() {
		// Shuts down the worker that createOrder uses; call it once the order flow is finished.
		mTaskWorker.shutdown();
	}

	private static Handler mHandler = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == 1) {
				// 成功
				LogUtils.logDebug("call onComplete");
				mCallBack.onSuccess((OrderResult) message.obj);
			} else {
				// 失败
				LogUtils.logDebug("call onError");
				mCallBack.onFailure((Result) message.obj);
			}

		}
	};
}
