package com.synelix.sdk.platformtools;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding keyed with the 16-byte MD5 of a key text; the cipher text travels as
 * Base64 without line breaks.
 */
public class Cryptos {

	public static String toBase64AES(String key, String plain) {
		try {
			// Any failure, such as a null key or plain text, surfaces as IllegalStateException,
			// whereas decryption returns null.
			return Base64.encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The plain text of enc, or null when enc is not valid for this key (or not Base64). */
	public static String toDecodeAES(String key, String enc) {
		try {
			byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(
					android.util.Base64.decode(enc, android.util.Base64.NO_WRAP));
			// The strict decoder throws on bytes that are not valid UTF-8, so a wrong key gives
			// null rather than text with replacement characters.
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(plain)).toString();
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// MD5 always yields 16 bytes, so the key is AES-128 whatever the length of the key text.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(md5, "AES"));
		return cipher;
	}
}
