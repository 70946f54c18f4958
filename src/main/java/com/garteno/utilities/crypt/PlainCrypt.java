/*
 * Identity Crypt: encrypt and decrypt both return their argument unchanged, null included.
 */
package com.garteno.utilities.crypt;

public class PlainCrypt extends Crypt {

    @Override
    public String encrypt(String input) {
        return input;
    }

    @Override
    public String decrypt(String contentCrypted) {
        return contentCrypted;
    }
}
