/*
 * Checks a single pay order, fills in device identifiers, validates it and launches PayActivity
 * with the order as a key=value string. The order overload of pay is the working entry point. It
 * stops early with a log line or a toast when the activity is null, the network is down or the
 * amount is not positive. Otherwise it writes the device id, Android id and Wi-Fi MAC into the
 * builder, then calls validate and then startPay. The result returns to the calling activity
 * through startActivityForResult with request code 0.
 */
package com.selnolix.tvpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.selnolix.account.utils.CommonUtil;
import com.selnolix.tvpay.data.TaskModel;
import com.selnolix.tvpay.data.TextConstant;
import com.selnolix.tvpay.data.builder.SelnolixPayAuthBuilder;
import com.selnolix.tvpay.data.builder.SelnolixPayGoodsBuilder;
import com.selnolix.tvpay.data.builder.SelnolixPayInfoBuilder;
import com.selnolix.tvpay.data.builder.SelnolixPayOrderBuilder;
import com.selnolix.tvpay.pay.PayActivity;
import com.selnolix.tvpay.utils.DeviceUtils;
import com.selnolix.tvpay.utils.LogUtils;
import com.selnolix.tvpay.utils.NetworkUtils;

public class KKPayClient {
    private Context mContext;

    private String TAG = KKPayClient.class.getSimpleName();

    public KKPayClient(Context context) {
        mContext = context;
    }

    public void pay(@NonNull Activity activity, SelnolixPayOrderBuilder orderBuilder) {
        if (activity == null) {
            LogUtils.logError(TAG, "context can't be null");
            return;
        }

        if (!NetworkUtils.isNetworkConnected(activity)) {
            Toast.makeText(activity, TextConstant.NETWORK_EXCEPTION, Toast.LENGTH_SHORT).show();
            return;
        }

        // Zero is rejected here even though Request.validatePayAmount lets zero through, so an
        // amount of 0 never reaches validation.
        if (orderBuilder.getPayAmount() <= 0) {
            Toast.makeText(activity, "买" + orderBuilder.getPayAmount() + "件商品？你逗我？", Toast.LENGTH_SHORT).show();
            return;
        }

        String deviceId = CommonUtil.INSTANCE.getDeviceId(activity);
        // A null device id becomes an empty string, which Request.toString then leaves out of the
        // order string.
        orderBuilder.setDeviceId(deviceId ==null?"":deviceId);
        String androidId=Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        orderBuilder.setAndroidId(androidId);
        String macAddr= DeviceUtils.getMacAddress(activity);
        orderBuilder.setWifi_mac(macAddr);
        // validate runs only after the device fields are set, so it sees the complete order;
        // nothing catches what it throws here, so any exception leaves pay and no activity starts.
        orderBuilder.validate();
        startPay(activity, orderBuilder);
    }


    @Deprecated
    public void pay(@NonNull Activity activity, SelnolixPayGoodsBuilder goodsBuilder) {
        LogUtils.logDebug("使用星河后台支付功能暂未开放");
    }

    @Deprecated
    public void query(SelnolixPayInfoBuilder infoBuilder, TaskModel.TaskCallBack callBack) {
        LogUtils.logDebug("商品查询暂功能未开放");
    }

    @Deprecated
    public void authenticate(SelnolixPayAuthBuilder authBuilder, TaskModel.TaskCallBack callBack) {
        LogUtils.logDebug("商品鉴权暂功能未开放");
    }

    private void startPay(Activity activity, SelnolixPayOrderBuilder builder) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra carries Request.toString output, an ampersand-joined key=value string, not a
        // serialized object.
        intent.putExtra("com.selnolix.tvpay.OrderInfo", builder.getRequest().toString());

        try {
            // A start failure, for example when PayActivity is not declared in the host manifest,
            // is caught and shown as a long toast instead of ending the app.
            activity.startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "支付出错，请检查是否注册支付组件", Toast.LENGTH_LONG).show();
        }
    }

    public void destroy() {

    }
}
