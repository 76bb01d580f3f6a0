package app.core;

final class DimensionRecord extends ReadContext {
    private int height;
    private int width;

    @Override
    protected final void read() {
        // The masks read both shorts as unsigned 0 to 65535. Height is read before width.
        height = getInput().readShort() & 0xFFFF;
        width = getInput().readShort() & 0xFFFF;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /** A record holding the two unsigned values, as read from a metafile record. */
    static DimensionRecord of(int height, int width) {
        DimensionRecord record = new DimensionRecord();
        record.height = height & 0xFFFF;
        record.width = width & 0xFFFF;
        return record;
    }
}
