/*
 * Carries the outcome of one request: the HTTP status and a business code, both as strings, and
 * the response body or its parsed error text. Results built locally use -1 as the HTTP status.
 */
package com.selnolix.account.net;

public class NetResult {
    private String code;//http状态码
    private String businessCode;//业务状态码
    private String message;

    public NetResult() {
    }

    public NetResult(String code, String businessCode, String message) {
        this.code = code;
        this.businessCode = businessCode;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
