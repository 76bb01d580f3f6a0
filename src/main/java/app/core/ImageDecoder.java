/*
 * Base for decoders that turn a byte array into an int array through decode; onFrame and
 * getByteCount do nothing by default, and setTarget stores a writer that subclasses read from the
 * protected field.
 */
package app.core;

import android.graphics.Bitmap;

import java.io.IOException;

public abstract class ImageDecoder {
    protected TiffValueWriter target;

    public void onFrame(TiffDirectory parms) {
    }

    public int getByteCount(Bitmap bm) {
        return 0;
    }

    public abstract int decode(byte[] data, int n, int n2, int n3, int[] array, int n4) throws IOException;

    public final void setTarget(TiffValueWriter target) {
        this.target = target;
    }
}
