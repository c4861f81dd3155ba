/*
 * Returns a new square ARGB bitmap, as wide as the source's shorter side, that holds a circle cut
 * from the source's centre.
 */
package com.torrerix.lib.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Crops a bitmap to the largest circle around its centre, e.g. for a profile photo.
 */
public class BitmapRoundedTransformation implements BitmapTransformation {

    @Override
    public Bitmap transform(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap rounded = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Moves the shader so the square's origin falls on the centred crop: for example, 400x300
        // gives size 300 and an offset of (-50, 0).
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // A radius of size/2 about the centre touches all four edges. The corners outside the
        // circle stay transparent in the fresh bitmap.
        new Canvas(rounded).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return rounded;
    }

    @Override
    public String key() {
        return "rounded";
    }
}
