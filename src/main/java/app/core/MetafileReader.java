/*
 * Reads a binary metafile and turns its records into drawable objects collected in an Options
 * list. checkSignature tests the leading bytes; readHeader reads the MetafileHeader and then hands
 * the reader to a fresh MetaActionDispatcher once per record. Most package-private methods read
 * one record's operands from the stream and either update the graphics state held in fields (pen,
 * brush, back pen, font, charset, saved pen colours) or append a path, text or image built from
 * that state. Because drawing records use whatever state earlier records left, record order
 * decides the result.
 */
package app.core;

public final class MetafileReader extends DataReader
{
    /**
     * Dispatcher for the record being read; readImage and drawPolyline take the current record's
     * tag and byte count from its state.
     */
    private MetaActionDispatcher action;

    private Options output;

    private FontLayout font;

    private StrokeStyle pen;

    private Template brush;

    private StrokeStyle backPen;

    /**
     * Charset of the last font record; readAnsiString picks its code page from it.
     */
    private short charset;

    private MetafileHeader header;

    /**
     * Colour of the last pen set or restored, waiting to be pushed by saveState; null once pushed.
     */
    private Color2 pendingColor;

    /**
     * Pen colours saved by saveState and taken back by restoreState.
     */
    private ReverseStack<Color2> stateStack;

    /**
     * Four bytes that isBitmapHeader looks for at offsets 30 to 33 of an image header.
     */
    private byte[] signature;

    private ErrorListener source;

    private FontFactory fontFactory;

    public MetafileReader(ByteSink2 stream, ErrorListener source, FontFactory fontFactory)
    {
        super(stream);

        this.stateStack = new ReverseStack<Color2>();

        this.signature = new byte[] { 83, 68, 0, 1 };

        this.source = source;
        this.fontFactory = fontFactory;
    }

    /**
     * Copies the first 66 bytes; the source must hold at least that many, which readImage checks
     * before calling.
     */
    private static byte[] copyHeader(byte[] source)
    {
        byte[] copy = new byte[66];

        for(int i = 0; i < 66; i++)
        {
            copy[i] = source[i];
        }

        return copy;
    }

    /**
     * Zeroes offsets 30 to 33, the bytes where isBitmapHeader looks for the signature.
     */
    private static void clearFlags(byte[] data)
    {
        data[30] = 0;

        data[31] = 0;

        data[32] = 0;

        data[33] = 0;
    }

    private void skipWords()
    {
        readInt();

        readInt();
    }

    /**
     * Reads four ints in left, top, right, bottom order.
     */
    private Rectangle readRect()
    {
        int left = readInt();

        int top = readInt();

        int right = readInt();

        int bottom = readInt();

        return new Rectangle(left, top, right, bottom);
    }

    /**
     * An unsigned 16-bit count followed by that many points of two ints each; a count of 0 gives
     * an empty array.
     */
    private long[] readPoints()
    {
        int count = readShort() & 65535;
        long[] buffer = new long[count];

        for(int i = 0; i < count; i++)
        {
            buffer[i] = readLongValue();
        }

        return buffer;
    }

    /**
     * Reads a versioned record: after the tag and count it notes the start position, sets the pen
     * width from the second field, reads the fields added in versions 2 and 3, then skips whatever
     * of the count bytes was not read. The pen must already be set, or setWidth fails on null.
     */
    private void skipRecordTail()
    {
        TagCountRecord tagInfo = new TagCountRecord();
        tagInfo.read(this);

        int start = (int)getStream().getPosition();

        readShort();

        pen.setWidth(readInt());

        if((tagInfo.getTag() & 65535) > 1)
        {
            readShort();

            readInt();

            readShort();

            readInt();

            readInt();
        }

        if((tagInfo.getTag() & 65535) > 2)
        {
            readShort();
        }

        // Example: a count of 20 with 12 bytes read since start skips the last 8.
        skipBytes((int)(tagInfo.getCount() & 4294967295l), start);
    }

    /**
     * Unsigned 16-bit length followed by that many 16-bit code units, each appended as one char; a
     * length of 0 gives an empty string.
     */
    private String readUnicodeString()
    {
        int length = readShort() & 65535;

        String buffer = "";
        for(int i = 0; i < length; i++)
        {
            buffer = StringUtils2.format("{0}{1}", buffer, (char)(readShort() & 65535));
        }

        return buffer;
    }

    /**
     * Decodes with the code page looked up for the current charset, passing 1252 as the default.
     * Single-byte encodings use a 16-bit length prefix and others a 32-bit one; the bytes are read
     * from the same stream through a second reader that uses that encoding.
     */
    private String readAnsiString()
    {
        int codePage = CodePageTables2.codePageOrDefault(charset & 65535, 1252);
        TextEncoding encoding = TextEncoding.forCodePage(codePage);
        int byteCount = (encoding.isSingleByte()? (int)readShort() : readInt());

        DataReader reader = new DataReader(getStream(), encoding);
        byte[] rawData = reader.readRaw(byteCount);

        return encoding.decodeBytes(rawData);
    }

    /**
     * Reads four shorts and maps specific values to bits: the first equal to 8 sets 1, the second
     * equal to 2 sets 4, the third equal to 2 sets 8, the fourth equal to 2 sets 2. For example 8,
     * 0, 2, 2 gives 11.
     */
    private int readFontStyle()
    {
        short width = readShort();

        short height = readShort();

        short bold = readShort();

        short italic = readShort();

        int flags = 0;

        if(bold == 2)
        {
            flags = flags | 8;
        }

        if(italic == 2)
        {
            flags = flags | 2;
        }

        if(height == 2)
        {
            flags = flags | 4;
        }

        if(width == 8)
        {
            flags = flags | 1;
        }

        return flags;
    }

    /**
     * Returns everything after the first 66 bytes; source must hold at least 66.
     */
    private static byte[] stripHeader(byte[] source, int length)
    {
        int dataLength = source.length - 66;

        byte[] result = new byte[dataLength];
        for(int i = 0; i < dataLength; i++)
        {
            result[i] = source[i + 66];
        }

        return result;
    }

    /**
     * Four bytes with the fourth skipped; the first byte read becomes the last argument to
     * Color2.rgb and the third becomes the first.
     */
    private Color2 readColor()
    {
        int red = readByte() & 255;
        int green = readByte() & 255;
        int blue = readByte() & 255;

        readByte();

        return Color2.rgb(blue, green, red);
    }

    /**
     * Java evaluates arguments left to right, so the first int read is the first coordinate.
     */
    private long readLongValue()
    {
        return PackedPoint.pack(readInt(), readInt());
    }

    /**
     * Builds the first 54 header bytes with the signature bytes zeroed, followed by the body; a
     * 100-byte body gives 154 bytes.
     */
    private static byte[] prependHeader(byte[] header, byte[] body)
    {
        byte[] result = new byte[body.length + 54];

        final int headerLength = 54;

        for(int i = 0; i < headerLength; i++)
        {
            result[i] = header[i];
        }

        MetafileReader.clearFlags(result);

        for(int i = 0; i < body.length; i++)
        {
            result[i + headerLength] = body[i];
        }

        return result;
    }

    /**
     * Drops the 66-byte header, inflates the rest with GzipCodec and puts the first 54 header
     * bytes in front.
     */
    private static byte[] wrapBitmap(byte[] source, byte[] header)
    {
        byte[] stripped = MetafileReader.stripHeader(source, 66);
        byte[] decompressed = GzipCodec.inflate(stripped, 0, 1);

        return MetafileReader.prependHeader(header, decompressed);
    }

    private boolean isBitmapHeader(byte[] header)
    {
        // compares bytes 30..33 of the header with the signature
        for(int i = 0; i < 4; i++)
        {
            if(header[i + 30] != signature[i])
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the image bytes given by the record's count, ignores records under 66 bytes, and
     * inflates the body when the header carries the signature. Position and size are then reread
     * from the trailing bytes, and the image is added to the output.
     */
    final void readImage(boolean extended)
    {
        byte[] imageData = readBytes((int)(action.getState().getCount() & 4294967295l));
        if((int)(this.action.getState().getCount() & 4294967295l) < 66)
        {
            return;
        }

        byte[] header = MetafileReader.copyHeader(imageData);

        if(isBitmapHeader(header))
        {
            imageData = MetafileReader.wrapBitmap(imageData, header);
        }

        // Steps back over the last 16 or 8 bytes just read and rereads them as x, y and, when
        // extended, width and height; reading them leaves the position where it was.
        getStream().seek(getStream().getPosition() - (extended? 16 : 8));

        int x = readInt();

        int y = readInt();

        int width;
        int height;

        if(extended)
        {
            width = readInt();

            height = readInt();
        }
        else
        {
            // Without an extended record the size comes from the metafile header.
            width = (int)(this.header.getWidth() & 4294967295l);
            height = (int)(this.header.getHeight() & 4294967295l);
        }

        PdfStreamObject image = new PdfStreamObject(PackedPoint.pack(x, y),
            FloatPacker.pack(width, height), imageData);

        output.add(image);
    }

    /**
     * Reads and discards the rest of a record: length minus the bytes consumed since start, or
     * nothing when that many were already read.
     */
    final void skipBytes(int length, int start)
    {
        int consumedBytes = (int)getStream().getPosition() - start;
        if(length > consumedBytes)
        {
            this.readBytes(length - consumedBytes);
        }
    }

    /**
     * Every field is read and discarded, only to move past the record.
     */
    final void readPaletteHeader()
    {
        TagCountRecord tagInfo = new TagCountRecord();
        tagInfo.read(this);

        readShort();

        readInt();

        readInt();

        skipWords();

        skipWords();

        this.readBoolean();
    }

    /**
     * Reads a versioned font record and replaces the current font. The charset is reset to 0 first
     * so the face name decodes with the default code page, then set from the record for strings
     * read afterwards.
     */
    final void readFontRecord()
    {
        TagCountRecord tagInfo = new TagCountRecord();
        tagInfo.read(this);

        this.charset = 0;

        String face = readAnsiString();

        readAnsiString();

        readInt();

        int height = readInt();

        this.charset = readShort();

        readShort();

        readShort();

        int style = readFontStyle();

        readShort();

        readShort();

        readShort();

        this.readBoolean();

        this.readBoolean();

        this.readBoolean();

        readByte();

        // Fields present only from version 2, then from version 3, as in skipRecordTail.
        if((tagInfo.getTag() & 65535) > 1)
        {
            readByte();

            readShort();

            readBoolean();

            readShort();
        }

        if((tagInfo.getTag() & 65535) > 2)
        {
            readShort();
        }

        // Face, height and the style bits from readFontStyle are the only fields used.
        this.font = fontFactory.createFont(face, height, style);
    }

    /**
     * Shape records like this one read a bounding rectangle and two points, build a PathElement
     * with the current pen as its state and the current brush as its clip, and append it to the
     * output.
     */
    final void drawEllipse()
    {
        Rectangle bounds = readRect();
        long center = readLongValue();
        long radius = readLongValue();

        PathElement path = new PathElement(PathGeometryFactory.arcCurve(bounds, center, radius));

        path.setState(pen);
        path.setClip(brush);

        this.output.add(path);
    }

    /**
     * Packs the two ints with FloatPacker as the second argument to roundedRect.
     */
    final void drawPixel()
    {
        Rectangle bounds = readRect();

        int x = readInt();
        int y = readInt();

        PathElement marker = new PathElement(PathGeometryFactory.roundedRect(bounds, FloatPacker.pack(x, y)));

        marker.setState(pen);
        marker.setClip(brush);

        output.add(marker);
    }

    final void drawPie()
    {
        Rectangle bounds = readRect();
        long start = readLongValue();
        long end = readLongValue();

        PathElement slice = new PathElement(PathGeometryFactory.quadCurve(bounds, start, end));

        slice.setState(pen);
        slice.setClip(brush);

        this.output.add(slice);
    }

    final void drawRoundRect()
    {
        Rectangle bounds = readRect();
        long controlPoint1 = readLongValue();

        long controlPoint2 = readLongValue();

        PathElement roundedRect = new PathElement(PathGeometryFactory.segment(bounds, controlPoint1, controlPoint2, 1));

        roundedRect.setState(pen);
        roundedRect.setClip(brush);

        output.add(roundedRect);
    }

    /**
     * Does nothing when no colour was saved; otherwise the popped colour becomes a new pen and is
     * pending again, so a later saveState pushes it back.
     */
    final void restoreState()
    {
        if(stateStack.size() == 0)
        {
            return;
        }

        Color2 color = stateStack.pop();

        pen = new StrokeStyle(color);
        pendingColor = color;
    }

    /**
     * Reads and discards a short; pushes the pending colour once and clears it, so repeated saves
     * without a new pen colour push nothing.
     */
    final void saveState()
    {
        readShort();

        if(pendingColor != null)
        {
            stateStack.push(pendingColor);
            pendingColor = null;
        }
    }

    /**
     * The back pen's brush colours every text shape, so this must precede text records or they
     * fail on null.
     */
    final void setBackColor()
    {
        this.backPen = new StrokeStyle(readColor());
    }

    /**
     * Colour first, then a flag: false means a transparent brush whatever the colour.
     */
    final void setBrushColor()
    {
        Color2 fillColor = readColor();
        ColorOperator fill = new ColorOperator(fillColor);
        brush = this.readBoolean()? fill : new ColorOperator(Color2.TRANSPARENT);
    }

    /**
     * Same layout as setBrushColor, but the colour read is kept as pending even when the flag
     * makes the pen transparent.
     */
    final void setPenColor()
    {
        Color2 color = readColor();
        StrokeStyle strokeStyle = new StrokeStyle(color);
        pen = readBoolean()? strokeStyle : new StrokeStyle(Color2.TRANSPARENT);

        pendingColor = color;
    }

    /**
     * With a font set, the anchor keeps its x and moves down by the font size. The ANSI string and
     * an int are skipped; the text comes from the Unicode string that follows.
     */
    final void drawText()
    {
        long anchor = readLongValue();

        if(font != null)
        {
            // X is the low 32 bits of the packed point read back as float bits.
            anchor = PackedPoint.pack(Float.intBitsToFloat((int)anchor),
                PackedPoint.getY(anchor) + font.getSize());
        }

        readAnsiString();

        readInt();

        String unicode = readUnicodeString();

        TextShape node = new TextShape(font, backPen.getBrush(), anchor, unicode);

        output.add(node);
    }

    /**
     * Same as drawText but with two ints before the Unicode text and no shift by font size.
     */
    final void drawTextOutput()
    {
        long anchor = readLongValue();

        readAnsiString();

        readInt();

        readInt();

        String unicode = readUnicodeString();

        TextShape node = new TextShape(font, backPen.getBrush(), anchor, unicode);

        output.add(node);
    }

    /**
     * Takes the ANSI text with a start index and length, keeping the substring when the length
     * fits after the start and the whole string otherwise. Example: "Hello", start 1, length 3
     * gives "ell"; length 5 exceeds the 4 remaining and gives "Hello".
     */
    final void drawTextClipped()
    {
        long anchor = readLongValue();

        String ansi = readAnsiString();

        short startIndex = readShort();

        short trimLength = readShort();

        String clipped;

        if((trimLength & 65535) <= ansi.length() - (startIndex & 65535))
        {
            clipped = ansi.substring(startIndex, startIndex + trimLength);
        }
        else
        {
            clipped = ansi;
        }

        TextShape node = new TextShape(font, backPen.getBrush(), anchor, clipped);

        output.add(node);
    }

    /**
     * An unsigned 16-bit polygon count, each polygon in readPoints layout, combined into one
     * compound path.
     */
    final void drawPolyPolygon()
    {
        int polyCount = readShort() & 65535;
        long[][] polygons = new long[polyCount][];

        for(int i = 0; i < polyCount; i++)
        {
            polygons[i] = readPoints();
        }

        PathElement path = new PathElement(PathGeometryFactory.compound(polygons, false));

        path.setState(pen);
        path.setClip(brush);

        output.add(path);
    }

    final void drawPolygon()
    {
        long[] coords = readPoints();

        PathElement polygon = new PathElement(PathGeometryFactory.polyline(coords, false));

        polygon.setState(pen);
        polygon.setClip(brush);

        output.add(polygon);
    }

    /**
     * Versions above 1 carry a tail read by skipRecordTail, which also sets the pen width;
     * versions above 2 have a flag that, when true, is followed by a block of count bytes that is
     * skipped.
     */
    final void drawPolyline()
    {
        long[] coords = readPoints();

        PathElement path = new PathElement(PathGeometryFactory.polyline(coords, false));

        path.setState(pen);
        path.setClip(brush);

        if((action.getState().getTag() & 65535) > 1)
        {
            skipRecordTail();
        }

        if((action.getState().getTag() & 65535) > 2 && readBoolean())
        {
            TagCountRecord tagInfo = new TagCountRecord();
            tagInfo.read(this);

            skipBytes((int)(tagInfo.getCount() & 4294967295l), (int)getStream().getPosition());
        }

        output.add(path);
    }

    /**
     * Turns two corners into x, y, width, height; corners (10, 20) and (30, 50) give width 20 and
     * height 30.
     */
    final void fillRect()
    {
        long min = readLongValue();
        long max = readLongValue();

        PathElement rect = new PathElement(PathGeometryFactory.rect(new Rectangle(
            Float.intBitsToFloat((int)min),
            PackedPoint.getY(min),
            Float.intBitsToFloat((int)max) - Float.intBitsToFloat((int)min),
            PackedPoint.getY(max) - PackedPoint.getY(min))));

        rect.setState(pen);
        rect.setClip(brush);

        this.output.add(rect);
    }

    /**
     * Same corner arithmetic as fillRect, but the path comes from PathSegments.fromRect.
     */
    final void drawRect()
    {
        long topLeft = readLongValue();
        long bottomRight = readLongValue();

        PathElement rect = new PathElement(PathSegments.fromRect(new Rectangle(
            Float.intBitsToFloat((int)topLeft),
            PackedPoint.getY(topLeft),
            Float.intBitsToFloat((int)bottomRight) - Float.intBitsToFloat((int)topLeft),
            PackedPoint.getY(bottomRight) - PackedPoint.getY(topLeft))));

        rect.setState(pen);
        rect.setClip(brush);

        output.add(rect);
    }

    /**
     * The first point read is the start of the line.
     */
    final void drawLine()
    {
        PathElement line = PathElement.line(readLongValue(), readLongValue());

        line.setState(pen);
        line.setClip(brush);

        output.add(line);
    }

    final void setTransform()
    {
        // a pixel: a two-unit square around the point, drawn with the pen
        long point = readLongValue();
        PathElement transform = PathElement.fromRect(new Rectangle(Float.intBitsToFloat((int) point) - 1.0F, PackedPoint.getY(point) - 1.0F, 2.0F, 2.0F));
        transform.setState(pen);
        output.add(transform);
    }

    /**
     * Compares the first six bytes, decoded as ASCII, with "VCLMTF" and leaves the position at 0
     * either way.
     */
    public final boolean checkSignature()
    {
        String sig;

        getStream().seek(0);

        sig = TextEncoding.ascii().decodeBytes(readBytes(6));

        getStream().seek(0);

        return "VCLMTF".equals(sig);
    }

    /**
     * Must be called before getWidth, getHeight or any record method, since it creates the header
     * and output they use. Each record gets a fresh dispatcher held in action so the record
     * methods can see its state.
     */
    public final Options readHeader()
    {
        getStream().seek(0);

        header = new MetafileHeader();

        header.read(this);

        output = new Options();

        // The record count is compared as unsigned: a stored 0xFFFFFFFF means 4294967295 records,
        // not -1.
        for(int i = 0; i < (header.getRecordCount() & 4294967295l); i++)
        {
            action = new MetaActionDispatcher();
            action.dispatch(this);
        }

        return output;
    }

    public final int getWidth()
    {
        return header.getWidth();
    }

    public final int getHeight()
    {
        return header.getHeight();
    }

    final ErrorListener getErrorListener()
    {
        return source;
    }
}
