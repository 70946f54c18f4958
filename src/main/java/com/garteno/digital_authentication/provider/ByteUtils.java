package com.garteno.digital_authentication.provider;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ByteUtils {

	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Convert byte[] into hexadecimal string
	 * 
	 * @param bytes
	 *            : byte[] to be converted
	 * @return String in hexadecimal string
	 */
	public static String toHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer(); // holds converted to string data
		for (int i = 0; i < bytes.length; i++) { // rotate whole given array
			// add HEX character at 4 MSB of the input byte
			sb.append(HEX.charAt((bytes[i] >> 4) & 0x0f));
			// add HEX character at 4 LSB of the input byte
			sb.append(HEX.charAt((bytes[i]) & 0x0f));
		}

		return sb.toString(); // return converted string data
	}

	public static void convertToHex(File inFile, File outFile, char buf[]) throws IOException {
		BufferedReader rin = null;
		BufferedOutputStream bout = null;
		try {
			rin = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)), 8192);
			bout = new BufferedOutputStream(new FileOutputStream(outFile));
			int n;
			int hi = 0;
			boolean half = false;
			while ((n = rin.read(buf)) != -1) {
				for (int i = 0; i < n; i++) {
					if (!half) {
						hi = Character.digit(buf[i], 16);
					} else {
						bout.write((hi << 4) + (Character.digit(buf[i], 16)));
					}
					half = !half;
				}
			}
			bout.flush();
		} finally {
			if (rin != null) {
				rin.close();
			}
			if (bout != null) {
				bout.close();
			}
		}

	}

	public static byte[] toBytesFromHexString(String hexString) throws IllegalArgumentException,
			NumberFormatException {
		if (hexString == null) {
			return null;
		}

		int length = hexString.length();

		if (length % 2 == 1) {
			throw new IllegalArgumentException("For input string: \"" + hexString + "\"");
		}

		length /= 2;

		byte[] result = new byte[length];

		for (int i = 0; i < length; i++) {
			result[i] = (byte) Short.parseShort(hexString.substring(2 * i, 2 * i + 2), 16);
		}
		return result;

	}

	public static final int byteArrayToInt(byte[] b) {
		return (b[3] & 0xFF) << 24 | (b[2] & 0xFF) << 16 | (b[1] & 0xFF) << 8 | (b[0] & 0xFF);
	}

	public static final byte[] intToByteArray(int x) {
		return new byte[] { (byte) (x & 0xFF), (byte) ((x >> 8) & 0xFF), (byte) ((x >> 16) & 0xFF),
				(byte) (x >>> 24) };
	}
}
