package com.torrerix.lib.core.utils;

import android.graphics.Bitmap;

/**
 * This interface defines method for doing some additional process associated with a uri bitmap.
 */
public interface BitmapTransformation {

    /**
     * This is used to transform the bitmap with some method identified by the key.
     * @param bitmap The bitmap to transform.
     * @return A transformed bitmap.
     */
    Bitmap transform(Bitmap bitmap);

    /**
     * Get this transformations key.
     * @return The transformation key. The key needs to be unique to any key that modifies pixels.
     */
    String key();
}
