package app.core;

/**
 * Writes the drawing of an EMF+ picture. Records are buffered (each EMF+ record in an EMF comment
 * record) and the file is written when the page ends: the EMF header of the frame in front, the
 * EMF+ header, the buffered records, then the end-of-file records. Coordinates are in points
 * (the page unit), so the picture's resolution only sets the header's device mapping.
 */
final class EmfPlusRecordWriter {
    private static final int VERSION = 0xDBC01002;

    private final ByteSink2 sink;
    private final EmfFrameHeader frame;
    private final EmfFrameHeader.LittleEndianBuffer records = new EmfFrameHeader.LittleEndianBuffer();
    private int recordCount;
    private boolean endRequested;
    private boolean closeRequested;
    private boolean written;
    private EmfPlusObjectTable objects;

    EmfPlusRecordWriter(ByteSink2 sink, EmfFrameHeader frame) {
        this.sink = sink;
        this.frame = frame;
    }

    void setObjectTable(EmfPlusObjectTable objects) {
        this.objects = objects;
    }

    /** One EMF+ record (12-byte header, then data) in its own EMR_COMMENT record. */
    void writeRecord(int type, int flags, byte[] data) {
        int plusSize = 12 + data.length;
        int commentData = 4 + plusSize;
        int padded = (commentData + 3) & ~3;
        records.writeInt(70);
        records.writeInt(12 + padded);
        records.writeInt(commentData);
        records.writeInt(0x2B464D45);
        records.writeShort(type);
        records.writeShort(flags);
        records.writeInt(plusSize);
        records.writeInt(data.length);
        records.write(data, 0, data.length);
        for (int i = commentData; i < padded; i++) {
            records.write(0);
        }
        recordCount++;
    }

    private static byte[] ints(int... values) {
        EmfFrameHeader.LittleEndianBuffer out = new EmfFrameHeader.LittleEndianBuffer();
        for (int v : values) {
            out.writeInt(v);
        }
        return out.toByteArray();
    }

    private static byte[] floats(float... values) {
        EmfFrameHeader.LittleEndianBuffer out = new EmfFrameHeader.LittleEndianBuffer();
        for (float v : values) {
            out.writeFloat(v);
        }
        return out.toByteArray();
    }

    void saveState(int index) {
        writeRecord(0x4025, 0, ints(index));
    }

    void restoreState(int index) {
        writeRecord(0x4026, 0, ints(index));
    }

    /** Multiplies the world transform by m, applied before the current one (inside it). */
    void setTransform(FloatMatrix m) {
        if (m == null) {
            return;
        }
        writeRecord(0x402C, 0, floats(m.getScaleX(), m.getSkewY(), m.getSkewX(), m.getScaleY(), m.getTransX(), m.getTransY()));
    }

    void setScale(float sx, float sy) {
        writeRecord(0x402E, 0, floats(sx, sy));
    }

    /** Intersects the clip with the path object. */
    void selectClipPath(int pathId) {
        writeRecord(0x4033, (pathId & 0xFF) | (1 << 8), new byte[0]);
    }

    /** Clears the picture to the colour (its background). */
    void setColor(Color2 color) {
        writeRecord(0x4009, 0, ints(color.getArgb()));
    }

    /** EmfPlusSetInterpolationMode: 7 is high-quality bicubic image scaling. */
    void writeFontSize(int mode) {
        writeRecord(0x4021, mode & 0xFF, new byte[0]);
    }

    /** EmfPlusSetSmoothingMode: 2 is high-quality (anti-aliased) drawing. */
    void writeLineJoin(int mode) {
        writeRecord(0x401E, mode & 0xFF, new byte[0]);
    }

    void fillPathSolid(int pathId, int argb) {
        writeRecord(0x4014, 0x8000 | (pathId & 0xFF), ints(argb));
    }

    void fillPath(int pathId, int brushId) {
        writeRecord(0x4014, pathId & 0xFF, ints(brushId));
    }

    void strokePath(int pathId, int penId) {
        writeRecord(0x4015, pathId & 0xFF, ints(penId));
    }

    /** The source rectangle (image pixels) of the image object drawn into the destination (points). */
    void drawImage(int imageId, Rectangle source, Rectangle destination) {
        EmfFrameHeader.LittleEndianBuffer out = new EmfFrameHeader.LittleEndianBuffer();
        out.writeInt(0);
        out.writeInt(2);
        out.writeFloat(source.getX());
        out.writeFloat(source.getY());
        out.writeFloat(source.getWidth());
        out.writeFloat(source.getHeight());
        out.writeFloat(destination.getX());
        out.writeFloat(destination.getY());
        out.writeFloat(destination.getWidth());
        out.writeFloat(destination.getHeight());
        writeRecord(0x401A, imageId & 0xFF, out.toByteArray());
    }

    /** Text in the font object, its baseline starting at position, in a solid colour. */
    void drawText(int fontId, String text, Color2 color, long position, int formatId) {
        float ascent = objects != null ? objects.getAscent(fontId) : 0f;
        EmfFrameHeader.LittleEndianBuffer out = new EmfFrameHeader.LittleEndianBuffer();
        out.writeInt(color.getArgb());
        out.writeInt(formatId);
        out.writeInt(text.length());
        out.writeFloat(Float.intBitsToFloat((int) position));
        out.writeFloat(PackedPoint.getY(position) - ascent);
        out.writeFloat(0f);
        out.writeFloat(0f);
        out.writeChars(text);
        out.pad();
        writeRecord(0x401C, 0x8000 | (fontId & 0xFF), out.toByteArray());
    }

    /** The end-of-file records follow the drawing when the file is written. */
    void writeEnd() {
        endRequested = true;
    }

    /** The file is complete once the page ends: nothing is added after it is written. */
    void finish() {
        if (!endRequested) {
            endRequested = true;
        }
    }

    /** The sink is closed after the file is written. */
    void close() {
        closeRequested = true;
    }

    /** Writes the file: header, EMF+ header and page transform, the records, the end records. */
    void endPage() {
        if (written) {
            return;
        }
        written = true;
        EmfFrameHeader.LittleEndianBuffer body = new EmfFrameHeader.LittleEndianBuffer();
        EmfFrameHeader.LittleEndianBuffer drawing = records;
        int drawingRecords = recordCount;
        // The EMF+ header and the page transform (unit point, scale 1) open the record stream.
        recordCount = 0;
        java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream();
        saved.write(drawing.toByteArray(), 0, drawing.size());
        drawing.reset();
        writeRecord(0x4001, 0, ints(VERSION, 1, Math.round(frame.getDpiX()), Math.round(frame.getDpiY())));
        writeRecord(0x4030, 3, floats(1f));
        body.write(records.toByteArray(), 0, records.size());
        body.write(saved.toByteArray(), 0, saved.size());
        int count = recordCount + drawingRecords;
        if (endRequested) {
            records.reset();
            recordCount = 0;
            writeRecord(0x4002, 0, new byte[0]);
            body.write(records.toByteArray(), 0, records.size());
            count += recordCount;
        }
        // EMR_EOF: no palette entries.
        body.writeInt(14);
        body.writeInt(20);
        body.writeInt(0);
        body.writeInt(16);
        body.writeInt(20);
        count++;
        byte[] header = frame.toBytes(EmfFrameHeader.SIZE + body.size(), count + 1);
        sink.write(header, 0, header.length);
        byte[] rest = body.toByteArray();
        sink.write(rest, 0, rest.length);
        sink.flush();
        if (closeRequested) {
            sink.close();
        }
    }
}
