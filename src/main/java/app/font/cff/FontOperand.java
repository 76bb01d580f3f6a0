package app.font.cff;

import app.core.Color2;

/**
 * A pen of a metafile object table: style, width and colour. A pen that was never read stands in
 * for the objects that are not drawn with (palettes, regions), so the table indexes stay right.
 */
public class FontOperand implements OffsetEntry {
    private int style;
    private int width;
    private Color2 color = Color2.BLACK;
    private long offset;

    /**
     * Reads a LOGPEN: the style, the width as a point whose y is unused, then the colour.
     */
    public void read(StreamReader2 reader) {
        this.style = reader.readShort() & 0xFFFF;
        this.width = reader.readShort();
        reader.readShort();
        this.color = reader.readColor();
    }

    public int getStyle() {
        return this.style;
    }

    public int getWidth() {
        return this.width;
    }

    public Color2 getColor() {
        return this.color;
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public long getOffset() {
        return this.offset;
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }
}
