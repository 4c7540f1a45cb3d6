/*
 * Getter-and-setter holder for a polling reply: return code and message, a data string, trade
 * status and pay channel, all kept as strings without parsing or checks.
 */
package com.selnolix.tvpay.data;

public  class JsonOfPolling {
    private String ret_code;
    private String ret_msg;
    private String data;
    private String trade_status;
    private String pay_channel;
    public String getRet_code() {
        return ret_code;
    }
    public void setRet_code(String ret_code) {
        this.ret_code = ret_code;
    }
    public String getRet_msg() {
        return ret_msg;
    }
    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }
    public String getData() {
        return data;
    }
    public void setData(String data) {
        this.data = data;
    }
    public String getTrade_status() {
        return trade_status;
    }
    public void setTrade_status(String trade_status) {
        this.trade_status = trade_status;
    }
    public String getPay_channel() {
        return pay_channel;
    }
    public void setPay_channel(String pay_channel) {
        this.pay_channel = pay_channel;
    }

    @Override
    public String toString() {
        // Lists data first and then the other fields; a null field prints as the text null inside
        // the quotes.
        return "JsonOfPolling{" +
                "data='" + data + '\'' +
                ", ret_code='" + ret_code + '\'' +
                ", ret_msg='" + ret_msg + '\'' +
                ", trade_status='" + trade_status + '\'' +
                ", pay_channel='" + pay_channel + '\'' +
                '}';
    }
}
