/*
 * Reads a fixed header of four 16-bit values from the shared reader: planes, height, one skipped
 * short, then width. The method of builds the same header from values already in hand, without
 * reading.
 */
package app.core;

final class BitmapHeader
    extends ReadContext
{
    private int planes;
    private int height;
    private int width;

    @Override
    protected final void read()
    {
        // The mask turns the signed short into 0..65535, so a stored 0xFFFF gives 65535 rather
        // than -1.
        planes = getReader().readShort() & 0xFFFF;
        height = getReader().readShort() & 0xFFFF;

        // пропускаемое значение
        getReader().readShort();

        // Width is not masked and keeps the short's sign, so a stored 0xFFFF gives -1.
        width = getReader().readShort();
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public final int getPlanes()
    {
        return planes;
    }

    /** A header holding the three values, as read from a metafile record. */
    static BitmapHeader of(int planes, int height, int width)
    {
        BitmapHeader header = new BitmapHeader();
        // Masks as read() does, so 0x1FFFF keeps only its low 16 bits, 65535; width is stored as
        // given.
        header.planes = planes & 0xFFFF;
        header.height = height & 0xFFFF;
        header.width = width;
        return header;
    }
}
