/*
 * Decodes a PICT picture from a byte array and replays its drawing instructions onto a
 * ContentWriter2, which builds the state returned in a ResourcePair. decode wraps the bytes in a
 * Buffer2, and decodePict reads the header and version word. decodeOpcodes then loops over 16-bit
 * opcodes, reading each operand with small static helpers and either calling the matching handler
 * method or skipping the bytes. Bitmap opcodes go through readPixmapHeader, an optional color
 * table and readPixmapData, which expands PackBits rows with unpackBits. The one handler is shared
 * state for all of these steps and for every decode call on the same instance.
 */
package app.core;

public final class Document2 {
    /**
     * Receives every decoded drawing call. It is created once in the constructor and reused by
     * each decode, which relies on decodePict calling resetAll before it reads anything.
     */
    private ContentWriter2 handler;

    public Document2(FontFactory fontFactory) {
        // The font factory is handed to the writer; this class uses it nowhere else.
        handler = new ContentWriter2(fontFactory);
    }

    /**
     * Skips a block that starts with an unsigned 16-bit byte count. The count excludes its own two
     * bytes, so a prefix of 6 consumes 8 bytes in total.
     */
    private static void skipSizedData(DataReader2 reader) {
        int size = reader.readShort() & 0xFFFF;
        reader.readByteArray(size);
    }

    /**
     * Reads a direct-pixel image with a mask region, in this order: a pixmap header that begins
     * with a 4-byte base address, source and destination rectangles, a 16-bit mode, the region
     * (only its bounds are kept), then the pixel rows. Each helper advances the shared reader, so
     * the calls must follow the stream order exactly. No color table is read, so readPixmapData
     * gets null for it.
     */
    private static RgnBitsData readDirectBitsRgn(DataReader2 reader) {
        RgnBitsData raw = new RgnBitsData();
        raw.setState(readPixmapHeader(reader, true));
        raw.setSrcBounds(readRect(reader));
        raw.setDstBounds(readRect(reader));
        raw.setMode(reader.readShort() & 0xFFFF);
        raw.setRegion(readRegion(reader));
        RasterRenderer pixData = readPixmapData(reader, raw.getState(), null);
        raw.setPixData(pixData);
        return raw;
    }

    /**
     * Wraps the sink in a DataReader2 so that every helper below reads from the same advancing
     * position.
     */
    private ResourcePair readPict(ByteSink2 data) {
        DataReader2 reader = new DataReader2(data);
        return decodePict(reader);
    }

    /**
     * Has the same layout as readDirectBitsRgn without the region: a pixmap header with base
     * address, two rectangles, the mode, then pixel data with no color table.
     */
    private static StateHolder2 readDirectBitsRect(DataReader2 reader) {
        StateHolder2 raw = new StateHolder2();
        raw.setState(readPixmapHeader(reader, true));
        raw.setSrcBounds(readRect(reader));
        raw.setDstBounds(readRect(reader));
        raw.setMode(reader.readShort() & 0xFFFF);
        RasterRenderer pixData = readPixmapData(reader, raw.getState(), null);
        raw.setPixData(pixData);
        return raw;
    }

    /**
     * Reads an indexed-color image with a mask region. Unlike the direct variants, its pixmap
     * header has no base address and is followed by a color table, which is passed to
     * readPixmapData along with the header. The region's bounds go to accept, and the rest of the
     * region bytes are skipped.
     */
    private static VisitorAdapter readPackBitsRect(DataReader2 reader) {
        VisitorAdapter raw = new VisitorAdapter();
        raw.setState(readPixmapHeader(reader, false));
        raw.setColorTable(readColorTable(reader));
        raw.setSrcBounds(readRect(reader));
        raw.setDstBounds(readRect(reader));
        raw.setMode(reader.readShort() & 0xFFFF);
        raw.accept(readRegion(reader));
        RasterRenderer pixData = readPixmapData(reader, raw.getState(), raw.getColorTable());
        raw.setPixData(pixData);
        return raw;
    }

    /**
     * Matches readPackBitsRect without the region: a header without base address, a color table,
     * two rectangles, the mode, then pixel data decoded with that table.
     */
    private static AbstractVisitor readBitsRect(DataReader2 reader) {
        AbstractVisitor raw = new AbstractVisitor();
        raw.setState(readPixmapHeader(reader, false));
        raw.setColorTable(readColorTable(reader));
        raw.setSrcBounds(readRect(reader));
        raw.setDstBounds(readRect(reader));
        raw.setMode(reader.readShort() & 0xFFFF);
        RasterRenderer pixData = readPixmapData(reader, raw.getState(), raw.getColorTable());
        raw.setPixData(pixData);
        return raw;
    }

    /**
     * Reads a pixel pattern: a 16-bit type, then eight bytes of pattern data. When isDesired is
     * true for that type, a full pixmap follows (header with base address, color table, pixel
     * rows). Otherwise a single RGB color follows.
     */
    private static PatternConfig readPixPattern(DataReader2 reader) {
        int patType = reader.readShort() & 0xFFFF;
        PatternConfig raw = new PatternConfig(patType);
        byte[] data = reader.readByteArray(8);
        raw.setData(data);
        if (raw.isDesired()) {
            RenderState pixMap = readPixmapHeader(reader, true);
            raw.setPixMap(pixMap);
            IndexedObjectMap colorTable = readColorTable(reader);
            raw.setColorTable(colorTable);
            RasterRenderer pixData = readPixmapData(reader, raw.getPixMap(), raw.getColorTable());
            raw.setPixData(pixData);
        } else {
            Color2 rgb = readRgbColor(reader);
            raw.setColor(rgb);
        }
        return raw;
    }

    /**
     * Reads a color table: a 32-bit seed, 16-bit flags and a 16-bit size. The loop runs ctSize + 1
     * times, so a size of 2 reads three entries. Each entry is a 16-bit index followed by an RGB
     * color, stored at that index in getEntries, so a repeated index overwrites the earlier color.
     */
    private static IndexedObjectMap readColorTable(DataReader2 reader) {
        int ctSeed = reader.readUnsignedInt();
        int ctFlags = reader.readShort() & 0xFFFF;
        IndexedObjectMap raw = new IndexedObjectMap(ctSeed, ctFlags);
        int ctSize = reader.readShort() & 0xFFFF;
        for (int i = 0; i <= ctSize; i++) {
            int colorIndex = reader.readShort() & 0xFFFF;
            Color2 rgb = readRgbColor(reader);
            raw.getEntries().set(colorIndex, rgb);
        }
        return raw;
    }

    /**
     * Maps a one-byte mode to 1, 2 or 3. Any other byte, 0 included, becomes 0.
     */
    private static int readMode(DataReader2 reader) {
        switch (reader.readByte() & 0xFF) {
            case 0x01:
                return 1;
            case 0x02:
                return 2;
            case 0x03:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Reads a length byte followed by that many characters, so a string holds at most 255
     * characters.
     */
    private static String readPascalString(DataReader2 reader) {
        int sz = reader.readByte() & 0xFF;
        return new String(reader.readChars(sz));
    }

    /**
     * Scales each unsigned 16-bit channel to 0–255 as value / 65535 * 255, truncating toward zero:
     * 65535 gives 255 and 32768 gives 127 (127.5 truncated). The byte cast makes values above 127
     * negative, and the & 0xFF restores them before Color2 is built.
     */
    private static Color2 readRgbColor(DataReader2 reader) {
        byte r = (byte) (((double) (reader.readShort() & 0xFFFF) / 65535.0 * 255.0));
        byte g = (byte) (((double) (reader.readShort() & 0xFFFF) / 65535.0 * 255.0));
        byte b = (byte) (((double) (reader.readShort() & 0xFFFF) / 65535.0 * 255.0));
        return new Color2(r & 0xFF, g & 0xFF, b & 0xFF);
    }

    /**
     * Reads a polygon: a 16-bit size that counts itself and the 8-byte bounding box, the bounding
     * box (skipped), then 4-byte points. A size of 22 gives (22 - 10) / 4 = 3 points, each read by
     * readFixed with the vertical value first.
     */
    private static long[] readPolyPoints(DataReader2 reader) {
        int sz = reader.readShort() & 0xFFFF;
        skipRect(reader);
        long[] points = new long[(sz - 10) / 4];
        for (int i = 0; i < points.length; i++) {
            points[i] = readFixed(reader);
        }
        return points;
    }

    /**
     * Reads a region and keeps only its bounding rectangle. The size counts the 2-byte size field
     * and the 8-byte bounds, so the remaining size - 10 bytes of region data are skipped. A plain
     * rectangular region has size 10 and skips nothing.
     */
    private static Rectangle readRegion(DataReader2 reader) {
        int ctSize = reader.readShort() & 0xFFFF;
        Rectangle bnd = readRect(reader);
        reader.readByteArray(ctSize - 10);
        return bnd;
    }

    /**
     * Consumes the same bytes as readRegion but builds no Rectangle.
     */
    private static void skipRegion(DataReader2 reader) {
        int sz = reader.readShort() & 0xFFFF;
        skipRect(reader);
        reader.readByteArray(sz - 10);
    }

    /**
     * The stream order is top, left, bottom, right, which fromCorners receives as left, top,
     * right, bottom.
     */
    private static Rectangle readRect(DataReader2 reader) {
        float top = reader.readUnsignedShort();
        float left = reader.readUnsignedShort();
        float bottom = reader.readUnsignedShort();
        float right = reader.readUnsignedShort();
        return Rectangle.fromCorners(left, top, right, bottom);
    }

    /**
     * Returns a new array of newLength holding the first min(newLength, original.length) bytes: a
     * longer target leaves a zero tail and a shorter one cuts the input. unpackBits uses this both
     * to grow its buffer and to trim it to the bytes written.
     */
    private static byte[] copyBytes(byte[] original, int newLength) {
        byte[] dst = new byte[newLength];
        ArrayUtil.arrayCopyConverting(original, 0, dst, 0, Math.min(newLength, original.length));
        return dst;
    }

    /**
     * Consumes the 8 bytes of a rectangle without keeping them.
     */
    private static void skipRect(DataReader2 reader) {
        reader.readUnsignedShort();
        reader.readUnsignedShort();
        reader.readUnsignedShort();
        reader.readUnsignedShort();
    }

    /**
     * The point is stored vertical first but packed with x first. Code in decodeOpcodes that
     * unpacks it reads x from the low 32 bits as float bits and y through PointFactory.getY.
     */
    private static long readFixed(DataReader2 reader) {
        short y = reader.readUnsignedShort();
        short x = reader.readUnsignedShort();
        return PointFactory.pack(x, y);
    }

    /**
     * Reads and dispatches opcodes until the 0x00FF end marker. Each case must consume exactly its
     * operand bytes, because the next opcode is read straight after. An opcode with no case
     * consumes nothing before the alignment check. Unsupported opcodes still read their operands
     * so the stream stays in step, and many of them log at level 2 while doing so.
     */
    private void decodeOpcodes(DataReader2 reader) {
        short opCode = reader.readShort();
        while ((opCode & 0xFFFF) != 0x00FF) {
            int opCodeMasked = opCode & 0xFFFF;
            long pt;
            switch (opCodeMasked) {
                case 0x0001:
                    handler.log(2, "Regions are not sully supported. Rectangular area will be clipped.");
                    // The clip region is reduced to its bounding rectangle and passed to
                    // resetState.
                    handler.resetState(readRegion(reader));
                    break;
                case 0x0002:
                    handler.log(2, "BkPat opcode is not supported.");
                    reader.readByteArray(8);
                    break;
                case 0x0003:
                    int fntId = reader.readShort() & 0xFFFF;
                    handler.selectFont(fntId);
                    break;
                case 0x0004:
                    // The mode byte is normalized through readMode before it reaches the handler.
                    int rm = readMode(reader);
                    handler.setRenderMode(rm);
                    break;
                case 0x0005:
                    handler.log(2, "TxMode opcode is not supported.");
                    reader.readShort();
                    break;
                case 0x0006:
                    handler.log(2, "SpExtra opcode is not supported.");
                    // The 4-byte operand is skipped.
                    reader.readUnsignedInt();
                    break;
                case 0x0007:
                    handler.log(2, "PnSize opcode is not fully supported. Only horizontal pen size is used.");
                    // Only the horizontal part is used: the low 32 bits of the packed point are
                    // reinterpreted as a float for the line width.
                    long width = readFixed(reader);
                    handler.setLineWidth(Float.intBitsToFloat((int) width));
                    break;
                case 0x0008:
                    handler.log(2, "PnMode opcode is not supported.");
                    reader.readShort();
                    break;
                case 0x0009:
                    // The eight raw pattern bytes are forwarded unchanged for the stroke; 0x000A
                    // does the same for the fill.
                    byte[] strokeColor = reader.readByteArray(8);
                    handler.setStrokeData(strokeColor);
                    break;
                case 0x000A:
                    byte[] fillColor = reader.readByteArray(8);
                    handler.setFillData(fillColor);
                    break;
                case 0x000B:
                    long overSize = readFixed(reader);
                    // The whole packed point is passed here, unlike the pen size, which keeps only
                    // x.
                    handler.setCornerRadius(overSize);
                    break;
                case 0x000C:
                    // These operands come horizontal then vertical, the reverse of readFixed's
                    // order, so they are read and packed directly.
                    short x1 = reader.readUnsignedShort();
                    short y1 = reader.readUnsignedShort();
                    handler.startTextAt(PointFactory.pack(x1, y1));
                    break;
                case 0x000D:
                    int sizeVar = reader.readShort() & 0xFFFF;
                    handler.setFontSize(sizeVar);
                    break;
                case 0x000E:
                    handler.log(2, "FgColor opcode is not supported.");
                    // The 4-byte operand is skipped; 0x000F below does the same.
                    reader.readInt();
                    break;
                case 0x000F:
                    handler.log(2, "BkColor opcode is not supported.");
                    reader.readInt();
                    break;
                case 0x0010:
                    // Text ratio: a numerator point, then a denominator point. Each axis of the
                    // scale is numerator divided by denominator, with x taken from the low 32 bits
                    // as float bits and y through getY. The x division is done in float, so a zero
                    // denominator there gives infinity or NaN instead of throwing.
                    long xScaleVar = readFixed(reader);
                    long yScaleVar = readFixed(reader);
                    handler.setTextScale(PointFactory.pack(Float.intBitsToFloat((int) xScaleVar) / Float.intBitsToFloat((int) yScaleVar), PointFactory.getY(xScaleVar) / PointFactory.getY(yScaleVar)));
                    break;
                case 0x0011:
                    // One operand byte is skipped.
                    reader.readByte();
                    break;
                case 0x0012:
                    handler.log(2, "BkPixPat opcode is not supported.");
                    // The pattern is parsed in full and discarded; reading it keeps the reader on
                    // the next opcode. The two cases below do the same.
                    readPixPattern(reader);
                    break;
                case 0x0013:
                    handler.log(2, "PnPixPat opcode is not supported.");
                    readPixPattern(reader);
                    break;
                case 0x0014:
                    handler.log(2, "FillPixPat opcode is not supported.");
                    readPixPattern(reader);
                    break;
                case 0x0015:
                    handler.log(2, "PnLocHFrac opcode is not supported.");
                    reader.readShort();
                    break;
                case 0x0016:
                    handler.log(2, "ChExtra opcode is not supported.");
                    reader.readShort();
                    break;
                case 0x001A:
                    // RGB colors here and in 0x001B set the stroke and fill paint.
                    Color2 fgColor = readRgbColor(reader);
                    handler.setStrokePaint(fgColor);
                    break;
                case 0x001B:
                    Color2 rgb = readRgbColor(reader);
                    handler.setFillPaint(rgb);
                    break;
                case 0x001C:
                    handler.log(2, "HiliteMode opcode is not supported.");
                    break;
                case 0x001D:
                    handler.log(2, "HiliteColor opcode is not supported.");
                    // The color is read only to move past its six bytes.
                    readRgbColor(reader);
                    break;
                case 0x001E:
                    handler.log(2, "DefHilite opcode is not supported.");
                    break;
                case 0x001F:
                    handler.log(2, "OpColor opcode is not supported.");
                    readRgbColor(reader);
                    break;
                case 0x0020:
                    // A line with explicit start and end points, both read vertical first.
                    long p1 = readFixed(reader);
                    long p2 = readFixed(reader);
                    handler.moveTo(p1, p2);
                    break;
                case 0x0021:
                    long p = readFixed(reader);
                    handler.lineTo(p);
                    break;
                case 0x0022:
                    long delta1 = readFixed(reader);
                    // A short line: a full start point, then two signed byte deltas (horizontal,
                    // then vertical), each in -128..127.
                    byte dx2 = reader.readByteValue();
                    byte dy = reader.readByteValue();
                    handler.moveBy(delta1, dx2, dy);
                    break;
                case 0x0023:
                    byte dx = reader.readByteValue();
                    byte dy2 = reader.readByteValue();
                    handler.moveRelative(dx, dy2);
                    break;
                case 0x0024:
                case 0x0025:
                case 0x0026:
                case 0x0027:
                case 0x002F:
                case 0x00AF:
                    // Each of these opcodes carries a 16-bit length prefix and is skipped whole.
                    skipSizedData(reader);
                    break;
                case 0x0028:
                    // Long text: a full point, then a Pascal string.
                    pt = readFixed(reader);
                    handler.showText(pt, readPascalString(reader));
                    break;
                case 0x0029:
                    // An unsigned byte (0–255) is added to the x of the current text position, and
                    // y stays the same. For example, x 10 with byte 0xF0 moves to 250. Java
                    // evaluates arguments left to right, so this byte is read before the string on
                    // the next line, matching the stream order.
                    pt = PointFactory.pack(Float.intBitsToFloat((int) handler.getTextPosition()) + (255 & reader.readByte()), PointFactory.getY(handler.getTextPosition()));
                    handler.showText(pt, readPascalString(reader));
                    break;
                case 0x002A:
                    // The vertical counterpart: the unsigned byte is added to y instead.
                    pt = PointFactory.pack(Float.intBitsToFloat((int) handler.getTextPosition()), PointFactory.getY(handler.getTextPosition()) + (255 & reader.readByte()));
                    handler.showText(pt, readPascalString(reader));
                    break;
                case 0x002B:
                    // horizontal offset byte is read before the vertical one
                    pt = PointFactory.pack(Float.intBitsToFloat((int) handler.getTextPosition()) + (reader.readByte() & 0xFF), PointFactory.getY(handler.getTextPosition()) + (255 & reader.readByte()));
                    handler.showText(pt, readPascalString(reader));
                    break;
                case 0x002C:
                    // Font-name record: maps a font index to a name on the writer (see
                    // readLongComment).
                    readLongComment(reader, handler);
                    break;
                case 0x002D:
                    handler.log(2, "lineJustify opcode is not supported.");
                    // The 10 operand bytes are skipped.
                    reader.readByteArray(10);
                    break;
                case 0x002E:
                    handler.log(2, "glyphState opcode is not supported.");
                    skipSizedData(reader);
                    break;
                case 0x0030:
                    // The same mode numbers 0–4 recur in each shape family below (rectangles,
                    // rounded rectangles, ovals, arcs, polygons, regions), matching the variable
                    // names frame, paint, erase, invert and fill.
                    Rectangle frameRect = readRect(reader);
                    handler.fillRect(frameRect, 0);
                    break;
                case 0x0031:
                    Rectangle paintRect = readRect(reader);
                    handler.fillRect(paintRect, 1);
                    break;
                case 0x0032:
                    Rectangle eraseRect = readRect(reader);
                    handler.fillRect(eraseRect, 2);
                    break;
                case 0x0033:
                    Rectangle invertRect = readRect(reader);
                    handler.fillRect(invertRect, 3);
                    break;
                case 0x0034:
                    Rectangle fillRect = readRect(reader);
                    handler.fillRect(fillRect, 4);
                    break;
                case 0x0035:
                case 0x0036:
                case 0x0037:
                    // For these opcodes the 8-byte rectangle is skipped and nothing is drawn.
                    reader.readByteArray(8);
                    break;
                case 0x0038:
                    // These "same" variants carry no operands, so Rectangle.EMPTY is passed in
                    // place of a new rectangle.
                    handler.fillRect(Rectangle.EMPTY, 0);
                    break;
                case 0x0039:
                    handler.fillRect(Rectangle.EMPTY, 1);
                    break;
                case 0x003A:
                    handler.fillRect(Rectangle.EMPTY, 2);
                    break;
                case 0x003B:
                    handler.fillRect(Rectangle.EMPTY, 3);
                    break;
                case 0x003C:
                    handler.fillRect(Rectangle.EMPTY, 4);
                    break;
                case 0x0040:
                    Rectangle frameRoundRect = readRect(reader);
                    handler.drawRoundedRect(frameRoundRect, 0);
                    break;
                case 0x0041:
                    Rectangle paintRoundRect = readRect(reader);
                    handler.drawRoundedRect(paintRoundRect, 1);
                    break;
                case 0x0042:
                    Rectangle eraseRoundRect = readRect(reader);
                    handler.drawRoundedRect(eraseRoundRect, 2);
                    break;
                case 0x0043:
                    Rectangle invertRoundRect = readRect(reader);
                    handler.drawRoundedRect(invertRoundRect, 3);
                    break;
                case 0x0044:
                    Rectangle fillRoundRect = readRect(reader);
                    handler.drawRoundedRect(fillRoundRect, 4);
                    break;
                case 0x0045:
                case 0x0046:
                case 0x0047:
                    reader.readByteArray(8);
                    break;
                case 0x0048:
                    handler.drawRoundedRect(Rectangle.EMPTY, 0);
                    break;
                case 0x0049:
                    handler.drawRoundedRect(Rectangle.EMPTY, 1);
                    break;
                case 0x004A:
                    handler.drawRoundedRect(Rectangle.EMPTY, 2);
                    break;
                case 0x004B:
                    handler.drawRoundedRect(Rectangle.EMPTY, 3);
                    break;
                case 0x004C:
                    handler.drawRoundedRect(Rectangle.EMPTY, 4);
                    break;
                case 0x0050:
                    Rectangle frameOval = readRect(reader);
                    // Oval bounds go to fillRegion with the same mode numbering.
                    handler.fillRegion(frameOval, 0);
                    break;
                case 0x0051:
                    Rectangle paintOval = readRect(reader);
                    handler.fillRegion(paintOval, 1);
                    break;
                case 0x0052:
                    Rectangle eraseOval = readRect(reader);
                    handler.fillRegion(eraseOval, 2);
                    break;
                case 0x0053:
                    Rectangle invertOval = readRect(reader);
                    handler.fillRegion(invertOval, 3);
                    break;
                case 0x0054:
                    Rectangle fillOval = readRect(reader);
                    handler.fillRegion(fillOval, 4);
                    break;
                case 0x0055:
                case 0x0056:
                case 0x0057:
                    reader.readByteArray(8);
                    break;
                case 0x0058:
                    handler.fillRegion(Rectangle.EMPTY, 0);
                    break;
                case 0x0059:
                    handler.fillRegion(Rectangle.EMPTY, 1);
                    break;
                case 0x005A:
                    handler.fillRegion(Rectangle.EMPTY, 2);
                    break;
                case 0x005B:
                    handler.fillRegion(Rectangle.EMPTY, 3);
                    break;
                case 0x005C:
                    handler.fillRegion(Rectangle.EMPTY, 4);
                    break;
                case 0x0060:
                    // Each arc opcode carries a rectangle followed by two 16-bit values, all read
                    // by readRectAndPoint.
                    readRectAndPoint(reader, 0);
                    break;
                case 0x0061:
                    readRectAndPoint(reader, 1);
                    break;
                case 0x0062:
                    readRectAndPoint(reader, 2);
                    break;
                case 0x0063:
                    readRectAndPoint(reader, 3);
                    break;
                case 0x0064:
                    readRectAndPoint(reader, 4);
                    break;
                case 0x0065:
                case 0x0066:
                case 0x0067:
                    // Twelve bytes are skipped: an 8-byte rectangle plus two 16-bit values.
                    reader.readByteArray(12);
                    break;
                case 0x0068:
                    // Only the two 16-bit values follow, with no rectangle; readShortPoint passes
                    // Rectangle.EMPTY.
                    readShortPoint(reader, 0);
                    break;
                case 0x0069:
                    readShortPoint(reader, 1);
                    break;
                case 0x006A:
                    readShortPoint(reader, 2);
                    break;
                case 0x006B:
                    readShortPoint(reader, 3);
                    break;
                case 0x006C:
                    readShortPoint(reader, 4);
                    break;
                case 0x006D:
                case 0x006E:
                case 0x006F:
                    // Four bytes are skipped: the two 16-bit values alone.
                    reader.readByteArray(4);
                    break;
                case 0x0070:
                    // Polygons carry their own size prefix; see readPolyPoints.
                    handler.drawPolygon(readPolyPoints(reader), 0);
                    break;
                case 0x0071:
                    handler.drawPolygon(readPolyPoints(reader), 1);
                    break;
                case 0x0072:
                    handler.drawPolygon(readPolyPoints(reader), 2);
                    break;
                case 0x0073:
                    handler.drawPolygon(readPolyPoints(reader), 3);
                    break;
                case 0x0074:
                    handler.drawPolygon(readPolyPoints(reader), 4);
                    break;
                case 0x0075:
                case 0x0076:
                case 0x0077:
                    // The polygon is read and dropped so the reader moves past it.
                    readPolyPoints(reader);
                    break;
                case 0x0078:
                    // These polygon variants carry no operand bytes, so only a log entry is made.
                    handler.log(2, "frameSamePoly opcode is not supported.");
                    break;
                case 0x0079:
                    handler.log(2, "paintSamePoly opcode is not supported.");
                    break;
                case 0x007A:
                    handler.log(2, "eraseSamePoly opcode is not supported.");
                    break;
                case 0x007B:
                    handler.log(2, "invertSamePoly opcode is not supported.");
                    break;
                case 0x007C:
                    handler.log(2, "fillSamePoly opcode is not supported.");
                    break;
                case 0x0080:
                    // Region shapes are reduced to their bounding rectangle and drawn through
                    // fillRect with the matching mode.
                    handler.log(2, "Regions are not sully supported.");
                    Rectangle frameRgnBounds = readRegion(reader);
                    handler.fillRect(frameRgnBounds, 0);
                    break;
                case 0x0081:
                    handler.log(2, "Regions are not sully supported.");
                    Rectangle paintRgnBounds = readRegion(reader);
                    handler.fillRect(paintRgnBounds, 1);
                    break;
                case 0x0082:
                    handler.log(2, "Regions are not sully supported.");
                    Rectangle eraseRgnBounds = readRegion(reader);
                    handler.fillRect(eraseRgnBounds, 2);
                    break;
                case 0x0083:
                    handler.log(2, "Regions are not sully supported.");
                    Rectangle invertRgnBounds = readRegion(reader);
                    handler.fillRect(invertRgnBounds, 3);
                    break;
                case 0x0084:
                    handler.log(2, "Regions are not sully supported.");
                    Rectangle fillRgnBounds = readRegion(reader);
                    handler.fillRect(fillRgnBounds, 4);
                    break;
                case 0x0085:
                case 0x0086:
                case 0x0087:
                    // For these opcodes the whole region is skipped.
                    skipRegion(reader);
                    break;
                case 0x0088:
                    handler.log(2, "frameSameRgn opcode is not supported.");
                    break;
                case 0x0089:
                    handler.log(2, "paintSameRgn opcode is not supported.");
                    break;
                case 0x008A:
                    handler.log(2, "eraseSameRgn opcode is not supported.");
                    break;
                case 0x008B:
                    handler.log(2, "invertSameRgn opcode is not supported.");
                    break;
                case 0x008C:
                    handler.log(2, "fillSameRgn opcode is not supported.");
                    break;
                case 0x0090:
                case 0x0098:
                    // 0x0090 and 0x0098 share the readBitsRect layout, and 0x0091 and 0x0099 share
                    // readPackBitsRect.
                    handler.drawImage(readBitsRect(reader));
                    break;
                case 0x0091:
                case 0x0099:
                    handler.log(2, "Regions are not fully supported, mask region will be ignored.");
                    handler.drawImage(readPackBitsRect(reader));
                    break;
                case 0x0092:
                case 0x0093:
                case 0x0094:
                case 0x0095:
                case 0x0096:
                case 0x0097:
                case 0x009C:
                case 0x009D:
                case 0x009E:
                case 0x009F:
                case 0x00A2:
                    // Each of these opcodes has a 16-bit length prefix and is skipped whole.
                    skipSizedData(reader);
                    break;
                case 0x009A:
                    handler.drawImage(readDirectBitsRect(reader));
                    break;
                case 0x009B:
                    handler.log(2, "Regions are not fully supported, mask region will be ignored.");
                    handler.drawImage(readDirectBitsRgn(reader));
                    break;
                case 0x00A0:
                    handler.log(2, "ShortComment opcode is not supported.");
                    // Short comment: only its 2-byte kind is read.
                    reader.readShort();
                    break;
                case 0x00A1:
                    handler.log(2, "LongComment opcode is not supported.");
                    // Long comment: a 2-byte kind, a 2-byte length, then that many data bytes.
                    reader.readShort();
                    int commentSize = reader.readShort() & 0xFFFF;
                    reader.readByteArray(commentSize);
                    break;
                case 0x0100:
                case 0x02FF:
                    // The fixed 2-byte operand is skipped.
                    reader.readShort();
                    break;
                case 0x7F00:
                case 0x7FFF:
                    // Fixed-size operands: 254 bytes here, 22 for 0x0BFF and 24 for 0x0C00 and
                    // 0x0C01.
                    reader.readByteArray(254);
                    break;
                case 0x0BFF:
                    reader.readByteArray(22);
                    break;
                case 0x0C00:
                case 0x0C01:
                    reader.readByteArray(24);
                    break;
                case 0x00D0:
                case 0x00FE:
                case 0x8100:
                case 0xFFFF:
                    // These opcodes carry a 32-bit length and are skipped through skipRemaining.
                    skipRemaining(reader);
                    break;
                case 0x8200:
                    handler.log(2, "CompressedQuickTime opcode is not supported.");
                    skipRemaining(reader);
                    break;
                case 0x8201:
                    handler.log(2, "UncompressedQuickTime opcode is not supported.");
                    skipRemaining(reader);
                    break;
            }
            // opcodes are word-aligned
            if (reader.getInput().getPosition() % 2 != 0) {
                reader.readByte();
            }
            opCode = reader.readShort();
        }
    }

    /**
     * Reads the picture header, then runs the opcode loop. The first 16-bit word is skipped, and
     * the frame rectangle goes to setTextColor; getTextColor later returns it as the second half
     * of the result. Version word 0x1101 returns early with Rectangle.EMPTY, and 0x0011 also
     * returns early unless 0x02FF follows. Any other version word goes straight to the opcode loop
     * with nothing more consumed.
     */
    private ResourcePair decodePict(DataReader2 reader) {
        handler.resetAll();
        reader.readShort();
        Rectangle bnd = readRect(reader);
        handler.setTextColor(bnd);
        int pictVersion = reader.readShort() & 0xFFFF;
        if (pictVersion == 0x1101) {
            handler.log(0, "PICT V1.0 is not supported.");
            return new ResourcePair(handler.currentState(), Rectangle.EMPTY);
        } else if (pictVersion == 0x0011) {
            int xVer = reader.readShort() & 0xFFFF;
            if (xVer != 0x02FF) {
                handler.log(0, "Unexpected version of V2.0 pict image.");
                return new ResourcePair(handler.currentState(), Rectangle.EMPTY);
            }
        }
        // Any exception from the opcode loop is logged at level 0, and whatever was drawn so far
        // is still returned. Exceptions from the header reads above are not caught here and
        // propagate out of decode.
        try {
            decodeOpcodes(reader);
        } catch (Exception ex) {
            handler.log(0, StringUtils2.format("Exception occurred while reading PICT opcodes, some data or formatting might be lose. {0}", ex.getMessage()));
        }
        // popToBase runs on both the normal path and the exception path, before the state is
        // captured.
        handler.popToBase();
        return new ResourcePair(handler.currentState(), handler.getTextColor());
    }

    /**
     * Handles the arc variant that has no rectangle operand: the two 16-bit values are passed with
     * Rectangle.EMPTY.
     */
    private void readShortPoint(DataReader2 reader, int mode) {
        short a = reader.readUnsignedShort();
        short b = reader.readUnsignedShort();
        handler.drawArc(Rectangle.EMPTY, a, b, mode);
    }

    /**
     * Reads a rectangle, then two 16-bit values, and passes all three with the mode to drawArc.
     */
    private void readRectAndPoint(DataReader2 reader, int mode) {
        Rectangle bnd = readRect(reader);
        short a = reader.readUnsignedShort();
        short b = reader.readUnsignedShort();
        handler.drawArc(bnd, a, b, mode);
    }

    // PackBits decoding; with three or more components the planar rows are interleaved into 4-byte pixels
    private static byte[] unpackBits(byte[] data, int maxSteps, int wstep) {
        // The output starts at four times the input length plus 300 spare bytes. It grows by 1024
        // whenever fewer than 300 bytes remain after a run. The largest single run writes 258
        // bytes (129 repeats of a two-byte unit), so no run can write past the end.
        byte[] raw = new byte[data.length * 4 + 300];
        int xIndex = 0;
        int xStart = 0;
        do {
            // A header byte b below 128 copies the next b + 1 units literally; 128 and above
            // repeats the next unit 257 - b times. A unit is wstep bytes, and only wstep 1 or 2 is
            // handled (2 copies a second byte). With wstep 1, bytes 02 41 42 43 emit three bytes
            // and advance 4, while FE 41 emits 41 three times and advances 2. data[0] is read
            // before any check, so a packed row must hold at least one byte.
            int b = data[xStart] & 0xFF;
            if (b < 128) {
                int cx = b;
                for (int offset = 0; offset < (cx + 1) * wstep; offset += wstep) {
                    raw[xIndex++] = data[xStart + 1 + offset];
                    if (wstep == 2) {
                        raw[xIndex++] = data[xStart + 2 + offset];
                    }
                }
                xStart += (wstep * (cx + 1)) + 1;
            } else {
                for (int i = 0; i < 257 - b; i++) {
                    raw[xIndex++] = data[xStart + 1];
                    if (wstep == 2) {
                        raw[xIndex++] = data[xStart + 2];
                    }
                }
                xStart += wstep + 1;
            }
            if (xIndex + 300 > raw.length) {
                raw = copyBytes(raw, raw.length + 1024);
            }
        } while (xStart < data.length - 1);
        if (raw.length != xIndex) {
            // The buffer is trimmed to exactly the bytes written.
            raw = copyBytes(raw, xIndex);
        }
        // With three or more planes, the decoded row is treated as maxSteps planes of xIndex /
        // maxSteps bytes each, one after another. These are interleaved into 4-byte pixels: a zero
        // byte, then the bytes from planes 0, 1 and 2. With maxSteps 3 and xIndex 6, pixel 0 is 0,
        // raw[0], raw[2], raw[4] and pixel 1 is 0, raw[1], raw[3], raw[5]. With four planes the
        // fourth is not copied.
        if (maxSteps >= 3) {
            byte[] pix = new byte[(xIndex * 4) / maxSteps];
            for (int i = 0; i < xIndex / maxSteps; i++) {
                int pixelOffset = 0 + (i * 4);
                pix[pixelOffset] = 0;
                pix[pixelOffset + 1] = raw[i];
                pix[pixelOffset + 2] = raw[i + (xIndex / maxSteps)];
                pix[pixelOffset + 3] = raw[i + ((xIndex * 2) / maxSteps)];
            }
            return pix;
        }
        return raw;
    }

    /**
     * Reads a pixmap header of 46 bytes, or 50 when includeBaseAddr adds a leading 4-byte field
     * that is skipped. The first 16-bit field goes to setWidth; readPixmapData treats its low 14
     * bits as the row byte count and bit 0x8000 as a flag. The two 32-bit values divided by 65536
     * are 16.16 fixed-point numbers, so 0x00480000 becomes 72.0. The final 4 bytes are skipped.
     */
    private static RenderState readPixmapHeader(DataReader2 reader, boolean includeBaseAddr) {
        if (includeBaseAddr) {
            reader.readUnsignedInt();
        }
        RenderState raw = new RenderState();
        raw.setWidth(reader.readShort() & 0xFFFF);
        raw.setClip(readRect(reader));
        raw.setHintW(reader.readShort() & 0xFFFF);
        raw.setOriginX(reader.readShort() & 0xFFFF);
        raw.setHintZ(reader.readUnsignedInt());
        raw.setScaleY(reader.readUnsignedInt() / 65536.0);
        raw.setScaleX(reader.readUnsignedInt() / 65536.0);
        raw.setOriginY(reader.readShort() & 0xFFFF);
        raw.setOpacity(reader.readShort() & 0xFFFF);
        raw.setFillMode(reader.readShort() & 0xFFFF);
        raw.setLineWidth(reader.readShort() & 0xFFFF);
        raw.setHintY(reader.readUnsignedInt());
        raw.setHintX(reader.readUnsignedInt());
        reader.readUnsignedInt();
        return raw;
    }

    private static RasterRenderer readPixmapData(DataReader2 reader, RenderState pm, IndexedObjectMap ct) {
        // Stores the header and color table (which may be null) on the renderer. The pixel rows
        // read below are attached to it with setRawData.
        RasterRenderer raw = new RasterRenderer(pm, ct);
        int rowBytes = pm.getWidth() & 0x3FFF;
        int packType;
        // Bit 0x8000 selects type 5 regardless of rowBytes. Otherwise originX picks the type,
        // where 0 becomes 3 when opacity is 16 and 4 when it is not, and any rowBytes below 8
        // forces type 1. For example, 0x8010 gives rowBytes 16 and type 5, and 0x0006 gives
        // rowBytes 6 and type 1.
        if ((pm.getWidth() & 0x8000) > 0) {
            packType = 5;
        } else {
            packType = pm.getOriginX();
            if (packType == 0) {
                packType = (pm.getOpacity() == 16) ? 3 : 4;
            }
            if (rowBytes < 8) {
                packType = 1;
            }
        }
        long szPos = reader.getInput().getPosition();
        // The row count is the clip rectangle's height.
        int rows = (int) pm.getClip().getHeight();
        switch (packType) {
            case 1:
                // Type 1 rows are stored unpacked: rowBytes * rows bytes in a single read.
                byte[] pixels1 = reader.readByteArray(rowBytes * rows);
                raw.setRawData(pixels1);
                break;
            case 2:
                // Type 2 reads three quarters of the full unpacked size; with rowBytes 8 and 4
                // rows that is 24 bytes.
                byte[] pixels4 = reader.readByteArray(((rowBytes * rows) * 3) / 4);
                raw.setRawData(pixels4);
                break;
            case 3:
            case 4:
            case 5:
                byte[] allRows = null;
                // Settings for unpackBits: type 3 uses two-byte units and no interleave. Type 5
                // uses two-byte units only when opacity is 16. Type 4 uses one-byte units with
                // fillMode as the plane count, which interleaves when fillMode is 3 or more.
                int maxSteps = 1;
                int wstep = 2;
                if (packType == 5) {
                    maxSteps = 1;
                    wstep = (pm.getOpacity() == 16) ? 2 : 1;
                } else if (packType != 3) {
                    maxSteps = pm.getFillMode();
                    wstep = 1;
                }
                for (int y = 0; y < rows; y++) {
                    // Each packed row is preceded by its byte count: two bytes when rowBytes
                    // exceeds 250, one byte otherwise. So rowBytes 250 uses a 1-byte count and 251
                    // a 2-byte count.
                    byte[] packed = reader.readByteArray((rowBytes > 250) ? (reader.readShort() & 0xFFFF) : (reader.readByte() & 0xFF));
                    byte[] unpacked = unpackBits(packed, maxSteps, wstep & 0xFF);
                    // Unpacked rows are concatenated in order into a fresh array each time.
                    // setRawData receives the running total after every row, so the last call
                    // holds all rows. With zero rows, this branch never calls setRawData.
                    if (allRows == null) {
                        allRows = unpacked;
                    } else {
                        byte[] grown = new byte[allRows.length + unpacked.length];
                        ArrayUtil.arrayCopyConverting(allRows, 0, grown, 0, allRows.length);
                        ArrayUtil.arrayCopyConverting(unpacked, 0, grown, allRows.length, unpacked.length);
                        allRows = grown;
                    }
                    raw.setRawData(allRows);
                }
                break;
            default:
                // Any other packing type skips each row by its count prefix and stores no pixel
                // data.
                for (int y = 0; y < rows; y++) {
                    int packedSize = (rowBytes > 250) ? (reader.readShort() & 0xFFFF) : (reader.readByte() & 0xFF);
                    reader.readByteArray(packedSize);
                }
                break;
        }
        // A pad byte is skipped when an odd number of bytes was consumed since szPos, so the pixel
        // data always takes an even number of bytes.
        if ((reader.getInput().getPosition() - szPos) % 2 > 0) {
            reader.readByte();
        }
        return raw;
    }

    /**
     * Reads the font-name record used by opcode 0x002C: a 16-bit data length, a 16-bit font index,
     * and a length-prefixed name. The 3 bytes of index and name length, plus the name itself, are
     * subtracted from the data length and the rest is skipped. With length 12 and a 5-character
     * name, 4 bytes are skipped. The index and name are then passed to mapFontName.
     */
    private static void readLongComment(DataReader2 reader, ContentWriter2 writer) {
        int contentSize = reader.readShort() & 0xFFFF;
        int fontIndex = 65535 & reader.readShort();
        int nameLen = reader.readByte() & 0xFF;
        String name = new String(reader.readChars(nameLen));
        reader.readByteArray((contentSize - nameLen) - 3);
        writer.mapFontName(fontIndex, name);
    }

    /**
     * Skips a block whose 32-bit length is read as unsigned, so a set top bit counts as a large
     * size rather than a negative one. It reads in chunks of at most 8192 bytes and stops early if
     * a chunk comes back null or short. For example, 20000 bytes are skipped as 8192, 8192 and
     * 3616.
     */
    private static void skipRemaining(DataReader2 reader) {
        long leng = reader.readInt() & 4294967295L;
        while (leng > 0) {
            int chunk = (int) Math.min(leng, 8192L);
            byte[] skipped = reader.readByteArray(chunk);
            if (skipped == null || skipped.length < chunk) {
                break;
            }
            leng -= chunk;
        }
    }

    /**
     * Wraps the bytes in a Buffer2 and decodes them. The buffer is closed in finally, so it is
     * closed even when decoding throws.
     */
    public final ResourcePair decode(byte[] data) {
        Buffer2 buffer = new Buffer2(data);
        try {
            return readPict(buffer);
        } finally {
            buffer.close();
        }
    }
}
