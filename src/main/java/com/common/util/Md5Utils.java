/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters, or null for null or
 * empty input or if the digest cannot be made.
 */
package com.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

  public static String md5(String text) {
    return text == null || text.length() <= 0 ? null : digest(text, "UTF-8", "md5");
  }

  private static String digest(String text, String charset, String method) {
    String digestText = null;
    if (text != null) {
      try {
        MessageDigest digest = MessageDigest.getInstance(method);
        if (charset != null) {
          digest.update(text.getBytes(charset));
        } else {
          digest.update(text.getBytes());
        }
        byte[] bytes = digest.digest();
        digestText = "";
        for (byte aByte : bytes) {
          // Masking with 0xFF maps a negative byte into 0 to 255, and a one-digit result gets a
          // leading zero; for example, byte 0x0A becomes "0a" and -1 becomes "ff".
          String h = Integer.toHexString(aByte & 0xFF);
          if (h.length() == 1) {
            digestText += "0";
          }
          digestText += h;
        }
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    return digestText;
  }

}
