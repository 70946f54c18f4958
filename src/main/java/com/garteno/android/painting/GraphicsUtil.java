/*
 * Static helpers for images: converting dp to pixels, re-encoding a Base64 image as PNG bytes,
 * encoding an image file as Base64 PNG, and building a scaled thumbnail. The three image methods
 * turn read and decode failures into a null result.
 */
package com.garteno.android.painting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GraphicsUtil {

    /**
     * Adds 0.5 before truncating to round positive values, e.g. 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5 pixels.
     */
    public static int dpToPixel(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }

    /**
     * Decodes the Base64 text, decodes the image and re-encodes it losslessly as PNG; if the bytes
     * are not an image the bitmap is null, compress throws, and null is returned.
     */
    public static byte[] createBitmapFromBase64(String base64) {
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            ByteArrayOutputStream stream = null;
            try {
                stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                return stream.toByteArray();
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the file at full resolution (sample size 1), re-encodes it as PNG and returns its
     * Base64 text; null if the file can't be read or decoded.
     */
    public static String createBase64FromFile(File file) {
        String imageBase64 = null;
        InputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeStream(inStream, null, opt);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                imageBase64 = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            }
        } catch (Exception e) {
            // unreadable file or image: null is returned
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageBase64;
    }

    /**
     * Reads the file twice: first only its bounds, then a subsampled decode, and finally scales to
     * fit inside the target box with the aspect ratio kept; any failure, including a zero target
     * size, returns null.
     */
    public static Bitmap getThumbnail(File file, int targetWidth, int targetHeight) {
        try {
            Bitmap bitmap;

            InputStream in = new FileInputStream(file);

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeStream(in, null, o);
            } finally {
                in.close();
            }


            int originalWidth = o.outWidth;
            int originalHeight = o.outHeight;

            in = new FileInputStream(file);

            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Integer ratios, e.g. a 4000x3000 image for 200x200 gives max(20, 15) = 20; a
                // smaller image gives 0, which the decoder treats as 1.
                options.inSampleSize = Math.max(
                        originalWidth / targetWidth,
                        originalHeight / targetHeight);
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }


            float values[] = new float[9];

            Matrix matrix = new Matrix();
            // CENTER fit uses one scale for both axes, so values[0] and values[4] are equal, e.g.
            // a 250x188 decode into 200x200 gives 0.8, producing 200x150.
            matrix.setRectToRect(
                    new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, targetWidth, targetHeight),
                    Matrix.ScaleToFit.CENTER);
            matrix.getValues(values);

            Bitmap resizedBitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    (int) (bitmap.getWidth() * values[0]),
                    (int) (bitmap.getHeight() * values[4]),
                    true);

            return resizedBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e){
            return null;
        }


    }
}
