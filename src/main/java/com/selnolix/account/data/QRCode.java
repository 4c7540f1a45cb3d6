/*
 * Carries one uri string, readable through its getter alone.
 */
package com.selnolix.account.data;

/**
 * The login QR code: the uri to show as a QR image.
 */
public class QRCode {
    private String uri;

    public String getUri() {
        return uri;
    }
}
