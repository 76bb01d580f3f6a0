package app.font.cff;

import app.core.Color2;

/**
 * A pen of an enhanced metafile: style bits (dash style 0-7 in bits 0-3, end cap in bits 8-11,
 * join in bits 12-15, geometric bit 16), width in logical units (0 draws one device pixel wide),
 * colour and, for an extended pen, the user dash lengths.
 */
public class PenObject extends EmfObject {
    private int style;
    private int width;
    private Color2 color = Color2.BLACK;
    private float[] dashes;

    public PenObject() {
    }

    /**
     * A stock pen: its style and colour, one device pixel wide.
     */
    PenObject(int style, Color2 color) {
        this.style = style;
        this.color = color;
    }

    /**
     * Reads EMR_CREATEPEN: the index, then a LOGPEN (style, width as a point of which x counts,
     * colour).
     */
    public void read(MapDataReader reader) {
        this.readIndex(reader);
        this.style = reader.readInt();
        this.width = reader.readInt();
        reader.readInt();
        this.color = reader.readColor();
    }

    /**
     * Reads EMR_EXTCREATEPEN: the index, the offsets and sizes of a pattern bitmap (not used: the
     * pen draws in its colour), then a LOGPEN32 (style, width, brush style, colour, hatch, the
     * number of dash entries and the entries).
     */
    public void readExtended(MapDataReader reader) {
        this.readIndex(reader);
        reader.readBytes(16);
        this.style = reader.readInt();
        this.width = reader.readInt();
        int brushStyle = reader.readInt();
        this.color = reader.readColor();
        reader.readInt();
        int count = reader.readInt();
        if ((this.style & 0xF) == 7 && count > 0) {
            this.dashes = new float[count];
            for (int i = 0; i < count; i++) {
                this.dashes[i] = reader.readUInt();
            }
        }
        if (brushStyle == 1) {
            // a hollow brush draws nothing
            this.style = (this.style & ~0xF) | 5;
        }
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

    /**
     * True for the null pen, which draws nothing.
     */
    public boolean isEmpty() {
        return (this.style & 0xF) == 5;
    }

    /**
     * The pen as a stroke of the drawing: width (at least minWidth, the width of one device pixel
     * in logical units), dash style (user dashes as a custom pattern in multiples of the width),
     * caps and join. Null for the null pen.
     */
    public TextState toStroke(float minWidth) {
        if (this.isEmpty()) {
            return null;
        }
        float w = Math.max(this.width, minWidth);
        TextState stroke = new TextState(this.color, w);
        int dash = this.style & 0xF;
        if (dash >= 1 && dash <= 4) {
            stroke.setDashStyle(dash);
        } else if (dash == 7 && this.dashes != null) {
            float[] pattern = new float[this.dashes.length];
            for (int i = 0; i < pattern.length; i++) {
                pattern[i] = w == 0 ? this.dashes[i] : this.dashes[i] / w;
            }
            stroke.setDashStyle(5);
            stroke.setDashArray(pattern);
        }
        // end caps: round 0x000 -> 2, square 0x100 -> 1, flat 0x200 -> 0
        int cap = (this.style & 0xF00) == 0x100 ? 1 : (this.style & 0xF00) == 0x200 ? 0 : 2;
        stroke.setCharSpacing(cap);
        stroke.setWordSpacing(cap);
        // joins: round 0x0000 -> 2, bevel 0x1000 -> 1, miter 0x2000 -> 0
        int join = (this.style & 0xF000) == 0x1000 ? 1 : (this.style & 0xF000) == 0x2000 ? 0 : 2;
        stroke.setRenderMode(join);
        return stroke;
    }
}
