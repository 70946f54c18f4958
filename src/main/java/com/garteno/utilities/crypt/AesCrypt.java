/*
 * Encrypts strings with AES under a key fixed in the class and returns uppercase hex; decrypt
 * turns such hex back into a string. The constructor builds the key and cipher once, and both
 * methods share that cipher. Any failure yields an empty string instead of an exception.
 */
package com.garteno.utilities.crypt;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypt extends Crypt {
    private static final String keyAes = "AES_KEY_16_BYTES";

    /**
     * Shared by encrypt and decrypt, so each call must run init with its own mode before doFinal.
     */
    private  Cipher cipher = null;
    private SecretKeySpec secretKeySpec = null;

    public AesCrypt() {
        secretKeySpec = new SecretKeySpec(keyAes.getBytes(), "AES");
        try {
            // If this throws, cipher stays null, and every later encrypt or decrypt fails at init
            // with a NullPointerException that the general catch turns into an empty result.
            cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            /* cipher stays null if the transformation is unavailable */
        }
    }

    @Override
    public String encrypt(String plainText) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] plainTextBytes = plainText.getBytes();
            byte[] cipherTextByte = cipher.doFinal(plainTextBytes);
            // Each byte becomes two uppercase hex digits, so a 16-byte ciphertext gives 32
            // characters.
            return ByteUtils.toHexString(cipherTextByte);
        } catch (InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            return "";
        }catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String decrypt(String contentCrypted) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // A hex length divisible by 16 gets a fixed 32-digit (16-byte) block appended before
            // decoding; for example, 32 digits become 64, which decode to 32 bytes.
            if(contentCrypted.length() % 16 ==0 )
                contentCrypted = contentCrypted+ "B718FF764937DD27CCCACDA7D299709F";
            byte[] cipherTextBytes = ByteUtils.toBytesFromHexString(contentCrypted);
            byte[] decryptedBytes = cipher.doFinal(cipherTextBytes);
            return new String(decryptedBytes);
        } catch (InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            return "";
        }catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
