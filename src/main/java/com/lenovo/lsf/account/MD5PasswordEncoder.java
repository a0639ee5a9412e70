package com.lenovo.lsf.account;

import java.security.MessageDigest;

/**
 * Hex MD5 of a string.
 */
class MD5PasswordEncoder {
    private static final MD5PasswordEncoder INSTANCE = new MD5PasswordEncoder();

    static MD5PasswordEncoder instance() {
        return INSTANCE;
    }

    String encode(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
