/*
 * Converts between the page's "&"-joined parameter strings and encrypted text. Outgoing parameters
 * become a JSON object, are encrypted through RsaUtils with the embedded key, then Base64- and
 * URL-encoded. Incoming text is Base64-decoded, decrypted, parsed as a JsonOfPolling and reduced
 * to a "ret_code=...&ret_msg=..." string. Failures in the RSA and URL-encoding steps are printed
 * and yield empty strings instead of exceptions.
 */
package com.selnolix.tvpay.pay;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selnolix.tvpay.data.JsonOfPolling;
import com.selnolix.tvpay.data.Result;
import com.selnolix.tvpay.utils.Base64Util;
import com.selnolix.tvpay.utils.LogUtils;
import com.selnolix.tvpay.utils.RsaUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class PayParamsProcessor {

    Context context;

    public PayParamsProcessor(Context context) {
        this.context = context;
    }

    /**
     * 加密交易参数
     *
     * @param params 未加密的参数（明文字符串）
     * @return 加密后的参数（密文）
     */
    public String encryptParams(String params) {
        LogUtils.logInfo("source:" + params);
        String jsonParams = convertToJson(params);
        LogUtils.logInfo("jsonSource:" + jsonParams);
        // Stays empty if encryption throws, and the empty string then URL-encodes to an empty
        // result.
        String secStr = "";
        try {
            byte[] secByte = RsaUtils.encryptByPublicKey(jsonParams.getBytes(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCXpnwIFhzhigsAn8Rpl2QhFZwZLD1QKnkdZ+f6/v9y4ptZbF9m03ogcLPSREbxuoZR75ujLx7h+1UbgFhLKpW3X/uUDC6ksxrQoO4biVqhdKY9x215l4OYMNRANakO89eHjhrQcGig24bro6+yXtZZLSMFhpBq5U8H41UU2tIdtQIDAQAB");
            secStr = Base64Util.encode(secByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String encodedStr = "";
        try {
            // Base64 output may hold '+', '/' and '=', which become %2B, %2F and %3D, so the text
            // survives as a form or query value.
            encodedStr = URLEncoder.encode(secStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedStr;
    }

    /**
     * 解密交易结果
     *
     * @param strParams 交易结果的密文
     * @return 解密后的交易信息（字符串）
     */
    public String decryptParams(String strParams) {
        LogUtils.logInfo("strParams:" + strParams);
        byte[] secByte = Base64Util.decode(strParams);
        // If decryption throws, this stays empty and trims to "". Gson then returns null for empty
        // input, so buildReturnString returns "".
        String decrypted = "";
        try {
            decrypted = new String(RsaUtils.decryptByPublicKey(secByte,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCXpnwIFhzhigsAn8Rpl2QhFZwZLD1QKnkdZ+f6/v9y4ptZbF9m03ogcLPSREbxuoZR75ujLx7h+1UbgFhLKpW3X/uUDC6ksxrQoO4biVqhdKY9x215l4OYMNRANakO89eHjhrQcGig24bro6+yXtZZLSMFhpBq5U8H41UU2tIdtQIDAQAB"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String dest_params = decrypted.trim();
        LogUtils.logInfo("dest_params:" + dest_params);
        String getWebAskString = buildReturnString(dest_params);
        LogUtils.logInfo("getWebAskString:" + getWebAskString);
        return getWebAskString;
    }

    /**
     * 将用 & 连接起来的字符串转化为json字符串
     */
    public String convertToJson(String params) {
        // Null or empty input gives "" rather than "{}".
        if (TextUtils.isEmpty(params)) {
            return "";
        }
        // each pair splits at its first '=', a piece with no '=' belongs to the value before it, and
        // Gson escapes the quotes a value holds
        Map<String, String> fields = new LinkedHashMap<>();
        String key = "";
        // Worked example: "a=1&b=x=y&c" gives {"a":"1","b":"x=y&c"}. A repeated key keeps its
        // first position but takes the later value, so "a=1&b=2&a=3" gives {"a":"3","b":"2"}.
        for (String pair : params.split("&")) {
            int split = pair.indexOf('=');
            if (split < 0 && fields.containsKey(key)) {
                fields.put(key, fields.get(key) + "&" + pair);
            } else {
                key = split < 0 ? pair : pair.substring(0, split);
                fields.put(key, split < 0 ? "" : pair.substring(split + 1));
            }
        }
        return new GsonBuilder().disableHtmlEscaping().create().toJson(fields);
    }

    public String buildReturnString(String params) {
        JsonOfPolling jsonData = new Gson().fromJson(params, JsonOfPolling.class);
        if (jsonData == null) {
            return "";
        }
        LogUtils.logInfo("jsonData：" + jsonData.toString());
        String ret_code = "";
        String ret_msg = "";
        // Only "weixin" and "zhifubao" set a code. Any other channel leaves ret_code empty, which
        // matches no message case below, so the result is "ret_code=&ret_msg=".
        switch (jsonData.getPay_channel()) {
            case "weixin":
                // For weixin, REFUND, CLOSED, REVOKED and PAYERROR give "265016" and any other
                // non-SUCCESS status gives "265017". For zhifubao, every non-SUCCESS status gives
                // "265017".
                switch (jsonData.getTrade_status()) {
                    case "SUCCESS":
                        ret_code = Result.SUCCESS;
                        break;
                    case "REFUND":
                    case "CLOSED":
                    case "REVOKED":
                    case "PAYERROR":
                        ret_code = "265016";
                        break;
                    default:
                        ret_code = "265017";
                        break;
                }
                break;
            case "zhifubao":
                switch (jsonData.getTrade_status()) {
                    case "SUCCESS":
                        ret_code = Result.SUCCESS;
                        break;
                    case "FAILED":
                    case "UNKNOWN":
                        ret_code = "265017";
                        break;
                    default:
                        ret_code = "265017";
                        break;
                }
                break;
            default:
                LogUtils.logInfo("渠道不对" + jsonData.getPay_channel());
                break;
        }
        // Each code is paired with its message. For example, channel "weixin" with status "CLOSED"
        // gives "ret_code=265016&ret_msg=支付失败".
        switch (ret_code) {
            case Result.SUCCESS:
                ret_msg = "支付成功";
                break;
            case "265017":
                ret_msg = "继续轮询";
                break;
            case "265016":
                ret_msg = "支付失败";
                break;
            default:

                break;
        }

        return "ret_code=" + ret_code + "&ret_msg=" + ret_msg;
    }
}
