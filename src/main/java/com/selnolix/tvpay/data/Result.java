/*
 * Base for the response types: holds the ret block with return code and message, plus named code
 * constants for success, failed and cancelled payments.
 */
package com.selnolix.tvpay.data;

public class Result {
    public static final String SUCCESS = "0";
    public static final String PAY_FAILED = "265014";
    public static final String PAY_CANCELLED = "265015";


    public Ret ret;
    public class Ret{
        public String ret_code;
        public String ret_msg;

        public String getRetCode() {
            return ret_code;
        }

        public String getRetMsg() {
            return ret_msg;
        }
    }

    public Ret getRet() {
        return ret;
    }
}
