/*
 * Both public methods feed bytes into an MD5 MessageDigest and pass the 16-byte digest to toHex,
 * which returns 32 lower-case hex characters.
 */
package com.youdao.ysdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex strings.
 */
public class MD5Utils {

    /** Null when the file can't be read. */
    public static String getMd5ByFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            return toHex(md.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String getMD5ForString(String text) {
        try {
            // Hashes the UTF-8 bytes of the text. MD5 and UTF-8 must exist on every Java platform,
            // so the checked exceptions are rethrown unchecked.
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff reads the byte as unsigned: -1 becomes 255 and prints as ff. %02x pads 10
            // to 0a, so each byte gives exactly two characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
