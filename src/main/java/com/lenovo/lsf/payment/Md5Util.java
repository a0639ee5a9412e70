/*
 * Hashes bytes or strings with MD5 and writes the digest as uppercase hex, two characters per
 * byte, so a 16-byte digest becomes 32 characters.
 */
package com.lenovo.lsf.payment;

import java.security.MessageDigest;

public class Md5Util {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	private static String ALGORITHM = "MD5";
	public static final String md5Digest(byte[] bytes) {
		String digestHexStr = null;
		try {
			// MD5 algorithm
			MessageDigest messageDigest = MessageDigest.getInstance(ALGORITHM);

			messageDigest.update(bytes);
			byte[] resultBytes = messageDigest.digest();
			digestHexStr = toHex(resultBytes);
		} catch (Exception e) {

		}
		return digestHexStr;
	}

	public static String toHex(byte[] bytes) {

		StringBuilder ret = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// The high nibble goes first: byte 0xA7 gives indexes 10 and 7, which append "A7".
			// Masking before the shift keeps negative bytes in range 0 to 15.
			ret.append(HEX_DIGITS[((bytes[i] & 0xf0) >>> 4)]);
			ret.append(HEX_DIGITS[(bytes[i] & 0x0f)]);
		}
		return ret.toString();
	}

	/**
	 * 对字符串进行MD5混淆
	 */
	public static final String md5Hash(String key) {
		if (key == null) {
			return null;
		}
		// Hashes twice: the 32-character hex of the first digest is hashed again.
		return md5Digest(md5Digest(key.getBytes()).getBytes());
	}
}
