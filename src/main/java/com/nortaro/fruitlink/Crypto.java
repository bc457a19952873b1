package com.nortaro.fruitlink;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the game's queries to its server: AES with the key below, Base64-encoded.
 */
public class Crypto {
	public static final String CIPHER = "AES/ECB/PKCS5Padding";
	public static final byte[] KEY = "FruitLink#Query!".getBytes();

	public String encryptAsBase64(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		// Cipher objects keep state, so each call builds its own instead of one being shared
		// between threads.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(data));
	}
}
