package app.core;

/**
 * Hands out the encoder that writes bitmaps into image files, and carries the options of one
 * encoding. registerEncoders must run before getEncoder (getEncoder registers on first use).
 */
public final class ImageFormatFactory {
    private ImageFormatEncoder encoder;

    /** Makes the encoders available. */
    public final void registerEncoders() {
        if (this.encoder == null) {
            this.encoder = new ImageFormatEncoder();
        }
    }

    public final ImageFormatEncoder getEncoder() {
        registerEncoders();
        return this.encoder;
    }

    /**
     * The settings of one encoding, and the bitmap the encoder leaves as its result (the bitmap it
     * encoded, or the converted copy it encoded instead).
     */
    public static final class EncoderOptions {
        private float horizontalDpi = 96f;
        private float verticalDpi = 96f;
        private IntRect bounds;
        /** JPEG quality, 1 to 100. */
        private int quality = 100;
        private boolean compressed;
        private int compression;
        private int method;
        private byte bytesPerSample = 8;
        private android.graphics.Bitmap result;

        public final float getHorizontalDpi() {
            return this.horizontalDpi;
        }

        public final void setHorizontalDpi(float value) {
            this.horizontalDpi = value;
        }

        public final float getVerticalDpi() {
            return this.verticalDpi;
        }

        public final void setVerticalDpi(float value) {
            this.verticalDpi = value;
        }

        /** The part of the bitmap to encode; null for all of it. */
        public final IntRect getBounds() {
            return this.bounds;
        }

        public final void setBounds(IntRect value) {
            this.bounds = value;
        }

        public final int getQuality() {
            return this.quality;
        }

        public final void setQuality(int value) {
            this.quality = value;
        }

        /** Whether a lossy (JPEG) encoding is wanted. */
        public final boolean isCompressed() {
            return this.compressed;
        }

        public final void setCompressed(boolean value) {
            this.compressed = value;
        }

        public final int getCompression() {
            return this.compression;
        }

        public final void setCompression(int value) {
            this.compression = value;
        }

        public final int getMethod() {
            return this.method;
        }

        public final void setMethod(int value) {
            this.method = value;
        }

        public final byte getBytesPerSample() {
            return this.bytesPerSample;
        }

        public final void setBytesPerSample(byte value) {
            this.bytesPerSample = value;
        }

        public final android.graphics.Bitmap getResult() {
            return this.result;
        }

        public final void setResult(android.graphics.Bitmap value) {
            this.result = value;
        }
    }
}
