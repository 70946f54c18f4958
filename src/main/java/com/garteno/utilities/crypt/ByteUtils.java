package com.garteno.utilities.crypt;

import java.util.Formatter;

public class ByteUtils {
    private static final String HEX = "0123456789ABCDEF";

    /**
     * Get the hex string representation of a given byte array.
     *
     * @param buf a byte array
     * @return string The hex string
     */
    public static String toHexString(byte[] buf) {
        if (buf == null) return null;

        StringBuffer result = new StringBuffer();
        for (byte b : buf) {
            result.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
        }
        return result.toString();
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        Formatter formatter = new Formatter(sb);
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        return sb.toString();
    }


    /**
     * Converts a hex string representation to its byte array form.
     *
     * @param s hex string
     * @return byte[] The byte array
     * @throws IllegalArgumentException If the string does not represent a correct hex value (in this case, an odd length string)
     * @throws NumberFormatException    If the string representation contains non-hex characters
     */
    public static byte[] toBytesFromHexString(String s) throws IllegalArgumentException, NumberFormatException {
        if (s == null) return null;

        int len = s.length();
        if (len % 2 == 1)
            throw new IllegalArgumentException("For input string: \"" + s + "\"");
        byte[] buf = new byte[len / 2];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) Short.parseShort(s.substring(2 * i, 2 * i + 2), 16);
        }
        return buf;
    }


    /**
     * Converts a little-endian byte array to integer value
     * @param b the byte array
     * @return the integer value
     */
    public static final int byteArrayToInt(byte [] b) {
        return (b[3] & 0xFF) << 24 | (b[2] & 0xFF) << 16 | (b[1] & 0xFF) << 8 | (b[0] & 0xFF);
    }

    /**
     * Converts integer value to a little-endian byte array
     * @param value the integer value
     * @return value in byte array format
     */
    public static final byte [] intToByteArray(int value) {
        return new byte[] {
                (byte)(value & 0xff),
                (byte)((value >> 8) & 0xff),
                (byte)((value >> 16) & 0xff),
                (byte)(value >>> 24)
        };
    }
}
