/*
 * Holds the goods list of a product query response and turns each Data entry into a string map,
 * adding the discount fields only for discounted goods.
 */
package com.selnolix.tvpay.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoResult extends Result{
    public List<Data> data;
    public class Data{
        /** 应用商品唯一ID */
        public String goodsId;
        /** 应用商品名称 */
        public String goodsName;
        /** 商品价格 */
        public float price;
        /** 商品有效期 */
        public int effectivTime;
        /** 时间单位 */
        public short timeUnit;
        /** 设备绑定数 */
        public short bindDevice;
        /** 应用商品数量 */
        public int goodsNumber;
        /** 商品创建时间 */
        public String goodsCreateTime;
        /** 是否打折, 0代表不打折、1代表打折 */
        public short isDiscount;
        /** 商品打折后价格 */
        public float discountPrice;
        /** 商品打折开始时间 */
        public String beginTime;
        /** 商品打折结束时间 */
        public String endTime;
        /** 应用ID */
        public String appId;
        /** 应用名称 */
        public String appName;
        /** 随机字符串 */
        public String randomNum;
        /** 签名 */
        public String sign;

        /**
         * Numeric fields are turned into text with String.valueOf, so a price of 9.5f becomes
         * "9.5" and a timeUnit of 2 becomes "2". Only an isDiscount of 1 adds discountPrice,
         * beginTime and endTime; any other value, including 0, leaves those three keys out.
         * randomNum goes under the lowercase key randomnum, while the other keys keep the
         * camelCase field names.
         */
        public Map<String, String> getRequestData(){
            Map<String, String> requestData = new HashMap<>();
            requestData.put("goodsId", goodsId);
            requestData.put("goodsName", goodsName);
            requestData.put("price", String.valueOf(price));
            requestData.put("effectivTime", String.valueOf(effectivTime));
            requestData.put("timeUnit", String.valueOf(timeUnit));
            requestData.put("bindDevice", String.valueOf(bindDevice));
            requestData.put("goodsNumber", String.valueOf(goodsNumber));
            requestData.put("goodsCreateTime", goodsCreateTime);
            requestData.put("isDiscount", String.valueOf(isDiscount));
            if(isDiscount == 1) {
                requestData.put("discountPrice", String.valueOf(discountPrice));
                requestData.put("beginTime", beginTime);
                requestData.put("endTime", endTime);
            }
            requestData.put("appId", appId);
            requestData.put("appName", appName);
            requestData.put("randomnum", randomNum);
            requestData.put("sign", sign);
            return requestData;
        }
    }
}
