package app.core;

/**
 * The chain of image writers (the writing counterpart of {@link ImageRequestBuilder}): writers
 * are tried in order, each handing a format it cannot write on to the next. {@link WriteOptions}
 * carries what a write call asks for.
 */
public final class ImageOutput extends RequestBuilderBase<ImageWriter> {

    /** Appends a writer to the chain. */
    public final ImageOutput add(ImageWriter writer) {
        readers.add(writer);
        return this;
    }

    /** Links the writers in the order they were added; the first one, or null when there is none. */
    public final ImageWriter build() {
        return buildChain();
    }

    /**
     * The options of one write: the image format code the writers dispatch on (5 JPEG, 6 PNG,
     * 7 BMP, 8 TIFF, 9 GIF).
     */
    public static final class WriteOptions {
        private int format;

        public WriteOptions() {
        }

        public final int getFormat() {
            return format;
        }

        public final void setFormat(int format) {
            this.format = format;
        }
    }
}
