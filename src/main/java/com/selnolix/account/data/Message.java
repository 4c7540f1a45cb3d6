/*
 * Pairs a code with its text, both settable; type has only a getter, so no shown method ever sets
 * it.
 */
package com.selnolix.account.data;

/**
 * A server or error message: a code and its text; polling events also carry a type.
 */
public class Message {
    private String code;
    private String message;
    private String type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }
}
