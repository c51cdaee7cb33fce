/*
 * Three routes to a lowercase hexadecimal MD5 digest, 32 characters for MD5's 16 bytes; they
 * differ in input type, string encoding and failure handling.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	/**
	 * Calculate a checksum for the given byte array.
	 * 
	 * @param bytes
	 *            The bytes to checksum.
	 * @return The hex checksum string.
	 */

	public static String md5Hex(byte[] bytes) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(bytes);
			// An empty separator joins the two-digit pairs directly into one 32-character string.
			return bytesToHex((md5.digest()), "");
		} catch (NoSuchAlgorithmException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * b & 0xff turns signed bytes into 0..255, each written as two digits, e.g. -1 becomes ff
	 * and 1 becomes 01.
	 */
	private static String bytesToHex(byte[] bytes, String seperator) {
		final StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff)).append(seperator);
		}
		return hex.toString();
	}

	/**
	 * Encodes with the platform default charset, so non-ASCII input can hash differently than in
	 * md5HexString; any exception, including a null input, yields null.
	 */
	public static final String md5HexChars(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		String result = null;
		try {
			byte[] strTemp = s.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The shift keeps the sign, so the & 0xf mask is needed: byte -1 gives -1 >> 4 =
				// -1, masked to 15, so 'f' here and 'f' again on the next line.
				str[k++] = hexDigits[byte0 >> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			result = new String(str);
		} catch (Exception ex) {

		}
		return result;
	}
	
	public static final String md5HexString(String inStr) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(inStr.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		byte[] md5Bytes = md5.digest();
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// toHexString drops leading zeros, so byte 0x0a prints as "a" and gets a 0 in front to
			// keep two digits.
			if (Integer
					.toHexString(0xFF & md5Bytes[i]).length() == 1) {
				hexValue.append("0").append(
						Integer
								.toHexString(0xFF & md5Bytes[i]));
			} else {
				hexValue.append(Integer.toHexString(0xFF & md5Bytes[i]));
			}
		}
		return hexValue.toString();
	}
}
