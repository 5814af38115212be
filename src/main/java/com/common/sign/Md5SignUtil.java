/*
 * Hashes a parameter string with MD5 after wrapping it in SALT on both sides, and returns the
 * digest as lowercase hex. sign builds SALT + param + SALT and hands it to md5. md5 trims the
 * text, encodes it as UTF-8, digests it, and converts each byte to two hex characters. Any failure
 * is printed and null is returned.
 */
package com.common.sign;

import demo.example.com.libex.log.LogUtil2;

import java.security.MessageDigest;

/**
 * md5加密工具
 *
 */
public class Md5SignUtil {

    private static final String CHARSET = "UTF-8";

    private static final String SALT = "SIGN_KEY_PLACEHOLDER";


    private static final String hexDigits[] = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    private static String byteToHex(byte b) {
        int n = b;
        if (n < 0) {
            // Java bytes are signed, so a negative value is moved into 0..255. For example, -1
            // becomes 255, which gives d1 = 15 and d2 = 15, producing "ff".
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    /**
     * 对交易报文签名
     */
    public static String sign(String param){

        String sign = null;

        try {
            StringBuffer sb = new StringBuffer();
            sb.append(SALT);
            sb.append(param);
            sb.append(SALT);


            sign = Md5SignUtil.md5(sb.toString());

            LogUtil2.logDebug("getSign param>>"+param);
        }catch (Exception e){
            e.printStackTrace();
        }

        return sign;
    }

    public static String bytesToHex(byte bytes[]) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(byteToHex(b));
        }
        return sb.toString();
    }


    public static String md5(String plainText) {
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Leading and trailing whitespace is trimmed before hashing, so inputs that differ
            // only in that whitespace give the same digest. A null input throws here, and the
            // catch turns it into a null result.
            resultString = plainText.trim();
            resultString = bytesToHex(md.digest(resultString.getBytes( CHARSET )));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultString;
    }



}
