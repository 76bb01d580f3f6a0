package app.font.cff;

import app.core.Color2;

/**
 * A brush of a metafile object table: a solid or hatched colour, or a bitmap pattern kept as a BMP
 * file.
 */
public class PathOperand implements OffsetEntry {
    private int style;
    private Color2 color = Color2.BLACK;
    private int hatch;
    private byte[] pattern;
    private long offset;

    /**
     * Reads a LOGBRUSH: style, colour and hatch.
     */
    public void read(StreamReader2 reader) {
        this.style = reader.readShort() & 0xFFFF;
        this.color = reader.readColor();
        this.hatch = reader.readShort() & 0xFFFF;
    }

    /**
     * Reads the monochrome or colour bitmap of a pattern brush: a 10-byte bitmap header, 18
     * reserved bytes, then the rows of the bitmap, word aligned.
     */
    public void readPattern(StreamReader2 reader) {
        reader.readShort();
        int width = reader.readShort() & 0xFFFF;
        int height = reader.readShort() & 0xFFFF;
        int widthBytes = reader.readShort() & 0xFFFF;
        int planes = reader.readByte() & 0xFF;
        int bitsPixel = reader.readByte() & 0xFF;
        reader.readBytes(18);
        byte[] bits = reader.readBytes(widthBytes * height);
        this.style = 3;
        this.pattern = ValueParser.fromDeviceBitmap(width, height, widthBytes, planes * bitsPixel, bits);
    }

    /**
     * Reads the device-independent bitmap of a DIB pattern brush (the style word before it has
     * been read) and keeps it as a BMP file.
     */
    public void readBitmapPattern(StreamReader2 reader) {
        int headerSize = reader.readInt();
        byte[] rest = reader.readBytes(headerSize - 4);
        int bitCount;
        int width;
        int height;
        int colorsUsed = 0;
        int imageSize = 0;
        if (headerSize == 12) {
            width = (rest[0] & 0xFF) | ((rest[1] & 0xFF) << 8);
            height = (rest[2] & 0xFF) | ((rest[3] & 0xFF) << 8);
            bitCount = (rest[6] & 0xFF) | ((rest[7] & 0xFF) << 8);
        } else {
            width = ValueParser.readInt(rest, 0);
            height = Math.abs(ValueParser.readInt(rest, 4));
            bitCount = (rest[10] & 0xFF) | ((rest[11] & 0xFF) << 8);
            imageSize = ValueParser.readInt(rest, 16);
            colorsUsed = ValueParser.readInt(rest, 28);
        }
        int colors = colorsUsed != 0 ? colorsUsed : (bitCount <= 8 ? 1 << bitCount : 0);
        int paletteBytes = colors * (headerSize == 12 ? 3 : 4);
        if (headerSize == 40 && ValueParser.readInt(rest, 12) == 3) {
            paletteBytes += 12;
        }
        if (imageSize == 0) {
            imageSize = (width * bitCount + 31) / 32 * 4 * height;
        }
        byte[] dib = new byte[headerSize + paletteBytes + imageSize];
        ValueParser.writeInt(dib, 0, headerSize);
        System.arraycopy(rest, 0, dib, 4, rest.length);
        byte[] tail = reader.readBytes(paletteBytes + imageSize);
        System.arraycopy(tail, 0, dib, headerSize, tail.length);
        this.style = 5;
        this.pattern = ValueParser.decode(dib);
    }

    /**
     * 0 solid, 1 hollow, 2 hatched, 3 pattern, 5 DIB pattern.
     */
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
     * The pattern bitmap as a BMP file, or null for a brush without one.
     */
    public byte[] getPattern() {
        return this.pattern;
    }

    @Override
    public int getKind() {
        return 2;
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
