/*
 * Builds a typed record object from a numeric record type read off a stream. create picks the
 * class through newTypedObject, which maps each known type to a subclass, often the same class
 * with different constructor flags, and falls back to RawRecord for any type not listed. It then
 * stores the shared reader and the stream offset on the object before calling init, so a subclass
 * init can read its fields through getContext or getReader. The object is only ready for use after
 * create returns.
 */
package app.core;

/**
 * Base of the records read from a stream; {@link #create} picks the subclass
 * for a record type and initializes it.
 */
abstract class AbstractLoader {
    /**
     * Reader shared with the creating code; create sets it before init, and it is null until then.
     */
    private DataReader3 context;

    /**
     * Stream position of the record, as passed to create.
     */
    private long offset;


    /**
     * Returns a fresh object for the type without initializing it; init is not called here.
     */
    private static AbstractLoader newTypedObject(int type) {
        // record type to the class that reads it; other types get a raw record
        switch (type) {
            // Types 2 to 8 and 85 to 91 form pairs 83 apart that build the same classes, with
            // false as the first constructor flag for the low type and true for the high one, e.g.
            // 3 gives PolygonRecord(false) and 86 gives PolygonRecord(true).
            case 2:
                return new PolyBezierRecord(false, false);
            case 3:
                return new PolygonRecord(false);
            case 4:
                return new Child(false, false);
            // Type 5 differs from type 2 only in the second flag, and type 6 differs from type 4
            // the same way.
            case 5:
                return new PolyBezierRecord(false, true);
            case 6:
                return new Child(false, true);
            case 7:
                return new RunArray(false);
            case 8:
                return new PolyPolygonRecord(false);
            case 9:
                return new TimestampHolder();
            case 10:
                return new ElapsedTime();
            case 11:
                return new LoaderTask();
            case 12:
                return new LongValueReader();
            case 15:
                return new SetPixelRecord();
            case 17:
                // Several types share one class with no arguments, so these objects are not given
                // the type: ValueHolder serves 17, 19, 34, 37, 40 and 57, HandleHolder serves 31
                // and 32, and IntAttribute serves 22 and 67.
                return new ValueHolder();
            case 18:
                return new ProtocolVersion();
            case 19:
                return new ValueHolder();
            case 20:
                return new UnsignedIntAttribute();
            case 22:
                return new IntAttribute();
            case 24:
                return new PaletteReader();
            case 25:
                return new InfoHolder();
            case 26:
                return new OffsetClipRecord();
            case 27:
                return new SerialNumber();
            // All of these types build EmptyRecord, which receives the type as its argument.
            case 28:
            case 33:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 68:
                return new EmptyRecord(type);
            case 29:
                return new ExcludeClipRecord();
            case 30:
                return new IntersectClipRecord();
            case 31:
                return new HandleHolder();
            case 32:
                return new HandleHolder();
            case 34:
                return new ValueHolder();
            case 35:
                return new PayloadEntry();
            case 36:
                return new StatsHolder();
            case 37:
                return new ValueHolder();
            case 38:
                return new FillPaintNode();
            case 39:
                return new CreateBrushRecord();
            case 40:
                return new ValueHolder();
            case 42:
                return new ResultHolder();
            case 43:
                return new SolidPaintNode();
            case 44:
                return new RoundRectRecord();
            case 45:
                return new CurveSegmentEncoder(false);
            case 46:
                return new ChordRecord();
            case 47:
                return new RangeSource();
            case 49:
                return new CreatePaletteRecord();
            case 54:
                return new LineToRecord();
            // Type 55 passes true where type 45 passes false; 92 and 56, 83 and 84, and 96 and 97
            // are paired the same way through a boolean argument.
            case 55:
                return new CurveSegmentEncoder(true);
            case 56:
                return new PathSegmentReader(false);
            case 57:
                return new ValueHolder();
            case 67:
                return new IntAttribute();
            case 71:
                return new FillRegionRecord();
            case 72:
                return new FrameRegionRecord();
            case 73:
                return new InvertRegionRecord();
            case 74:
                return new PaintRegionRecord();
            case 75:
                return new ClipRegionRecord();
            // Types 76, 77 and 81 share FrameHeader, which also receives the type.
            case 76:
            case 77:
            case 81:
                return new FrameHeader(type);
            case 82:
                return new GroupStart();
            case 83:
                return new ExtTextOutRecord(true);
            case 84:
                return new ExtTextOutRecord(false);
            case 85:
                return new PolyBezierRecord(true, false);
            case 86:
                return new PolygonRecord(true);
            case 87:
                return new Child(true, false);
            case 88:
                return new PolyBezierRecord(true, true);
            case 89:
                return new Child(true, true);
            case 90:
                return new RunArray(true);
            case 91:
                return new PolyPolygonRecord(true);
            case 92:
                return new PathSegmentReader(true);
            case 93:
                return new EncodedBytesField();
            case 94:
                return new BinaryBlock();
            case 95:
                return new ExtCreatePenRecord();
            case 96:
                return new ShapeSet(true);
            case 97:
                return new ShapeSet(false);
            case 108:
                return new GlyphDataReader();
            case 114:
                return new FrameDecoder();
            case 118:
                return new ColorTableLoader();
        }
        // Any type without a case, such as 1, 13 or 41, ends here as a RawRecord holding the type.
        return new RawRecord(type);
    }

    /**
     * Creates a new object.
     *
     * @param type    the object type.
     * @param context the record context
     * @param offset  the object offset in the stream
     * @return the object
     */
    public static AbstractLoader create(int type, DataReader3 context, long offset) {
        // Context and offset are set before init because subclass init methods read from
        // getContext; calling init first would find a null reader.
        AbstractLoader o = newTypedObject(type);
        o.context = context;
        o.offset = offset;
        o.init();
        return o;
    }

    /**
     * Returns the object offset in the stream provided during creating.
     *
     * @return the offset
     * @see #create
     */
    protected final long getOffset() {
        return this.offset;
    }

    /**
     * Returns the record context.
     *
     * @return the context.
     */
    protected final DataReader3 getContext() {
        return this.context;
    }

    /** Same as {@link #getContext()}: the reader the record's fields are read from. */
    protected final DataReader3 getReader() {
        return this.context;
    }

    /**
     * Initializes the object.
     * <p>
     * The method is called after the object is created.
     */
    protected void init() {
    }
}
