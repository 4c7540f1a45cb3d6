/*
 * Holds one token as string fields plus a creation time. Every field but start_time has a setter,
 * so start_time is fixed when the object is made.
 */
package com.selnolix.account.data;

/**
 * A user-centre token. start_time is when this object was made, in ms; with expires_in (seconds)
 * it tells whether the token has run out.
 */
public class AccessToken {
    private String access_token;
    private String refresh_token;
    private String expires_in;
    private String token_type;
    /**
     * This field is serialized with the others, so a token parsed back from JSON carries its
     * stored time rather than the time it was parsed.
     */
    private long start_time = System.currentTimeMillis();

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public long getStart_time() {
        return start_time;
    }
}
