/*
 * Fetches an image from a URL and decodes it into a Bitmap, turning data that is not an image into
 * an IOException.
 */
package com.fenverix.android.avatardiy.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AppUtils {

    /**
     * Downloads and decodes the image at url. Blocks, so it must run off the UI thread.
     */
    public static Bitmap getBitmapFromUrl(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null rather than throwing when the bytes are not an image, so
            // callers have a single failure path.
            if (bitmap == null) {
                throw new IOException("Not an image: " + url);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
