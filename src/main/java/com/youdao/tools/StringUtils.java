/*
 * Small string helpers: an emptiness test that also treats the literal text "null" as empty,
 * suffix matching, joining, MD5 hashing, and conversion between bytes and lowercase hex text.
 * isEmpty feeds endsWithIgnoreCase and hexStringToByteArray, and charToByte maps single hex digits
 * for the latter.
 */
package com.youdao.tools;

import android.text.TextUtils;

import java.security.MessageDigest;

public class StringUtils {
    public static final String EMPTY = "";
    public static boolean isEmpty(String str) {
        if (str == null || TextUtils.isEmpty(str) || str.equals(EMPTY)|| str.equals("null"))
            return true;
        else
            return false;
    }



    /**
     * An empty or null suffix matches any source, even a null one; otherwise an empty source never
     * matches. Both sides are lowercased before comparing.
     */
    public static boolean endsWithIgnoreCase(String src,String subfix){
        if(isEmpty(subfix)){
            return true;
        }
        if(isEmpty(src)){
            return false;
        }
        return src.toLowerCase().endsWith(subfix.toLowerCase());
    }

    /**
     * Appends each string followed by sep, then trims one trailing sep: sep "," with "a","b"
     * builds "a,b," and returns "a,b". With no strings the result is empty.
     */
    public static String sumStringWithSep(String sep,String...strs){
        StringBuilder builder=new StringBuilder();
        for(String str:strs){
            builder.append(str);
            builder.append(sep);
        }
        if(builder.length()>0){
            builder.delete(builder.length()-sep.length(),builder.length());
        }
        return builder.toString();
    }

    public static String sumString(String... strs){
        StringBuilder builder=new StringBuilder();
        for(String str:strs){
            builder.append(str);
        }
        return builder.toString();
    }
    // md5串
    public static String convertToMD5Format(String str) {

        // Hashes the bytes in the platform default charset and prints each digest byte as two
        // lowercase hex digits, 32 characters in all; if hashing throws, the input is returned
        // unchanged.
        String md5Str = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] md5Bytes = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte value : md5Bytes) {
                sb.append(String.format("%02x", value & 0xff));
            }
            md5Str = sb.toString();
        } catch (Exception e) {
            md5Str = str;
        }
        return md5Str;
    }

   public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null)
            return "";

        StringBuffer md5str = new StringBuffer();
        // 把数组每一字节换成16进制连成md5字符串
        int digital;
        // Negative bytes are shifted into 0..255 and values under 16 get a leading zero, so byte
        // -1 gives "ff" and byte 10 gives "0a".
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }

        return md5str.toString();
    }

    /**
     * 将十六进制数转换为字节数组.
     *
     */
    public static byte[] hexStringToByteArray(String hex) {
        if (isEmpty(hex))
            return null;

        hex = hex.toLowerCase();

        byte b;
        int i;

        char c;
        // Each output byte takes two characters, high nibble first; an odd trailing character is
        // dropped, so "abc" yields the single byte 0xab.
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        char[] hex2char = hex.toCharArray();

        for (i = 0; i < len; i++) {
            c = hex2char[i * 2];
            b = (byte) (charToByte(c) << 4);
            c = hex2char[i * 2 + 1];
            b |= charToByte(c);
            bytes[i] = b;
        }

        return bytes;
    }

    private final static String HEX_DIGITS_STR = "0123456789abcdef";

    private static byte charToByte(char c) {
        return (byte) HEX_DIGITS_STR.indexOf(c);
    }

    public static String formatSize(float Msize) {
        return String.format(sizeFormat, Msize);
    }


    private static final String sizeFormat = "%.2fM";


}
