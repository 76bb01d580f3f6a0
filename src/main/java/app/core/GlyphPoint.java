package app.core;

/**
 * One record of a VDMX ratio group: for a pixel height (scale, unsigned 16-bit), the largest and
 * smallest y values of the glyphs at that height (x = yMax, y = yMin, signed).
 */
final class GlyphPoint
{
    public short scale;
    public short x;
    public short y;

    static GlyphPoint read(DataReader2 reader)
    {
        GlyphPoint point = new GlyphPoint();
        point.scale = reader.readShort();
        point.x = reader.readShort();
        point.y = reader.readShort();
        return point;
    }

    final void write(ByteWriter writer)
    {
        writer.writeShort(this.scale);
        writer.writeShort(this.x);
        writer.writeShort(this.y);
    }
}
