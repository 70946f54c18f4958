/*
 * Encrypts and decrypts strings with AES, using a key spec built from a string decoded by
 * AES.decString, and passes ciphertext around as uppercase hex through ByteUtils. Each direction
 * keeps its own Cipher and key. Each call initialises its cipher again before doFinal, so after
 * construction the calls need no particular order. A failure inside the cipher comes back as an
 * empty string rather than an exception.
 */
package com.garteno.digital_authentication.provider;

import com.miraria.encryptutils.aes.AES;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypt {
	private static final String kAES = "FC1243A888B73D8E06D02752B99041FD"
			+ "4A56973324FAB5272D20102BABA1FFCC";

	private Cipher cEncrypt = null;
	private SecretKeySpec sksEncrypt = null;

	private Cipher cDecrypt = null;
	private SecretKeySpec sksDecrypt = null;

	public AesCrypt() {
		// Both key specs take the decoded string's bytes in the platform default charset, so
		// encryption and decryption share the same key material.
		sksEncrypt = new SecretKeySpec(
				AES.decString(
						"FC1243A888B73D8E06D02752B99041FD" + "4A56973324FAB5272D20102BABA1FFCC")
						.getBytes(), "AES");
		sksDecrypt = new SecretKeySpec(
				AES.decString(
						"FC1243A888B73D8E06D02752B99041FD" + "4A56973324FAB5272D20102BABA1FFCC")
						.getBytes(), "AES");

		// If either lookup fails, the exception is only printed and that cipher field stays null.
		try {
			cEncrypt = Cipher.getInstance("AES/ECB/ZeroBytePadding");
			cDecrypt = Cipher.getInstance("AES/ECB/ZeroBytePadding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	public String encrypt(String text) {
		String result = "";
		try {
			cEncrypt.init(Cipher.ENCRYPT_MODE, sksEncrypt);

			// The text is encoded in the default charset, and decrypt rebuilds it with new String
			// on the same default, so the round trip depends on that charset.
			byte[] bytesRaw = text.getBytes();

			byte[] bytesEn = cEncrypt.doFinal(bytesRaw);

			// Each ciphertext byte becomes two hex digits, and the output is made of whole 16-byte
			// AES blocks, so the result length is a multiple of 32.
			result = ByteUtils.toHexString(bytesEn);

		} catch (InvalidKeyException e) {
			result = "";
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			result = "";
		}

		return result;
	}

	public String decrypt(String text) {
		StringBuilder input = new StringBuilder(text);
		String result = "";
		try {
			cDecrypt.init(Cipher.DECRYPT_MODE, sksDecrypt);

			// Odd-length or non-hex input throws IllegalArgumentException or NumberFormatException
			// from ByteUtils, and this method does not catch either.
			byte[] bytesEn = ByteUtils.toBytesFromHexString(input.toString());

			byte[] bytesRaw = cDecrypt.doFinal(bytesEn);

			result = new String(bytesRaw);

		} catch (InvalidKeyException e) {
			result = "";
		} catch (BadPaddingException e) {
			result = "";
		} catch (IllegalBlockSizeException e) {
			result = "";
		}

		return result;
	}
}
