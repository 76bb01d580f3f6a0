/*
 * Lazily turns raw image bytes into a stream object whose packed value holds the image's width and
 * height.
 */
package app.core;

final class ByteTimeline extends LazyValue2 {

    public ByteTimeline(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final Document createValue() {

        return new PdfStreamObject(0, readTimestamp(), getData());
    }

    private long readTimestamp() {

        BitmapHolder image = new BitmapImage(getData());

        try {

            return FloatPacker.pack(image.getWidth2(), image.getHeight3());
        }

        finally {

            // Releasing in finally frees the image even when reading its size throws.
            image.release();
        }
    }
}
