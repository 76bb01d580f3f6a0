/*
 * Renders the settings' metafile stream to image bytes and wraps them as one PdfStreamObject in
 * Options, with a current matrix that maps the image's pixel area onto the settings' bounds. On
 * any exception it logs, marks itself failed and wraps the no-image bytes instead, without setting
 * a matrix.
 */
package app.core;

final class MetafileConverter extends MetafileProcessor {

    private static Options createMetafileStream(byte[] data, long size) {
        PdfStreamObject stream = new PdfStreamObject(0L, size, data);
        Options options = new Options();
        options.add(stream);
        return options;
    }

    /**
     * When exactly one half passes isValidScale, the half that fails is copied into both. When
     * both pass, 96 is used for each. When neither passes, size is returned unchanged.
     */
    private static long normalizeSize(long size) {        final int intVal = (int)size;
        boolean validLow = MathUtil.isValidScale(Float.intBitsToFloat(intVal));
        boolean validHigh = MathUtil.isValidScale(FloatPacker.highFloat(size));
        if (validLow && !validHigh) {
            return FloatPacker.pack(FloatPacker.highFloat(size), FloatPacker.highFloat(size));
        } else if (!validLow && validHigh) {
            return FloatPacker.pack(Float.intBitsToFloat(intVal), Float.intBitsToFloat(intVal));
        } else if (validLow) {
            return FloatPacker.pack(96.0f, 96.0f);
        } else {
            return size;
        }
    }

    public MetafileConverter(DrawState2 ctx) {
        super(ctx, false);
    }

    @Override
    protected final Options buildResult() {
        try {
            long size = normalizeSize(FloatPacker.pack(getSettings().getDeviceWidth(), getSettings().getDeviceHeight()));

            // Rewinds the stream so rendering reads it from the start even if it was read before.
            getSettings().getStream().setPosition(0L);
            byte[] imageBytes = MetafileWriter.render(getSettings().getStream(), size, getSettings().getDpiX());
            PageBox info = ImageFormats.readImageInfo(imageBytes);
            // The target size comes from the rendered image's pixel area rather than the device
            // size, so the matrix scales from the real image.
            long targetSize = LongOps.hashCodeOf(info.getPixelArea());
            Options opts = createMetafileStream(imageBytes, targetSize);
            opts.setCurrent(FloatMatrix.fromRectToRect(new Rectangle(0L, targetSize), getSettings().getBounds()));
            return opts;
        } catch (Exception ex) {
            // The error goes to the style's listener instead of propagating; callers see the
            // failed flag and the no-image result.
            getContext().getStyle().onMessageWith(2, 3, "GDI+ failed to process the metafile: {0}", ex.getMessage());
            setFailed(true);

            byte[] fallback = ImageFormats.getNoImageBytes();
            PageBox info = ImageFormats.readImageInfo(fallback);
            long targetSize = LongOps.hashCodeOf(info.getPixelArea());
            return createMetafileStream(fallback, targetSize);
        }
    }
}
