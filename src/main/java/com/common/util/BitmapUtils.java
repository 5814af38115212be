/*
 * Makes icon bitmaps: roundedCorners paints a source bitmap through a shader into a new bitmap of
 * the same size, and saveBitmap writes a bitmap as a PNG file in private storage and returns where
 * it went. The two methods share no state and can be called in either order.
 */
package com.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Returns a new ARGB_8888 bitmap of the same size with corners of the given radius cut round.
     * The source bitmap is left as it is, so the caller may recycle it.
     */
    public static Bitmap roundedCorners(Bitmap src, int radiusPx) {
        // ARGB_8888 keeps an alpha channel, so the corners outside the rounded rectangle stay
        // transparent instead of being filled.
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The rectangle below is exactly the source size, so the shader maps pixels one to one and
        // CLAMP never has to stretch an edge.
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radiusPx, radiusPx, paint);
        return output;
    }

    /**
     * Writes the bitmap as PNG to the app's private files folder "icons/<name>.png". Returns the
     * file's absolute path, or null when it could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        File dir = new File(context.getFilesDir(), "icons");
        // The exists check comes first because mkdirs returns false for a folder that is already
        // there.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // A file of the same name is overwritten, since FileOutputStream truncates it.
        File file = new File(dir, name + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 has no effect.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block closes the stream on every exit, including the early null return
            // when compress fails.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
