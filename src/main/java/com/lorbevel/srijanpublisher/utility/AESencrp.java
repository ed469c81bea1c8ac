package com.lorbevel.srijanpublisher.utility;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESencrp {

	public static byte[] encrypt(byte[] ip) throws Exception {

		// generate AES key
		Key key = new SecretKeySpec(keyValue, algo);

		// Instantiate the cipher
		Cipher cipher = Cipher.getInstance(algo);

		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] encryptedTextBytes = cipher.doFinal(ip);

		return encryptedTextBytes;

	}

	public static byte[] decrypt(byte[] ip) throws Exception {

		// generate AES key
		Key key = new SecretKeySpec(keyValue, algo);
		Cipher cipher = Cipher.getInstance(algo);

		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] decryptedTextBytes = cipher.doFinal(ip);

		return decryptedTextBytes;

	}

	private static final byte[] keyValue = new byte[] { 'P', 'L', 'A', 'C',
			'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '!' };
	private static int mBase64Mode = 0;
	private static String algo = "AES";

	static Cipher cipher;
	static Key aesKey;
	private static String key ="YOUR_AES_KEY_16B";

	public static String encrypt(String data) throws Exception {

		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(data.getBytes("iso-8859-1"), 0, data.length());
		byte[] sha1hash = md.digest();

		StringBuilder checksum = new StringBuilder();

		for (byte b : sha1hash) {
			// turn the high order bits into an int in the proper range
			int v = (b >>> 4) & 0xf, i = 0;
			do {
				// the first time through the loop v holds the high order 4
				// bits; the second time it holds the low order 4 bits
				checksum.append((char) (v < 10 ? v + '0' : (v - 10) + 'a'));

				// reset v to hold the low order 4 bits and iterate through
				// the loop again if we haven't already done this twice
				v = (b & 0x0f);
			} while (i++ < 1);
		}

		return checksum.toString();

	}
	public static byte[] encryptString(String string) throws Exception {
		aesKey = new SecretKeySpec(key.getBytes(), algo);
		Cipher cipher = Cipher.getInstance(algo);

		// encrypt the text
		cipher.init(Cipher.ENCRYPT_MODE, aesKey);
		byte[] encrypted = cipher.doFinal(string.getBytes());

		return encrypted;
	}

	public static String decryptString(byte[] encrypted) throws Exception {
		// decrypt the text
		aesKey = new SecretKeySpec(key.getBytes(), algo);
		Cipher cipher = Cipher.getInstance(algo);
		cipher.init(Cipher.DECRYPT_MODE, aesKey);
		String decrypted = new String(cipher.doFinal(encrypted));

		return decrypted;
	}

}
