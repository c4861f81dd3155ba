package com.torrerix.lib.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Helper class for decoding image data.
 *
 */
public class ImageDecoder {

    /**
     * Tag used for logging.
     */
    private static final String TAG = "ImageDecoder";

    /**
     * Decodes image data into an Android bitmap.
     *
     * @param url
     *            A URL of the encoded image data to decode.
     * @return A bitmap image constructed from the encode image data.
     */
    public static Bitmap getImageBitmap(String url) {

        URLConnection connection;
        Bitmap bitmap = null;
        try {

            // Connects and downloads synchronously, so the call blocks until the whole image has
            // been read.
            connection = new URL(url).openConnection();
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            // Null is returned both when decodeStream cannot decode the data and when an
            // IOException occurs. Callers must handle null.
            bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            bufferedInputStream.close();
            inputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "Error getting bitmap", e);
        }
        return bitmap;
    }
}
