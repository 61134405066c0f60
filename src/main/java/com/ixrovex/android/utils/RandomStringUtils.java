/*
 * Builds the string one character at a time, each picked uniformly by SecureRandom from 62 letters
 * and digits. A len of 0 gives an empty string.
 */
package com.ixrovex.android.utils;

import java.security.SecureRandom;

public class RandomStringUtils {

    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * len random letters and digits.
     */
    public static String randomString(int len) {
        StringBuilder builder = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
