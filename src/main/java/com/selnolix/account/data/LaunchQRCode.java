/*
 * Models an event with a type and a nested token payload. DataBean holds the same four token
 * strings as AccessToken but no start time, and the outer type field has no getter.
 */
package com.selnolix.account.data;

/**
 * The polling event of a confirmed QR login, carrying the new token.
 */
public class LaunchQRCode {
    private String type;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String access_token;
        private String refresh_token;
        private String expires_in;
        private String token_type;

        public String getAccess_token() {
            return access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public String getExpires_in() {
            return expires_in;
        }

        public String getToken_type() {
            return token_type;
        }
    }
}
