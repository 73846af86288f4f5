/*
 * A Glide transformation that cuts the largest centred square out of a bitmap and paints it as an
 * antialiased circle. outWidth and outHeight are ignored: the side of the result is always the
 * shorter side of the source.
 */
package com.ralnebex.redpacketui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops an avatar to a circle (Glide 3.7 has no circle crop of its own).
 */
public class AvatarTransformation extends BitmapTransformation {

    public AvatarTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The largest centred square of the source is the circle's bounding box.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        // For a 200x120 source, size is 120, x is 40 and y is 0.
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;

        // Reuses a pooled bitmap of the right size when one exists.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifting the shader by the square's offset puts the square's corner at the canvas
        // origin, so the circle samples the centre of the source.
        matrix.setTranslate(-x, -y);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache key, so it must stay fixed for the same output.
        return "com.ralnebex.redpacketui.utils.AvatarTransformation";
    }
}
