package com.youdao.ydaccount.utils;

import com.youdao.tools.StringUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EncryptUtil {
    /**
     * RSA/ECB/PKCS1Padding with publicKey as an X.509 encoded key.
     */
    public static byte[] rsa(byte[] data, byte[] publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * Bytes to their lower case hex text, as ASCII bytes.
     */
    public static byte[] hexEncode(byte[] data) {
        return StringUtils.byteArrayToHexString(data).getBytes();
    }

    /**
     * Hex text as ASCII bytes back to the bytes; null for empty input.
     */
    public static byte[] hexDecode(byte[] hex) {
        return StringUtils.hexStringToByteArray(new String(hex));
    }
}
