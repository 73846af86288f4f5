/*
 * Hashes text with SHA-256 after appending a fixed suffix, and returns the digest as lowercase
 * hex.
 */
package com.ralnebex.redpacketsdk.utils;

import java.security.MessageDigest;

public class SHA256Util {

    public static String SHA256(final String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            String key = "YOUR_SHA256_SALT";
            byte[] digest = messageDigest.digest((text + key).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(0xFF & b);
                // Each byte becomes two hex digits: 0x0A gives "a", which is padded to "0a", so
                // the result is always 64 characters.
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure, the input text is returned unhashed.
        return text;
    }
}
