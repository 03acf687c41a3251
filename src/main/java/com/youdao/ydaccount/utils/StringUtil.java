/*
 * Two UTF-8 helpers: form-style URL encoding, and an MD5 digest of the string's bytes turned into
 * text through EncryptUtil.hexEncode.
 */
package com.youdao.ydaccount.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

    /**
     * URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c": spaces turn into "+" rather
     * than "%20".
     */
    public static String URLEncodeUTF8(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is rethrown unchecked and callers
            // need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The MD5 of the UTF-8 bytes of s, as 32 lower-case hex digits.
     */
    public static String convertToMD5Format(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes("UTF-8"));
            return new String(EncryptUtil.hexEncode(digest), "UTF-8");
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
