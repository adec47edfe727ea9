/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, also
 * printing the result to standard output.
 */
package com.wellanex.howard.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 加密
 */
public class MD5 {
    /**
     * 字符串返回MD5字符串
     * 
     * @param str
     * @return 返回MD5小写字符串
     */
    public static String sign(String str) {
        StringBuffer buffer = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            byte[] bytes = md.digest(str.getBytes());
            for (byte b : bytes) {
                // Masking turns a signed byte such as -1 into 255, giving "ff"; a byte of 10 gives
                // "a", which is padded below to "0a".
                String tempStr = Integer.toHexString(b & 0xff); // 必须和0XFF相与
                if (tempStr.length() < 2) {
                    tempStr = "0" + tempStr;
                }
                buffer.append(tempStr);
            }
            System.out.println("MD5:" + buffer.toString());
            System.out.println("MD5 length:" + buffer.toString().length());
        } catch (NoSuchAlgorithmException e) {
            // The returned string is then empty.
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
