/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 uppercase hex characters.
 */
package com.midelia.czxapp.Util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {
    /**
     * 32 hex digits of the MD5 of the UTF-8 bytes; callers lowercase it.
     */
    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02X keeps leading zeros, so the byte 0x0A becomes 0A and each of the 16 bytes
                // gives two characters.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions are wrapped in an unchecked one, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
