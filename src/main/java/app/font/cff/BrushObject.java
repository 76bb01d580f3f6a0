package app.font.cff;

import app.core.Color2;
import app.layout.ByteBuffer2;
import app.layout.ColorFill;
import app.layout.ConverterFactory;
import app.layout.ImageResource;

/**
 * A brush of an enhanced metafile: solid (style 0), hollow (1), hatched (2, with its hatch 0-5) or
 * a pattern bitmap (3, 5 and 6), kept as a BMP file.
 */
public class BrushObject extends EmfObject {
    private int style;
    private Color2 color = Color2.WHITE;
    private int hatch;
    private byte[] pattern;

    public BrushObject() {
    }

    /**
     * A stock brush: its style and colour.
     */
    BrushObject(int style, Color2 color) {
        this.style = style;
        this.color = color;
    }

    /**
     * Reads EMR_CREATEBRUSHINDIRECT: the index, then a LOGBRUSH32 (style, colour, hatch).
     */
    public void read(MapDataReader reader) {
        this.readIndex(reader);
        this.style = reader.readInt();
        this.color = reader.readColor();
        this.hatch = reader.readInt();
    }

    /**
     * Reads EMR_CREATEMONOBRUSH or EMR_CREATEDIBPATTERNBRUSHPT: the index, the colour usage, then
     * the offsets and sizes of the bitmap info and bits, which are read from the record.
     */
    public void readPattern(MapDataReader reader) {
        long start = reader.getStream().getPosition() - 8;
        this.readIndex(reader);
        reader.readInt();
        long offBmi = reader.readUInt();
        long cbBmi = reader.readUInt();
        long offBits = reader.readUInt();
        long cbBits = reader.readUInt();
        this.style = 3;
        this.pattern = ImageFactory.extractBitmap(reader, start + offBmi, cbBmi, start + offBits, cbBits);
    }

    public int getStyle() {
        return this.style;
    }

    public Color2 getColor() {
        return this.color;
    }

    public int getHatch() {
        return this.hatch;
    }

    /**
     * The pattern bitmap as a BMP file, or null.
     */
    public byte[] getPattern() {
        return this.pattern;
    }

    /**
     * True for the hollow brush, which fills nothing.
     */
    public boolean isEmpty() {
        return this.style == 1;
    }

    /**
     * The brush as a fill of the drawing: a colour, a hatch drawn in the brush colour over
     * background (the background colour, or nothing when it is transparent), or the pattern
     * bitmap tiled. Null for the hollow brush or an unreadable pattern.
     */
    public ImageResource toFill(Color2 background) {
        switch (this.style) {
        case 1:
            return null;
        case 2:
            return new RowLevels(this.hatch, this.color, background);
        case 3:
        case 5:
        case 6:
            if (this.pattern == null) {
                return null;
            }
            try {
                ConverterFactory image = ConverterFactory.load(new ByteBuffer2(this.pattern));
                return new ImageHolder(image);
            } catch (RuntimeException e) {
                return null;
            }
        default:
            return new ColorFill(this.color);
        }
    }
}
