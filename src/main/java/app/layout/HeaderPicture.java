package app.layout;

import java.util.HashMap;

/**
 * A picture of one header or footer section (the &amp;G code): its 1-based id among the
 * header/footer pictures, its image bytes, the size it is shown at (points) and how much of it is
 * cut off per side (fractions of the picture's size). HeaderFooterInfo keeps one per section of
 * each header and footer kind (getPageLayout); ChartDrawer places it.
 */
class HeaderPicture {

    /** How much of the picture is cut off per side, as fractions of its width (left, right) and height (top, bottom). */
    static final class Crop {
        double left;
        double right;
        double top;
        double bottom;

        double getLeft() {
            return this.left;
        }

        double getRight() {
            return this.right;
        }

        double getTop() {
            return this.top;
        }

        double getBottom() {
            return this.bottom;
        }
    }

    /** The picture's 1-based id (0 until set). */
    int pictureId;

    /** The image file's bytes; null when the picture could not be read. */
    byte[] data;

    /** The size the picture is shown at, in points. */
    double width;
    double height;

    private final Crop crop = new Crop();

    int getPictureId() {
        return this.pictureId;
    }

    double getWidth() {
        return this.width;
    }

    double getHeight() {
        return this.height;
    }

    Crop getCrop() {
        return this.crop;
    }

    /**
     * A stream over the picture's bytes, at position 0; pictures already handed out are taken from
     * cache (by picture id) and rewound. A picture without bytes gives an empty stream.
     */
    static ByteBuffer2 load(HeaderPicture picture, HashMap cache) {
        Integer key = Integer.valueOf(picture.pictureId);
        ByteBuffer2 stream = cache == null ? null : (ByteBuffer2) cache.get(key);
        if (stream == null) {
            stream = new ByteBuffer2(picture.data == null ? new byte[0] : picture.data);
            if (cache != null) {
                cache.put(key, stream);
            }
        }
        stream.seek(0L, 0);
        return stream;
    }
}
