package app.core;

/**
 * A metafile pen (GDI object type 2) held in the object table: its style, width and colour. An
 * empty pen draws nothing (a transparent stock pen, PS_NULL, or an extended pen with a hollow
 * brush).
 */
final class FieldNode extends GdiObject implements SizedSlot {
    /** The pen's object-table index, as the record gave it. */
    private int length;
    private int style;
    private int width = 1;
    private Color2 color = Color2.BLACK;
    private boolean empty;

    @Override
    public final int getLength() {
        return this.length;
    }

    @Override
    public final void setLength(int length) {
        this.length = length;
    }

    @Override
    public final int getType() {
        return 2;
    }

    public final boolean isEmpty() {
        return this.empty;
    }

    /** Makes the pen draw nothing. */
    public final void setEmpty() {
        this.empty = true;
    }

    public final Color2 getColor() {
        return this.color;
    }

    public final void setColor(Color2 color) {
        this.color = color;
    }

    /** The PS_* style bits: dash style in the low nibble, end cap and join above it. */
    public final int getStyle() {
        return this.style;
    }

    public final int getWidth() {
        return this.width;
    }

    /**
     * Reads a CreatePen record body: the object index, then LOGPEN (style, width as a point
     * whose y is unused, COLORREF).
     */
    final void read(DataReader3 reader) {
        this.length = reader.readInt();
        this.style = reader.readInt();
        this.width = reader.readInt();
        reader.readInt();
        this.color = reader.readColorRgb();
        this.empty = (this.style & 0x0F) == 5;
    }

    /**
     * Reads an ExtCreatePen record body: the object index, the offsets and sizes of an optional
     * brush bitmap (not used), then LOGPENEX (style, width, brush style, COLORREF, hatch and the
     * custom dash entries, which are skipped).
     */
    final void readExtended(DataReader3 reader) {
        this.length = reader.readInt();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        this.style = reader.readInt();
        this.width = reader.readInt();
        int brushStyle = reader.readInt();
        this.color = reader.readColorRgb();
        reader.readInt();
        int entries = reader.readInt();
        for (int i = 0; i < entries; i++) {
            reader.readInt();
        }
        // PS_NULL, or a BS_NULL brush, draws nothing.
        this.empty = (this.style & 0x0F) == 5 || brushStyle == 1;
    }

    /** The pen as the device context's pen object; an empty pen gets the PS_NULL style. */
    final FontField toFontField() {
        return new FontField(this.empty ? 5 : this.style, this.width, this.color);
    }
}
