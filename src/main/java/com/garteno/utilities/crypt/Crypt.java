/*
 * Abstract pair of String-to-String transforms, encrypt and decrypt, implemented by subclasses.
 */
package com.garteno.utilities.crypt;

public abstract class Crypt {
    public abstract String encrypt(String input);
    public abstract String decrypt(String input);
}
