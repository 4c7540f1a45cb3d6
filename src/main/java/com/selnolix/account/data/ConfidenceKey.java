/*
 * Carries one key string, readable through its getter and with no setter.
 */
package com.selnolix.account.data;

/**
 * An app's confidence key, used to build sign keys.
 */
public class ConfidenceKey {
    private String key;

    public String getKey() {
        return key;
    }
}
