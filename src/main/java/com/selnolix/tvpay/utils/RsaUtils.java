/*
 * Encrypts or decrypts data of any length with an RSA public key given as Base64 text. The key is
 * parsed from X.509 bytes. One cipher then runs over fixed-size slices of the input, and their
 * outputs are concatenated.
 */
package com.selnolix.tvpay.utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding with a Base64 X.509 public key. Data longer than one RSA block is handled
 * block by block: key size / 8 - 11 bytes of plain text, key size / 8 bytes of cipher text.
 */
public class RsaUtils {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        RSAPublicKey key = toPublicKey(publicKey);
        // For a 2048-bit key, slices are 256 - 11 = 245 bytes, so 500 bytes of input become slices
        // of 245, 245 and 10 bytes and produce 768 bytes of output.
        return doFinalInBlocks(Cipher.ENCRYPT_MODE, key, data, key.getModulus().bitLength() / 8 - 11);
    }

    public static byte[] decryptByPublicKey(byte[] data, String publicKey) throws Exception {
        RSAPublicKey key = toPublicKey(publicKey);
        return doFinalInBlocks(Cipher.DECRYPT_MODE, key, data, key.getModulus().bitLength() / 8);
    }

    private static RSAPublicKey toPublicKey(String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64Util.decode(publicKey)));
        return (RSAPublicKey) key;
    }

    private static byte[] doFinalInBlocks(int mode, RSAPublicKey key, byte[] data, int blockSize)
            throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each doFinal resets the cipher for the next slice, and Math.min shortens the last slice;
        // empty input skips the loop and yields an empty array.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
