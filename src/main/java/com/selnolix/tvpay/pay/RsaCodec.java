/*
 * Handles RSA with one fixed public key for the pay page's bridge calls. encrypt turns the page's
 * parameter string into JSON through PayParamsProcessor, encrypts it, then Base64-encodes and
 * URL-encodes the result. decrypt undoes the Base64 and RSA steps on a polling reply and parses it
 * as JsonOfPolling. It then reduces the pay channel and trade status to a ret_code/ret_msg query
 * string for the page. Both methods are static; an instance only holds a Context.
 */
package com.selnolix.tvpay.pay;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selnolix.tvpay.data.JsonOfPolling;
import com.selnolix.tvpay.data.Result;
import com.selnolix.tvpay.utils.Base64Utils;
import com.selnolix.tvpay.utils.LogUtil;
import com.selnolix.tvpay.utils.RsaUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/***********************************************************
 * DES: 使用公钥加解密的实现
 ***********************************************************/
public final class RsaCodec{

    /**
     * Public key as Base64 text; RsaUtil uses it in both directions.
     */
    private static final String BASE64KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCXpnwIFhzhigsAn8Rpl2QhFZwZLD1QKnkdZ+f6/v9y4ptZbF9m03ogcLPSREbxuoZR75ujLx7h+1UbgFhLKpW3X/uUDC6ksxrQoO4biVqhdKY9x215l4OYMNRANakO89eHjhrQcGig24bro6+yXtZZLSMFhpBq5U8H41UU2tIdtQIDAQAB";

    Context context;
    public RsaCodec(Context context) {
        this.context = context;
    }

    /**
     * RSA加密时，需要参数的转化
     */
    public static String encrypt(String source) {
        LogUtil.logInfo("source:"+source);
        String jsonSource = source;
        // Null or empty input skips conversion, and an empty string is encrypted instead.
        if (TextUtils.isEmpty(jsonSource)) {
            jsonSource = "";
        } else {
            jsonSource = new PayParamsProcessor(null).convertToJson(jsonSource);
        }
        LogUtil.logInfo("jsonSource:" + jsonSource);

        String encodedData = "";
        try {
            // getBytes uses the platform default charset. Any failure leaves encodedData empty,
            // and the method then returns an empty string rather than throwing.
            encodedData = Base64Utils.encode(RsaUtil.encryptWithPublicKey(jsonSource.getBytes(),BASE64KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String urlEncodedData = "";
        try {
            // Makes Base64's '+', '/' and '=' safe inside a query string; for example, "a+b="
            // becomes "a%2Bb%3D".
            urlEncodedData = URLEncoder.encode(encodedData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlEncodedData;
    }

    /**
     * 定时请求中，返回参数处理
     */
    public static String decrypt(String strParams) {
        LogUtil.logInfo("strParams:" + strParams);

        String dest_params = "";
        byte[] dataConverted = Base64Utils.decode(strParams);
        try {
            // If decryption fails, dest_params stays empty. Gson then parses the empty text to
            // null, and the method returns an empty string.
            dest_params = new String(
                    RsaUtil.decryptWithPublicKey(dataConverted,BASE64KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Strips whitespace around the decrypted JSON before parsing.
        dest_params = dest_params.trim();

        LogUtil.logInfo("dest_params:" + dest_params);
        String getWebParams = "";
        JsonOfPolling jsonData = new Gson().fromJson(dest_params, JsonOfPolling.class);
        if (jsonData != null) {
            LogUtil.logInfo("jsonData：" + jsonData.toString());
            String trade_status;
            String errcode = "";
            String status = "";
            // A String switch throws if the channel or trade status is null. An unknown channel
            // leaves errcode empty.
            switch (jsonData.getPay_channel()) {
                case "zhifubao":
                    trade_status = jsonData.getTrade_status();
                    // For this channel, SUCCESS is the only status that is not "keep polling".
                    switch (trade_status) {
                        case "SUCCESS"://支付成功
                            errcode = Result.SUCCESS;
                            break;
                        case "FAILED":
                        case "UNKNOWN":
                        default:
                            errcode = "265017";
                            break;
                    }
                    break;
                case "weixin":
                    trade_status = jsonData.getTrade_status();
                    // Pending states map to 265017 (keep polling), while terminal failures such as
                    // CLOSED or PAYERROR map to 265016 (failed).
                    switch (trade_status) {
                        case "SUCCESS":
                            errcode = Result.SUCCESS;
                            break;
                        case "USERPAYING":
                        case "NOTPAY":
                        case "FAILED":
                        case "UNKNOWN":
                            errcode = "265017";
                            break;
                        case "REFUND":
                        case "CLOSED":
                        case "REVOKED":
                        case "PAYERROR":
                            errcode = "265016";
                            break;
                        default:
                            errcode = "265017";
                            break;
                    }
                    break;
                default:
                    LogUtil.logInfo("渠道不对" + jsonData.getPay_channel());
                    break;
            }
            // An empty errcode matches no case, so status stays empty as well.
            switch (errcode) {
                case "265016":
                    status = "支付失败";
                    break;
                case "265017":
                    status = "继续轮询";
                    break;
                case Result.SUCCESS:
                    status = "支付成功";
                    break;
            }
            // For example, weixin CLOSED gives "ret_code=265016&ret_msg=支付失败", and an unknown
            // channel gives "ret_code=&ret_msg=".
            getWebParams = "ret_code=" + errcode
                    + "&ret_msg=" + status;
        }
        LogUtil.logInfo("getWebAskString:" + getWebParams);
        return getWebParams;
    }
}
