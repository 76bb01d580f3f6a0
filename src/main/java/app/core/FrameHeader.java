/*
 * Parses a frame header in one of two field layouts from the loader's context, and later extracts
 * the frame's pixels as a BMP byte array on demand. init picks the layout by version, stores the
 * width, height, frame count and two rectangles, then records the stream position just after the
 * header. getCachedBytes seeks back to that position on first use, so init must run before it; the
 * converted bytes are then reused.
 */
package app.core;

final class FrameHeader extends AbstractLoader implements BoundsUtils {
    private IntRect boundsA;
    private IntRect boundsB;
    private int frameCount;
    private long timestamp;
    private int width;
    private int height;
    private int version;
    private boolean parsed;
    private byte[] cachedBytes;

    public FrameHeader(int version) {
        this.version = version;
    }

    /**
     * Fields are read strictly in stream order. The unnamed readInt calls consume values that are
     * skipped, and removing one would shift every later field.
     */
    private void readVersion81() {
        getContext().readBox();
        int compressedSize = getContext().readInt();
        int diffInfoSize = getContext().readInt();
        int colorTableSize = getContext().readInt();
        int pixelDataSize = getContext().readInt();
        int frameDataSize = getContext().readInt();
        int extraSize = getContext().readInt();

        getContext().readInt();
        int frameWidthPixels = getContext().readInt();
        getContext().readInt();
        int frameHeightPixels = getContext().readInt();
        getContext().readInt();
        int frameCountValue = getContext().readInt();

        int replaceLeft = getContext().readInt();
        int replaceTop = getContext().readInt();

        width = frameWidthPixels;
        height = frameHeightPixels;
        frameCount = frameCountValue;

        // The rectangles mix fields from both ends of the header: boundsA takes the third to sixth
        // counts, while boundsB takes the first two counts plus the replace offsets.
        boundsA = new IntRect(colorTableSize, pixelDataSize, frameDataSize, extraSize);
        boundsB = new IntRect(compressedSize, diffInfoSize, replaceLeft, replaceTop);

        new FloatMatrix();
    }

    private byte[] readBytes() {
        getContext().getStream().seek(timestamp);

        return ImageFormats.convertToBmp(getContext(), width, height);
    }

    /**
     * Every version other than 81 uses this layout, and only version 77 reads the two trailing
     * ints.
     */
    private void readVersion77(boolean reusedBitmapList) {
        getContext().readBox();
        int compressedSize = getContext().readInt();
        int diffInfoSize = getContext().readInt();
        int colorTableSize = getContext().readInt();
        int pixelDataSize = getContext().readInt();
        int frameCountValue = getContext().readInt();
        int filenamePathSize = getContext().readInt();
        int userAgentStringSize = getContext().readInt();

        getContext().readShort();
        getContext().readByte();

        getContext().readInt();
        getContext().readInt();
        int frameWidthPixels = getContext().readInt();
        getContext().readInt();
        int frameHeightPixels = getContext().readInt();

        // Without the extra fields the second rectangle reuses the first one's trailing values
        int reusedRight, reusedBottom;
        if (reusedBitmapList) {
            reusedRight = getContext().readInt();
            reusedBottom = getContext().readInt();
        }
        else {
            reusedRight = colorTableSize;
            reusedBottom = pixelDataSize;
        }

        width = frameWidthPixels;
        height = frameHeightPixels;
        frameCount = frameCountValue;

        boundsA = new IntRect(filenamePathSize, userAgentStringSize, reusedRight, reusedBottom);
        boundsB = new IntRect(compressedSize, diffInfoSize, colorTableSize, pixelDataSize);
    }

    @Override
    public final int getFrameCount() {
        return frameCount;
    }

    @Override
    public final IntRect getBoundsB() {
        return boundsB;
    }

    @Override
    public final IntRect getBoundsA() {
        return boundsA;
    }

    @Override
    public final boolean hasPixels() {
        return height > 0;
    }

    @Override
    protected final void init() {
        if (version == 81) {
            readVersion81();
        }
        else {
            readVersion77(version == 77);
        }

        timestamp = getContext().getStream().getPosition();
    }

    public final byte[] getCachedBytes() {
        if (!hasPixels()) {
            return null;
        }

        // The parsed flag, not a null check, marks the cache as filled, so readBytes runs at most
        // once per instance even if it returns null.
        if (!parsed) {
            cachedBytes = readBytes();
            parsed = true;
        }

        return cachedBytes;
    }
}
