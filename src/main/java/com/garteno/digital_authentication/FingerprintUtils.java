/*
 * Prepares the Keystore-backed cipher that a fingerprint attempt is bound to, and offers a
 * fallback prompt for the device PIN, pattern or password. initCipher first has generateKeyStore
 * create an AES key under a fixed alias that requires user authentication. It then reads that key
 * back and initialises an AES/CBC/PKCS7 cipher in encrypt mode with it. Checked exceptions from
 * both steps are wrapped in FingerprintException, so callers handle a single type.
 */
package com.garteno.digital_authentication;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class FingerprintUtils {

	private static final String KEYSTORE_ALIAS = "com.miraria.fingerprint";

	static class FingerprintException extends Exception {
		FingerprintException(Exception e) {
			super(e);
		}
	}

	private static KeyStore generateKeyStore() throws FingerprintException {
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			KeyGenerator keyGenerator = KeyGenerator.getInstance(
					"AES", "AndroidKeyStore");

			// The key store has to be loaded before it can be read; the Android Keystore takes no
			// input stream, hence null.
			keyStore.load(null);
			// A key is generated on every call. Because it requires user authentication, a cipher
			// built from it can encrypt only after the fingerprint attempt it is handed to
			// succeeds.
			keyGenerator.init(new
					KeyGenParameterSpec.Builder(KEYSTORE_ALIAS,
					KeyProperties.PURPOSE_ENCRYPT |
							KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(
							KeyProperties.ENCRYPTION_PADDING_PKCS7)
					.build());
			keyGenerator.generateKey();
			return keyStore;
		} catch (KeyStoreException
				| NoSuchAlgorithmException
				| NoSuchProviderException
				| InvalidAlgorithmParameterException
				| CertificateException
				| IOException e) {
			e.printStackTrace();
			throw new FingerprintException(e);
		}
	}

	private static SecretKey generateSecretKey(KeyStore keyStore)
			throws UnrecoverableKeyException, NoSuchAlgorithmException,
			KeyStoreException {
		// The Keystore entry has no password, hence null. The cast holds because the alias was
		// just generated as an AES key.
		return (SecretKey) keyStore.getKey(KEYSTORE_ALIAS, null);
	}

	public static Cipher initCipher() throws FingerprintException {
		KeyStore keyStore = generateKeyStore();
		try {
			Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES
					+ "/"
					+ KeyProperties.BLOCK_MODE_CBC
					+ "/"
					+ KeyProperties.ENCRYPTION_PADDING_PKCS7);
			// Encrypt mode lets the Keystore pick the IV itself, so none is supplied here.
			cipher.init(Cipher.ENCRYPT_MODE, generateSecretKey(keyStore));
			return cipher;
		}catch (NoSuchAlgorithmException
				| NoSuchPaddingException
				| InvalidKeyException
				| UnrecoverableKeyException
				| KeyStoreException e) {
			e.printStackTrace();
			throw new FingerprintException(e);
		}
	}


    /**
     * Opens the system credential screen and returns true only when it was started. It returns
     * false below API 21, without a secure lock screen, or if any exception is thrown. The result
     * arrives in the activity's onActivityResult under requestCode.
     */
    public static boolean startAuthenticatePINCode(Activity activity, int requestCode,
                               String title, String description) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                KeyguardManager keyguardManager =
                        (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                if (keyguardManager != null) {
                    if (keyguardManager.isKeyguardSecure()) {
                        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(title, description);
                        activity.startActivityForResult(intent, requestCode);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
