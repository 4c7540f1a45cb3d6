/*
 * Builds a canonical string from a map and hashes it with MD5. Sorting through a TreeMap fixes the
 * field order, so the same data always gives the same sign.
 */
package com.selnolix.tvpay.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request data: the non-empty fields other than sign, sorted by name and joined as
 * "a=1&b=2", then "&key=" and the key, as an upper-case MD5 of the text in the given charset.
 */
public class Signature {

    public static String doSign(Map<String, String> data, String key, String charset) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(data).entrySet()) {
            if (TextUtils.isEmpty(entry.getValue()) || "sign".equals(entry.getKey())) {
                continue;
            }
            // For b=2, a=1, c empty and sign=x with key K, the text is a=1&b=2&key=K; an empty map
            // gives just key=K.
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        builder.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(charset));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Formatter treats a negative byte as unsigned, so -1 gives FF and every byte
                // gives two digits, 32 in all.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("cannot sign with charset " + charset, e);
        }
    }
}
