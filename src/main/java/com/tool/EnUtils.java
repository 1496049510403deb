package com.tool;

import android.util.Base64;

import com.net.Common;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding the app and its server share for secrets: AES/CBC/PKCS5Padding with a key made
 * from the SHA-256 of the key bytes, a random 16-byte IV in front of the cipher text, and the
 * whole written as Base64 text (standard alphabet, no line breaks). The server encrypts the cloud
 * keys it hands out with KEY; decrypt reads them.
 */
public class EnUtils {

	private static final byte[] KEY = "YOUR_ENCRYPT_KEY".getBytes();

	/**
	 * Returns the Base64 text as bytes. Never throws: Common calls it in its static initialiser; on
	 * a failure it prints the error and returns an empty array.
	 */
	public static byte[] encrypt(byte[] data, byte[] key) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(data);
			byte[] all = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, all, 0, iv.length);
			System.arraycopy(body, 0, all, iv.length, body.length);
			return Base64.encode(all, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	/**
	 * Reads what encrypt wrote with KEY and returns the UTF-8 text, or null when the text is not
	 * such a value.
	 */
	public static String decrypt(String s) {
		try {
			byte[] all = Base64.decode(s, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, aesKey(KEY), new IvParameterSpec(all, 0, 16));
			return new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Hex MD5, as the app's protocol computes it (Common.getMD5). */
	public static String getMD5(String s) {
		return Common.getMD5(s);
	}

	/**
	 * What the app keeps under "_pwd" in place of the account password: PBKDF2 (HMAC-SHA1, 1000
	 * rounds, salted with the user name) as Base64 text. Locked books compare it with the typed
	 * password run through the same.
	 */
	public static String hashPwd(String pwd, String userName) {
		try {
			PBEKeySpec spec = new PBEKeySpec(pwd.toCharArray(), userName.getBytes("UTF-8"), 1000, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static SecretKeySpec aesKey(byte[] key) throws Exception {
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES");
	}
}
