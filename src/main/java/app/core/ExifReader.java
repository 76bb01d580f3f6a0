package app.core;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads the EXIF orientation of a JPEG image. An image without EXIF data, or whose EXIF data
 * cannot be read, counts as upright (orientation 1).
 */
final class ExifReader {
    private int orientation = ExifInterface.ORIENTATION_NORMAL;

    /** Reads the orientation from the image data at the source's position. */
    final void read(ByteSink2 source) {
        try {
            ExifInterface exif = new ExifInterface(new StreamAdapter(source));
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException | RuntimeException e) {
            orientation = ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /** True when the image is stored turned and must be rotated 90 degrees clockwise (orientation 6). */
    final boolean hasRotation() {
        return orientation == ExifInterface.ORIENTATION_ROTATE_90;
    }
}
