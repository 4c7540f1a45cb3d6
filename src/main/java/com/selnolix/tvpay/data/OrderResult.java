/*
 * Holds a single order record, not a list as in the query and auth results, and maps its fields to
 * strings keyed by the response names.
 */
package com.selnolix.tvpay.data;

import java.util.HashMap;
import java.util.Map;

public class OrderResult extends Result {
    public Data data;
    public class Data{
        /** 应用服务商ID */
        public String cp_id;
        /** 应用ID */
        public String app_id;
        /** 应用商品唯一标识*/
        public String goods_id;
        /** CP订单号 */
        public String cp_order_id;
        /** 应用价格 */
        public float price;
        /** 随机字符串 */
        public String randomnum;
        /** 签名 */
        public String sign;

        /**
         * price is a float, so String.valueOf turns 12.0f into "12.0"; unset string fields map to
         * null.
         */
        public Map<String, String> getRequestData(){
            Map<String, String> requestData = new HashMap<>();
            requestData.put("cp_id", cp_id);
            requestData.put("app_id", app_id);
            requestData.put("goods_id", goods_id);
            requestData.put("cp_order_id", cp_order_id);
            requestData.put("price", String.valueOf(price));
            requestData.put("randomnum", randomnum);
            requestData.put("sign", sign);
            return requestData;
        }
    }
}
