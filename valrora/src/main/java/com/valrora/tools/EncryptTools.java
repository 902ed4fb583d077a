package com.valrora.tools;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * AES/CBC encryption with a key derived (SHA-256) from a text key; the random IV is written before the cipher text.
 */
public class EncryptTools {

	private static Logger log = Logger.getLogger(EncryptTools.class);

	private SecretKeySpec secretKey;

	private EncryptTools(String key) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		// AES-128 key: only the first 16 of the 32 SHA-256 bytes are kept. The same text key
		// always gives the same key, so data stays readable as long as the key text does not
		// change.
		secretKey = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}

	public static EncryptTools getInstance(String key) {
		try {
			return new EncryptTools(key);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] encrypt(String text) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// No IV is passed, so the cipher picks a random one. Encrypting the same text twice
		// therefore gives different bytes.
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		byte[] iv = cipher.getIV();
		byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		// Layout is the 16-byte IV followed by the cipher text. For example, a 5-byte text is
		// padded to 16, giving 16 + 16 = 32 bytes.
		byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return result;
	}

	/** @return the clear text, or "" when the bytes cannot be decrypted with this key */
	public String decrypt(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The first 16 bytes are the IV exactly as encrypt wrote them. The rest is the cipher
			// text.
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(data, 0, 16));
			return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			log.error("Decrypt failed", e);
			return "";
		}
	}

	/**
	 * Random upper-case text of the given length, taken from UUIDs from position start, '-' replaced by the given char.
	 */
	public static String randomUUID(int length, int start, char dashReplacement) {
		StringBuilder sb = new StringBuilder();
		// Each UUID adds 36 characters. For example, start 4 with length 40 needs 44 characters,
		// so two UUIDs (72 characters) are built.
		while (sb.length() < start + length) {
			sb.append(UUID.randomUUID().toString().toUpperCase().replace('-', dashReplacement));
		}
		return sb.substring(start, start + length);
	}
}
