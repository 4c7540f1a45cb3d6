/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lowercase hex characters.
 */
package com.selnolix.account.utils;

import java.security.MessageDigest;

public class Md5Util {
    private static String toHex(byte[] buffer) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buffer.length; i++)
            sb.append(byteToHex(buffer[i]));
        return sb.toString();
    }

    private static String byteToHex(byte bt) {
        int a = bt;
        // Shifts a negative byte into 0..255 before splitting it into two nibbles, so -1 becomes
        // 255 and "ff", and 10 becomes "0a".
        if (a < 0){
            a = a + 256;
        }
        int a0 = a / 16;
        int a1 = a % 16;
        return HEX_DIGITS[a0] + HEX_DIGITS[a1];
    }

    /**
     * Any exception, including one from a null text, leaves the result null.
     */
    public static String md5(String text) {
        String str = null;
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            str = toHex(messageDigest.digest(text.getBytes()));
        }
        catch (Exception e)
        {
        }
        return str;
    }

    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
}
