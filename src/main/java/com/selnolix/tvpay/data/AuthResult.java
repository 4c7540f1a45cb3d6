/*
 * Holds the data list of an authentication response, one Data entry per purchase record, and turns
 * each entry into a string map keyed by the response field names. Data is an inner class, so each
 * instance belongs to an enclosing AuthResult.
 */
package com.selnolix.tvpay.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthResult extends Result{
    public List<Data> data;

    public class Data{
        /** 应用服务商ID */
        public String cp_id;
        /** 应用ID */
        public String app_id;
        /** 是否使用通用账号 */
        public int use_selnolix_user_sys;
        /** 商家用户ID */
        public String user_id;
        /** 应用商品唯一标识*/
        public String goods_id;
        /** 应用商品数量 */
        public int goods_num;
        /** 已支付商品数量 */
        public int purchased_num;
        /** 商品有效期*/
        public String effectiv_time;
        /** 购买日期 */
        public String purchased_date;
        /** 设备信息 */
        public String device_info;
        /** 支付成功返回的订单号 */
        public String selnolix_order_id;
        /** 设备绑定信息 */
        public String bind_info;
        /** 随机字符串 */
        public String randomnum;
        /** 签名 */
        public String sign;
        /**
         * Builds a new HashMap on each call. The int fields go through String.valueOf, so a
         * goods_num of 3 becomes "3". The string fields are stored as they are, so unset ones map
         * to null. Keys match the field names exactly, including effectiv_time.
         */
        public Map<String, String> getRequestData(){
            Map<String, String> requestData = new HashMap<>();
            requestData.put("cp_id", cp_id);
            requestData.put("app_id", app_id);
            requestData.put("use_selnolix_user_sys", String.valueOf(use_selnolix_user_sys));
            requestData.put("user_id", user_id);
            requestData.put("goods_id", goods_id);
            requestData.put("goods_num", String.valueOf(goods_num));
            requestData.put("purchased_num", String.valueOf(purchased_num));
            requestData.put("effectiv_time", effectiv_time);
            requestData.put("purchased_date", purchased_date);
            requestData.put("device_info", device_info);
            requestData.put("selnolix_order_id", selnolix_order_id);
            requestData.put("bind_info", bind_info);
            requestData.put("randomnum", randomnum);
            requestData.put("sign", sign);
            return requestData;
        }
    }
}
