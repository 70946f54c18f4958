/*
 * Decodes an image from a stream or a file path into a Bitmap limited to a target size, using two
 * decode passes. The first pass reads only the dimensions, calculateInSampleSize turns them into a
 * power-of-two downsampling factor, and the second pass decodes the pixels at that reduced size.
 * Any result still wider than the target width is then scaled to exactly that width, keeping the
 * aspect ratio. Both getBitmap variants catch any exception and return null.
 */
package com.garteno.android.painting.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * The stream is read fully into a byte array because both decode passes need the same data and
	 * a stream can be consumed only once. If the second decode yields null, the getWidth call
	 * throws, and the catch turns that into a null result.
	 */
	public static Bitmap getBitmap(InputStream input, int width, int height) {
		Bitmap bm = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			byte[] data = readAll(input);
			// With inJustDecodeBounds set, this call only fills outWidth and outHeight and
			// allocates no pixels.
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = calculateInSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bm.getWidth() > width) {
				// The height is scaled by the same ratio, multiplying before dividing to keep
				// integer precision: 1200x900 with width 600 gives 900*600/1200 = 450.
				bm = Bitmap.createScaledBitmap(bm, width, bm.getHeight() * width / bm.getWidth(), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		
		return bm;
	}
	
	/**
	 * Copies in 8192-byte chunks until read returns -1 and leaves closing the stream to the
	 * caller.
	 */
	private static byte[] readAll(InputStream input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = input.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Follows the same two-pass flow, but decodes from the path twice, so no in-memory buffer is
	 * needed.
	 */
	public static Bitmap getBitmap(String stringPath, int width, int height) {
		Bitmap bm = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(stringPath, options);
			options.inSampleSize = calculateInSampleSize(options, width, height);

			options.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(stringPath, options);
			if (bm.getWidth() > width) {
				bm = Bitmap.createScaledBitmap(bm, width, bm.getHeight() * width / bm.getWidth(), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		
		return bm;
	}

	/**
	 * Leaves inSampleSize at its default, so the full resolution is decoded and only the width is
	 * capped afterward. The height argument is unused, and failures return null without logging.
	 */
	public static Bitmap getNoteIconBitmap(String confirmPath, int width, int height) {
		Bitmap bm = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(confirmPath, options);
			options.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(confirmPath, options);
			if (bm.getWidth() > width) {
				bm = Bitmap.createScaledBitmap(bm, width, bm.getHeight() * width / bm.getWidth(), false);
			}
		} catch (Exception e) {
			return null;
		} 
		
		return bm;
	}
	
	/**
	 * Worked example: a 4000x3000 image with a 1000x750 request has halves of 2000x1500. The
	 * factor becomes 2 because 2000>1000 and 1500>750, then stops at 2 because 1000>1000 is false.
	 * An image that already fits gets 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
		// Raw height and width of image
		final int height_options = options.outHeight;
		final int width_options = options.outWidth;
		int inSampleSize = 1;
	
		if (height_options > height || width_options > width) {
	
			final int halfHeight = height_options / 2;
			final int halfWidth = width_options / 2;
	
			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > height
					&& (halfWidth / inSampleSize) > width) {
				inSampleSize *= 2;
			}
		}
	
		return inSampleSize;
	}
	
	/**
	 * Only shrinks: a bitmap no wider than width is returned as the same instance.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int width, int height) {
		if (bm.getWidth() > width) {
			bm = Bitmap.createScaledBitmap(bm, width, bm.getHeight() * width / bm.getWidth(), false);
		}
		
		return bm;
	}
	
}
