/*
 * Reads and writes a saved drawing as one binary stream. The stream holds length-prefixed JSON for
 * the text shapes, then two length-prefixed PNG bitmaps, then a trailer with a negative format
 * number, an icon PNG, a background id and a name. The stream constructor restores the fields in
 * that order, save writes them back, and getIcon reads from a file path only as far as the icon.
 * Trailer parts are read according to the format number, so streams with no trailer or an older
 * number still load. Lengths and ids are big-endian ints, as DataInput and DataOutput define them.
 */
package com.garteno.android.painting.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;

public class FileSaveValue {
    private static final String TAG = "FileSaveValue";
    public static final String KEY_TEXTS = "texts";
    /**
     * Format numbers are negative and fall with each version, so a check such as version <=
     * FORMAT_VERSION1 matches every version from 1 on.
     */
    public static final int FORMAT_VERSION1 = -1; // icon
    public static final int FORMAT_VERSION2 = -2; // use background
    public static final int FORMAT_VERSION3 = -3; // use icon, use virtual background icon

    /**
     * save always writes this number, followed by every trailer part.
     */
    public static final int FORMAT_VERSION = FORMAT_VERSION3; // use icon, use virtual background icon


    /**
     * Stays -1 when the stream has no trailer or its format number is above -2.
     */
    private int backGroundId = -1;

    private Bitmap bmpBufferDrawing;
    private Bitmap bmpBufferDrawingImage;
    private List<MemoShapeModel> texts;
    private Bitmap bmpIcon;
    private String virtualName;

    public FileSaveValue() {
    }

    public FileSaveValue(InputStream inputStream) throws JSONException, IOException {
        // Closing this wrapper in the finally block also closes the caller's stream.
        DataInputStream input = new DataInputStream(new BufferedInputStream(inputStream));
        try {
            int textsSize = input.readInt();
            byte[] bTexts = readBytes(input, textsSize);
            Log.v(TAG, "saved : textsSize : " + textsSize);
            // An empty JSON block gives a null list, not an empty one.
            texts = MemoShapeModel.listFromJson(new String(bTexts));

            int drawingSize = input.readInt();
            byte[] bDrawing = readBytes(input, drawingSize);
            bmpBufferDrawing = BitmapFactory.decodeByteArray(bDrawing, 0, bDrawing.length);

            int imageSize = input.readInt();
            byte[] bImage = readBytes(input, imageSize);
            bmpBufferDrawingImage = BitmapFactory.decodeByteArray(bImage, 0, bImage.length);

            // read more if have.
            if(input.available() > 0){
                // Reached only when bytes remain after the image; without a trailer, backGroundId
                // keeps -1 and virtualName stays null.
                int versionFormat = input.readInt();
                // Every format number of -1 or lower carries an icon; here it is read and
                // discarded, and in this class only getIcon decodes it.
                if(versionFormat <= FORMAT_VERSION1){
                    // skip the icon
                    int skip = input.readInt();
                    readBytes(input, skip);
                }
                if(versionFormat == FORMAT_VERSION2 || versionFormat == FORMAT_VERSION3){
                    backGroundId = input.readInt();
                }
                // Only format -3 stores a name; for other numbers the name is set to an empty
                // string.
                if(versionFormat == FORMAT_VERSION3){
                    byte[] versionName = readBytes(input, input.readInt());
                    virtualName = new String(versionName);
                } else {
                    virtualName = "";
                }
            }
            Log.v(TAG, "saved : textsSize : " + textsSize + " drawingSize : " + drawingSize + " imageSize : " + imageSize
                    + "\n json:" + new String(bTexts));
        } catch (IOException e) {
            // A read failure is logged and swallowed, which keeps the fields read so far and
            // leaves the rest at their defaults.
            e.printStackTrace();
        }finally {
            input.close();
        }
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192, looping because read can return fewer
     * bytes than asked; for example, length 10000 reads 8192 and then 1808. The starting capacity
     * is capped, so a large declared length allocates nothing up front. A negative length throws
     * IOException, and an early end of stream throws EOFException.
     */
    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buffer = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public String getVirtualName() {
        return virtualName;
    }

    public void setVirtualName(String virtualName) {
        this.virtualName = virtualName;
    }

    /**
     * Returns the in-memory size of the decoded image bitmap, or 0 if there is none, not the size
     * of its PNG.
     */
    public int drawingImageSize(){
        return bmpBufferDrawingImage != null ? sizeOf(bmpBufferDrawingImage) : 0;
    }

    /**
     * Takes a file path, skips the three leading blocks, and decodes the icon only if a trailer
     * with format number -1 or lower follows; otherwise, or on an IOException, it returns null.
     */
    public static Bitmap getIcon(String input) throws IOException{
        DataInputStream inputStream = null;
        InputStream streamSave = null;
        Bitmap icon = null;
        try {
            streamSave = new FileInputStream(input);
            inputStream = new DataInputStream(new BufferedInputStream(streamSave));
            // read to get icon
            readBytes(inputStream, inputStream.readInt()); // textsize
            readBytes(inputStream, inputStream.readInt()); // drawing size
            readBytes(inputStream, inputStream.readInt()); // image size

            if(inputStream.available() > 0){
                int versionFormat = inputStream.readInt();
                if(versionFormat <= FORMAT_VERSION1){
                    int length = inputStream.readInt();
                    byte[] bIconValue = readBytes(inputStream, length);
                    icon = BitmapFactory.decodeByteArray(bIconValue, 0, bIconValue.length);
                }
            }

        } catch (IOException e) {
            // unreadable file: no icon
        }finally {
            // Both the file stream and its wrapper are closed; closing the wrapper reaches the
            // same file stream again.
            if(streamSave != null){
                streamSave.close();
            }
            if(inputStream != null){
                inputStream.close();
            }
        }
        return icon;
    }

    public boolean save(OutputStream output) throws IOException{
        // Nothing is written unless both bitmaps exist, and false then tells the caller the stream
        // was not written to.
        if(bmpBufferDrawing == null || bmpBufferDrawingImage == null) return false;

        String saveJson;
        try {
            saveJson = MemoShapeModel.getJsonFromList(texts);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure still saves, with an empty text array.
            saveJson = "[]";
        }

        DataOutputStream outputStream =
                new DataOutputStream(new BufferedOutputStream(output));

        // One buffer serves every PNG: each compressed result is sized, written, then reset before
        // the next.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            // getBytes uses the platform default charset, as new String does on the reading side.
            byte[] bJsonText = saveJson.getBytes();
            int texSize = bJsonText.length;
            outputStream.writeInt(texSize);
            outputStream.write(bJsonText);

            // drawing
            bmpBufferDrawing.compress(Bitmap.CompressFormat.PNG, 100, b);
            int sizeDrawing = b.size();
            outputStream.writeInt(sizeDrawing);
            outputStream.write(b.toByteArray());

            b.reset();
            // image
            bmpBufferDrawingImage.compress(Bitmap.CompressFormat.PNG, 100, b);
            int imageSize = b.size();
            outputStream.writeInt(imageSize);
            outputStream.write(b.toByteArray());
            b.reset();

            // begin version format 1
            outputStream.writeInt(FORMAT_VERSION3);
            // Written in the order the reader expects: format number, icon length and bytes,
            // background id, then name length and bytes.
            bmpIcon.compress(Bitmap.CompressFormat.PNG, 100, b);
            outputStream.writeInt(b.size());
            outputStream.write(b.toByteArray());
            b.reset();

            // begin version format 2
            outputStream.writeInt(backGroundId);

            // begin version format 3
            byte[] bVirtualName = virtualName.getBytes();
            outputStream.writeInt(bVirtualName.length);
            outputStream.write(bVirtualName);

            // flush
            outputStream.flush();
            Log.v(TAG, "saved : textsSize : " + texSize + " drawingSize : " + sizeDrawing + " imageSize : " + imageSize);
        } catch (IOException e) {
            e.printStackTrace();
            // Returns false on a write error, and the close in finally still runs.
            return false;
        }finally {
            outputStream.close();
        }
        return true;
    }

    public int drawingBitmapSize(){
        return bmpBufferDrawing != null ? sizeOf(bmpBufferDrawing) : 0;
    }
    protected int sizeOf(Bitmap data) {
        // getByteCount exists only from API 12, so earlier versions multiply row bytes by height;
        // for example, a 100x50 ARGB_8888 bitmap gives 400 * 50 = 20000.
        if (Build.VERSION.SDK_INT < 12) {
            return data.getRowBytes() * data.getHeight();
        } else {
            return data.getByteCount();
        }
    }
    public Bitmap getBmpBufferDrawing() {
        return bmpBufferDrawing;
    }

    public void setBmpBufferDrawing(Bitmap bmpBufferDrawing) {
        this.bmpBufferDrawing = bmpBufferDrawing;
    }

    public Bitmap getBmpBufferDrawingImage() {
        return bmpBufferDrawingImage;
    }

    public void setBmpBufferDrawingImage(Bitmap bmpBufferDrawingImage) {
        this.bmpBufferDrawingImage = bmpBufferDrawingImage;
    }

    public List<MemoShapeModel> getTexts() {
        return texts;
    }

    public void setTexts(List<MemoShapeModel> texts) {
        this.texts = texts;
    }

    public Bitmap getBmpIcon() {
        return bmpIcon;
    }

    public void setBmpIcon(Bitmap bmpIcon) {
        this.bmpIcon = bmpIcon;
    }

    public int getBackGroundId() {
        return backGroundId;
    }

    public void setBackGroundId(int backGroundId) {
        this.backGroundId = backGroundId;
    }
    
}
