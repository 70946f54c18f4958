/*
 * Encrypts strings with an embedded RSA public key and returns Base64 text. getInstance lazily
 * creates one shared instance holding a single RSA/ECB/PKCS1Padding Cipher. Each RSAEncrypt call
 * decodes the Base64 X.509 key again, re-initialises that cipher and encrypts the string's bytes.
 * encrypt wraps this and returns an empty string on any failure.
 */
package dalnetia.v2.client.common;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSA {
	private static RSA instance;
	private Cipher cipher;
	private final static String RSA_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDlOJu6TyygqxfWT7eLtGDwajtNFOb9I5XRb6khyfD1Yt3YiCgQWMNW649887VGJiGr/L5i2osbl8C9+WJTeucF+S76xFxdU6jE0NQ+Z+zEdhUTooNRaY5nZiu5PgDB0ED/ZKBUSLKL7eibMxZtMlUDHjm4gwQco1KRMDSmXSMkDwIDAQAB";

	/**
	 * This method returns RSA instance.
	 *
	 * @return RSA instance
	 */
	public final static RSA getInstance() {
		// Created on the first call and reused afterwards.
		if (instance == null)
			instance = new RSA();

		return instance;
	}

	private RSA() {
		try {
			// If the lookup fails, cipher stays null, so RSAEncrypt throws and encrypt returns "".
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	public byte[] RSAEncrypt(final String plain) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException,
			InvalidKeySpecException {
		byte[] decoded = Base64.decode(RSA_KEY, Base64.DEFAULT);
		PublicKey pubKey = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(decoded));
		// The shared cipher is re-initialised on every call, so calls depend on its current state.
		cipher.init(Cipher.ENCRYPT_MODE, pubKey);

		// The input must fit in one RSA block after PKCS#1 padding; longer input throws and
		// encrypt then returns "".
		return cipher.doFinal(plain.getBytes());
	}

	public String encrypt(String passwd) {
		String encoded = "";
		try {
			// Any exception, including a null passwd, leaves the result as "".
			encoded = bytesToString(RSAEncrypt(passwd));
		} catch (Exception ex) {
		}
		return encoded;
	}
	
	public String bytesToString(byte[] bytes) {
		// Base64.DEFAULT wraps lines at 76 characters and ends the output with a newline.
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

}
