package com.youdao.ydaccount.utils;

import com.youdao.tools.StringUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Ciphers {
    /**
     * AES/ECB/PKCS5Padding with the UTF-8 bytes of key (16, 24 or 32 bytes); the result is lower
     * case hex. Null when the key does not fit or encryption fails.
     */
    public static String aesEncrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            return StringUtils.byteArrayToHexString(cipher.doFinal(plain.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
