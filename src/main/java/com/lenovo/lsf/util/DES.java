package com.lenovo.lsf.util;

import com.lenovo.lsf.payment.Md5Util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption under the SDK's key; the result is hex, so it goes into a URL as it is.
 */
public class DES {
    private static final byte[] KEY = "lsf#2013".getBytes();

    public static String encryptDES(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
        // PKCS5 always pads to the next 8-byte block, so 15 bytes give 16 (32 hex chars) and 16
        // bytes give 24 (48 hex chars).
        return Md5Util.toHex(cipher.doFinal(plain.getBytes("UTF-8")));
    }
}
