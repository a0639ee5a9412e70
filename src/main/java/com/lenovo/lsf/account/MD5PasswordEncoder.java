/*
 * Gives one shared encoder that turns a string's UTF-8 bytes into the digest string from
 * Md5Util.md5Digest.
 */
package com.lenovo.lsf.account;

import com.lenovo.lsf.payment.Md5Util;

/**
 * Hex MD5 of a string.
 */
class MD5PasswordEncoder {
    private static final MD5PasswordEncoder INSTANCE = new MD5PasswordEncoder();

    static MD5PasswordEncoder instance() {
        return INSTANCE;
    }

    String encode(String text) throws Exception {
        return Md5Util.md5Digest(text.getBytes("UTF-8"));
    }
}
