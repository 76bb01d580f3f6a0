package app.core;

/**
 * Reads the records of a Windows metafile one by one and hands each to a {@link RecordHandler}
 * with its parameters already read: {@link #current()} is the record, and its data a typed
 * record for the drawing records (lines, shapes, regions, text, bitmaps) or the raw parameter
 * bytes for the others.
 */
final class RecordReader {
    private final RecordHandler handler;
    private WmfRecordWalker walker;

    RecordReader(Metafile metafile, RecordHandler handler) {
        this.handler = handler;
        this.walker = new WmfRecordWalker(metafile, this::readRecord);
    }

    /** Reads the records up to META_EOF, the end of the data, or until the handler stops. */
    public final void readAll() {
        walker.parse();
    }

    /** The record being handled. */
    public final WmfRecord current() {
        return walker.getRecord();
    }

    private boolean readRecord() {
        WmfRecord record = walker.getRecord();
        ByteSink2 stream = walker.getReader().getSource();
        // a record that claims more than the data holds gets what is left
        long size = Math.min(record.getSize(), stream.getLength() - stream.getPosition());
        byte[] parameters = walker.getReader().readBytes((int) size);
        record.setData(readData(record.getType(), parameters));
        return handler.processRecord();
    }

    /** A rectangle stored as bottom, right, top, left, as the shape records keep it. */
    private static Rectangle readRect(StreamReader reader) {
        int bottom = reader.readShort();
        int right = reader.readShort();
        int top = reader.readShort();
        int left = reader.readShort();
        return Rectangle.fromLtrb(Math.min(left, right), Math.min(top, bottom), Math.max(left, right),
                Math.max(top, bottom));
    }

    private static Object readData(int function, byte[] parameters) {
        StreamReader reader = new StreamReader(new Buffer2(parameters));
        switch (function) {
            case 0x012A: // META_INVERTREGION
                return new IndexRecord(reader.readShort() & 0xFFFF);
            case 0x012B: // META_PAINTREGION
                return UnsignedShortField.of(reader.readShort());
            case 0x020C: // META_SETWINDOWEXT: y, x
                return CachedSizeState.of(reader.readPackedLong());
            case 0x0213: // META_LINETO
                return CounterLoader.of(reader.readPackedLongAlt());
            case 0x0228: { // META_FILLREGION: region, brush
                int region = reader.readShort();
                return DimensionRecord.of(region, reader.readShort());
            }
            case 0x0324: // META_POLYGON
                return SimpleGlyph2.of(reader.readLongArrayU16());
            case 0x0325: // META_POLYLINE
                return PointValues.of(reader.readLongArrayU16());
            case 0x0418: // META_ELLIPSE
            case 0x041B: // META_RECTANGLE
                return BoundsLayer.of(readRect(reader));
            case 0x041F: { // META_SETPIXEL: colour, y, x
                Color2 color = reader.readColor();
                return SnapshotNode.of(color, reader.readPackedLongAlt());
            }
            case 0x0429: { // META_FRAMEREGION: region, brush, height, width
                int region = reader.readShort();
                reader.readShort();
                int height = reader.readShort();
                return BitmapHeader.of(region, height, reader.readShort());
            }
            case 0x0521: // META_TEXTOUT
                return WmfTextOutRecord.read(reader);
            case 0x0538: // META_POLYPOLYGON
                return LongMatrixHolder.of(reader.readLongMatrix());
            case 0x061C: { // META_ROUNDRECT: corner height, corner width, rectangle
                int height = reader.readShort();
                int width = reader.readShort();
                return FontInitializer.of(FloatPacker.pack(width, height), readRect(reader));
            }
            case 0x061D: { // META_PATBLT: raster operation, height, width, y, x
                int operation = reader.readInt();
                int height = reader.readShort();
                int width = reader.readShort();
                int y = reader.readShort();
                int x = reader.readShort();
                return ResolutionState.of(operation, Rectangle.of(x, y, width, height));
            }
            case 0x0817: // META_ARC
            case 0x081A: // META_PIE
            case 0x0830: { // META_CHORD: end point, start point, rectangle
                long end = reader.readPackedLongAlt();
                long start = reader.readPackedLongAlt();
                return new WmfArcRecord(function, readRect(reader), start, end);
            }
            case 0x0940: // META_DIBBITBLT
            case 0x0B41: // META_DIBSTRETCHBLT
            case 0x0F43: // META_STRETCHDIB
                return AreaRecord.read(function, parameters.length, reader);
            case 0x0A32: { // META_EXTTEXTOUT
                GlyphData text = new GlyphData();
                text.load(reader);
                return text;
            }
            default:
                return parameters;
        }
    }
}
