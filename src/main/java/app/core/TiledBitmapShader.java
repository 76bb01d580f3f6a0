/*
 * Makes a paint whose shader repeats a bitmap decoded from bytes in both directions, drawn at 0.75
 * scale.
 */
package app.core;

import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Shader;

public final class TiledBitmapShader extends BitmapPaint {
    private static final Matrix SCALE_MATRIX = new Matrix();

    static {
        SCALE_MATRIX.setScale(0.75f, 0.75f);
    }

    public TiledBitmapShader(byte[] data) {
        setShader(createShader(data));
    }

    private Shader createShader(byte[] data) {
        Shader shader;
        try {
            bitmap = new BitmapImage(data).toBitmap();
            Shader.TileMode mode;
            shader = new BitmapShader(bitmap, mode = Shader.TileMode.REPEAT, mode);
        } catch (Exception e) {
            shader = BitmapPaint.defaultShader;
        }
        shader.setLocalMatrix(SCALE_MATRIX);
        return shader;
    }
}
