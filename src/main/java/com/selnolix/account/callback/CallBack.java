/*
 * Delivers an account call's outcome as a result or error text.
 */
package com.selnolix.account.callback;

/**
 * Result of an account call. After an error, most calls also complete with null.
 */
public interface CallBack<T> {
    void onComplete(T result);

    void onError(String error);
}
