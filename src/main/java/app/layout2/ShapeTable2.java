/*
 * Stores a shape property whose payload is an array: a six-byte header of count, capacity and item
 * size as 16-bit values, followed by count times item size bytes of items. Typed constructors
 * serialize arrays of ints, colors, bounds, points, segment types, flag sets, formulas or gradient
 * stops into data with a fixed item size. Matching read methods decode data back into those types.
 * apply fills the fields from a reader, and write emits them in the same order. Coordinates
 * flagged as indexed are stored with their top bit set when their value fits in seven bits.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.DataReader;
import app.core.PrimitiveWriter;

class ShapeTable2 extends ValueRecord3 {
    /**
     * Number of items. It stays 0 after the two-argument constructor until apply runs, so the read
     * methods return null, or an empty array for readQuads.
     */
    private int count;
    /**
     * Written back as it is; the typed constructors set it equal to count.
     */
    private int capacity;
    private int itemSize;
    /**
     * Raw item bytes, exactly count times itemSize long when built by a constructor or by apply.
     */
    private byte[] data;

    ShapeTable2(int propertyId, int size) {
        super(propertyId, size);
    }

    private ShapeTable2(int propertyId, int count, int itemSize) {
        // The record size is the item bytes plus the six header bytes; ten 4-byte ints give 46.
        super(propertyId, count * itemSize + 6);
        this.count = count;
        this.capacity = count;
        this.itemSize = itemSize;
        this.data = new byte[this.itemSize * this.count];
    }

    ShapeTable2(int propertyId, int[] values) {
        this(propertyId, values.length, 4);
        // Writes into data through a Buffer2 that the finally block closes even if a write fails.
        // Each int takes 4 little-endian bytes, exactly filling the 4 * length array.
        Buffer2 buffer = new Buffer2(this.data);
        try {
            PrimitiveWriter primitiveWriter = new PrimitiveWriter(buffer);
            int i = 0;
            while (i < values.length) {
                primitiveWriter.writeLittleEndianInt(values[i]);
                ++i;
            }
            return;
        }
        finally {
            buffer.close();
        }
    }

    ShapeTable2(int propertyId, ColorArrayItem[] items) {
        // Each item is three little-endian ints, 12 bytes, in first, second, third order.
        this(propertyId, items.length, 12);
        Buffer2 buffer = new Buffer2(this.data);
        try {
            PrimitiveWriter primitiveWriter = new PrimitiveWriter(buffer);
            int i = 0;
            while (i < items.length) {
                primitiveWriter.writeLittleEndianInt(items[i].first);
                primitiveWriter.writeLittleEndianInt(items[i].second);
                primitiveWriter.writeLittleEndianInt(items[i].third);
                ++i;
            }
            return;
        }
        finally {
            buffer.close();
        }
    }

    ShapeTable2(int propertyId, RectBounds[] bounds) {
        // Each bounds takes 16 bytes: minX, minY, maxX and maxY, each passed through encodeIndex
        // so indexed coordinates keep their flag.
        this(propertyId, bounds.length, 16);
        Buffer2 buffer = new Buffer2(this.data);
        try {
            PrimitiveWriter primitiveWriter = new PrimitiveWriter(buffer);
            int i = 0;
            while (i < bounds.length) {
                RectBounds rectBounds = bounds[i];
                primitiveWriter.writeLittleEndianInt(ShapeTable2.encodeIndex(rectBounds.minX));
                primitiveWriter.writeLittleEndianInt(ShapeTable2.encodeIndex(rectBounds.minY));
                primitiveWriter.writeLittleEndianInt(ShapeTable2.encodeIndex(rectBounds.maxX));
                primitiveWriter.writeLittleEndianInt(ShapeTable2.encodeIndex(rectBounds.maxY));
                ++i;
            }
            return;
        }
        finally {
            buffer.close();
        }
    }

    ShapeTable2(int propertyId, Point2[] points) {
        // Each point is 8 bytes, x then y, encoded with encodeIndex. readPairs decodes this layout
        // in its itemSize 8 branch.
        this(propertyId, points.length, 8);
        Buffer2 buffer = new Buffer2(this.data);
        try {
            PrimitiveWriter primitiveWriter = new PrimitiveWriter(buffer);
            int i = 0;
            while (i < points.length) {
                primitiveWriter.writeLittleEndianInt(ShapeTable2.encodeIndex(points[i].getX()));
                primitiveWriter.writeLittleEndianInt(ShapeTable2.encodeIndex(points[i].getY()));
                ++i;
            }
            return;
        }
        finally {
            buffer.close();
        }
    }

    ShapeTable2(int propertyId, PathSegmentType[] segmentTypes) {
        // Segment types are stored as 2-byte codes from ShapeDefaults.encode, cast to short.
        this(propertyId, segmentTypes.length, 2);
        Buffer2 buffer = new Buffer2(this.data);
        try {
            PrimitiveWriter primitiveWriter = new PrimitiveWriter(buffer);
            int i = 0;
            while (i < segmentTypes.length) {
                primitiveWriter.writeShort((short)ShapeDefaults.encode(segmentTypes[i]));
                ++i;
            }
            return;
        }
        finally {
            buffer.close();
        }
    }

    ShapeTable2(int propertyId, FlagSet[] flagSets) {
        // Each flag set is 36 bytes: the bitmask, both anchors and six property values as nine
        // 4-byte ints. The property values are written with getValue, without encodeIndex.
        this(propertyId, flagSets.length, 36);
        Buffer2 buffer = new Buffer2(this.data);
        try {
            PrimitiveWriter primitiveWriter = new PrimitiveWriter(buffer);
            int i = 0;
            while (i < flagSets.length) {
                primitiveWriter.writeLittleEndianInt(flagSets[i].toBitmask());
                primitiveWriter.writeLittleEndianInt(flagSets[i].startAnchor.toInt());
                primitiveWriter.writeLittleEndianInt(flagSets[i].endAnchor.toInt());
                primitiveWriter.writeLittleEndianInt(flagSets[i].widthProps.getValue());
                primitiveWriter.writeLittleEndianInt(flagSets[i].heightProps.getValue());
                primitiveWriter.writeLittleEndianInt(flagSets[i].offsetProps.getValue());
                primitiveWriter.writeLittleEndianInt(flagSets[i].sizeProps.getValue());
                primitiveWriter.writeLittleEndianInt(flagSets[i].marginProps.getValue());
                primitiveWriter.writeLittleEndianInt(flagSets[i].spacingProps.getValue());
                ++i;
            }
            return;
        }
        finally {
            buffer.close();
        }
    }

    ShapeTable2(int propertyId, FormulaSpec[] formulas) {
        // Each formula is 8 bytes: operation and flags as one byte each, then three little-endian
        // shorts. The casts keep only the low byte or low 16 bits of larger values.
        this(propertyId, formulas.length, 8);
        Buffer2 buffer = new Buffer2(this.data);
        try {
            PrimitiveWriter primitiveWriter = new PrimitiveWriter(buffer);
            int i = 0;
            while (i < formulas.length) {
                primitiveWriter.writeByte((byte)formulas[i].operation);
                primitiveWriter.writeByte((byte)formulas[i].flags);
                primitiveWriter.writeLittleEndianShort((short)formulas[i].firstOperand);
                primitiveWriter.writeLittleEndianShort((short)formulas[i].secondOperand);
                primitiveWriter.writeLittleEndianShort((short)formulas[i].thirdOperand);
                ++i;
            }
            return;
        }
        finally {
            buffer.close();
        }
    }

    ShapeTable2(int propertyId, GradientStop[] stops) {
        // Each stop is 8 bytes, the packed color followed by the position.
        this(propertyId, stops.length, 8);
        Buffer2 buffer = new Buffer2(this.data);
        try {
            PrimitiveWriter primitiveWriter = new PrimitiveWriter(buffer);
            int i = 0;
            while (i < stops.length) {
                // For example, red 16, green 32, blue 48 and alpha 255 pack to 0x00302010, and
                // alpha 0 gives 0xFF302010.
                app.core.Color2 color = stops[i].color;
                // Red in the low byte, blue in the third, alpha inverted in the top byte.
                primitiveWriter.writeLittleEndianInt(color.getRed() | color.getGreen() << 8 | color.getBlue() << 16
                        | ((~color.getAlpha()) & 0xFF) << 24);
                primitiveWriter.writeLittleEndianInt(stops[i].position);
                ++i;
            }
            return;
        }
        finally {
            buffer.close();
        }
    }

    private static boolean isSevenBit(int n) {
        // True for 0 through 127 inclusive.
        return n >= 0 && n <= 127;
    }

    static Coordinate toCompactIndex(int n) {
        // Only values with the top bit set whose remaining 31 bits fall in 0..127 are treated as
        // indexed. 0x80000005 gives (5, indexed), while -5, whose low bits are large, stays a
        // plain -5.
        if ((Integer.MIN_VALUE & n) != 0) {
            int index = n & Integer.MAX_VALUE;
            if (ShapeTable2.isSevenBit(index)) {
                return new Coordinate(index, true);
            }
        }
        return new Coordinate(n, false);
    }

    private static Coordinate readIndex(DataReader dataReader, boolean indexed) {
        // The flag comes from the caller, not from the bits, so the raw int is kept unchanged.
        int value = dataReader.readInt();
        return new Coordinate(value, indexed);
    }

    static int encodeIndex(Coordinate coordinate) {
        int value = coordinate.getValue();
        // Inverse of toCompactIndex: an indexed 5 becomes 0x80000005, but an indexed 200 is
        // written as a plain 200 and reads back as not indexed.
        return coordinate.isIndexed() && ShapeTable2.isSevenBit(value) ? (value | Integer.MIN_VALUE) : value;
    }

    @Override
    final void apply(DataReader dataReader) {
        // When the inherited value is 0, no header or items are read and the fields keep their
        // current values.
        if (this.getValue() == 0) {
            return;
        }
        // Header fields are masked to unsigned 16-bit, so counts up to 65535 read as positive.
        this.count = dataReader.readShort() & 65535;
        this.capacity = dataReader.readShort() & 65535;
        this.itemSize = dataReader.readShort() & 65535;
        // An item size of 65520 is read as 4 bytes per item.
        if (this.itemSize == 65520) {
            this.itemSize = 4;
        }
        // Reads exactly count times itemSize bytes; capacity is kept only to be written back.
        this.data = dataReader.readBytes(this.count * this.itemSize);
    }

    @Override
    final void write(PrimitiveWriter primitiveWriter) {
        // Each header field is written as 16 bits, so only values up to 65535 keep their value
        // through the cast.
        primitiveWriter.writeLittleEndianShort((short)this.count);
        primitiveWriter.writeLittleEndianShort((short)this.capacity);
        primitiveWriter.writeLittleEndianShort((short)this.itemSize);
        primitiveWriter.writeBytes(this.data);
    }

    final int[] readInts() {
        // An empty table reads as null rather than an empty array.
        if (this.count == 0) {
            return null;
        }
        Buffer2 buffer = new Buffer2(this.data);
        try {
            DataReader dataReader = new DataReader(buffer);
            int[] values = new int[this.count];
            int i = 0;
            while (i < values.length) {
                values[i] = dataReader.readInt();
                ++i;
            }
            return values;
        }
        finally {
            buffer.close();
        }
    }

    final PathSegmentType[] readShorts() {
        if (this.count == 0) {
            return null;
        }
        Buffer2 buffer = new Buffer2(this.data);
        try {
            DataReader dataReader = new DataReader(buffer);
            PathSegmentType[] segmentTypes = new PathSegmentType[this.count];
            int i = 0;
            while (i < segmentTypes.length) {
                // Codes are read as unsigned 16-bit and mapped back through ShapeDefaults.decode.
                int code = dataReader.readShort() & 65535;
                segmentTypes[i] = ShapeDefaults.decode(code);
                ++i;
            }
            return segmentTypes;
        }
        finally {
            buffer.close();
        }
    }

    final FormulaSpec[] readRecords() {
        if (this.count == 0) {
            return null;
        }
        Buffer2 buffer = new Buffer2(this.data);
        try {
            DataReader dataReader = new DataReader(buffer);
            FormulaSpec[] formulas = new FormulaSpec[this.count];
            int i = 0;
            while (i < formulas.length) {
                FormulaSpec formulaSpec = new FormulaSpec();
                // Bytes and shorts are read unsigned, so the operation and flags range 0 to 255
                // and the operands 0 to 65535.
                formulaSpec.operation = dataReader.readByte() & 255;
                formulaSpec.flags = dataReader.readByte() & 255;
                formulaSpec.firstOperand = dataReader.readUnsignedShort();
                formulaSpec.secondOperand = dataReader.readUnsignedShort();
                formulaSpec.thirdOperand = dataReader.readUnsignedShort();
                formulas[i] = formulaSpec;
                ++i;
            }
            return formulas;
        }
        finally {
            buffer.close();
        }
    }

    final RectBounds[] readQuads() {
        // Checks itemSize rather than count, and returns an empty array instead of null.
        if (this.itemSize == 0) {
            return new RectBounds[0];
        }
        Buffer2 buffer = new Buffer2(this.data);
        try {
            RectBounds[] result = new RectBounds[this.count];
            int i = 0;
            while (i < result.length) {
                DataReader dataReader = new DataReader(buffer);
                RectBounds rectBounds = new RectBounds();
                // Each coordinate is decoded with toCompactIndex, restoring the indexed flag set
                // by encodeIndex.
                rectBounds.minX = ShapeTable2.toCompactIndex(dataReader.readInt());
                rectBounds.minY = ShapeTable2.toCompactIndex(dataReader.readInt());
                rectBounds.maxX = ShapeTable2.toCompactIndex(dataReader.readInt());
                rectBounds.maxY = ShapeTable2.toCompactIndex(dataReader.readInt());
                result[i] = rectBounds;
                ++i;
            }
            return result;
        }
        finally {
            buffer.close();
        }
    }

    final FlagSet[] readDetails() {
        if (this.count == 0) {
            return null;
        }
        Buffer2 buffer = new Buffer2(this.data);
        try {
            DataReader dataReader = new DataReader(buffer);
            FlagSet[] flagSets = new FlagSet[this.count];
            int i = 0;
            while (i < flagSets.length) {
                FlagSet flagSet = new FlagSet();
                // Bits 1 through 32 and bit 8192 set the seven feature flags. Bits 128 through
                // 4096 say which of the six property values are indexed.
                int flags = dataReader.readInt();
                flagSet.featureA = (flags & 8192) != 0;
                flagSet.featureB = (flags & 32) != 0;
                flagSet.featureC = (flags & 16) != 0;
                flagSet.featureD = (flags & 8) != 0;
                flagSet.featureE = (flags & 4) != 0;
                flagSet.featureG = (flags & 2) != 0;
                flagSet.featureF = (flags & 1) != 0;
                // Anchors are read as indexed coordinates, but only their raw int value is kept.
                flagSet.startAnchor = new PairValue(ShapeTable2.readIndex(dataReader, true).getValue());
                flagSet.endAnchor = new PairValue(ShapeTable2.readIndex(dataReader, true).getValue());
                flagSet.widthProps = ShapeTable2.readIndex(dataReader, (flags & 2048) != 0);
                flagSet.heightProps = ShapeTable2.readIndex(dataReader, (flags & 4096) != 0);
                flagSet.offsetProps = ShapeTable2.readIndex(dataReader, (flags & 128) != 0);
                flagSet.sizeProps = ShapeTable2.readIndex(dataReader, (flags & 256) != 0);
                flagSet.marginProps = ShapeTable2.readIndex(dataReader, (flags & 512) != 0);
                flagSet.spacingProps = ShapeTable2.readIndex(dataReader, (flags & 1024) != 0);
                flagSets[i] = flagSet;
                ++i;
            }
            return flagSets;
        }
        finally {
            buffer.close();
        }
    }

    final Point2[] readPairs() {
        if (this.count == 0) {
            return null;
        }
        Buffer2 buffer = new Buffer2(this.data);
        try {
            DataReader dataReader = new DataReader(buffer);
            Point2[] points = new Point2[this.count];
            // itemSize chooses the layout. 4 means two unsigned 16-bit values per point, 8 means
            // two ints decoded with toCompactIndex, and any other size throws.
            switch (this.itemSize) {
                case 4: {
                    int i = 0;
                    while (i < points.length) {
                        int x = dataReader.readShort() & 65535;
                        int y = dataReader.readShort() & 65535;
                        points[i] = new Point2(x, y);
                        ++i;
                    }
                    break;
                }
                case 8: {
                    int i = 0;
                    while (i < points.length) {
                        int x = dataReader.readInt();
                        int y = dataReader.readInt();
                        points[i] = new Point2(ShapeTable2.toCompactIndex(x), ShapeTable2.toCompactIndex(y));
                        ++i;
                    }
                    break;
                }
                default: {
                    throw new IllegalStateException("Unknown format for shape path.");
                }
            }
            return points;
        }
        finally {
            buffer.close();
        }
    }

    final ColorArrayItem[] readTriples() {
        if (this.count == 0) {
            return null;
        }
        Buffer2 buffer = new Buffer2(this.data);
        try {
            DataReader dataReader = new DataReader(buffer);
            ColorArrayItem[] items = new ColorArrayItem[this.count];
            int i = 0;
            while (i < items.length) {
                ColorArrayItem colorArrayItem = new ColorArrayItem();
                // Reads the three ints in the same order the ColorArrayItem constructor writes
                // them.
                colorArrayItem.first = dataReader.readInt();
                colorArrayItem.second = dataReader.readInt();
                colorArrayItem.third = dataReader.readInt();
                items[i] = colorArrayItem;
                ++i;
            }
            return items;
        }
        finally {
            buffer.close();
        }
    }

    /**
     * Mirrors the GradientStop constructor: packed color, then position.
     */
    final GradientStop[] readPairsWithTag() {
        if (this.count == 0) {
            return null;
        }
        Buffer2 buffer = new Buffer2(this.data);
        try {
            DataReader dataReader = new DataReader(buffer);
            GradientStop[] stops = new GradientStop[this.count];
            int i = 0;
            while (i < stops.length) {
                GradientStop stop = new GradientStop();
                int packed = dataReader.readInt();
                // Undoes the constructor's packing: the top byte is inverted back to the alpha
                // that was written, and the low three bytes give red, green and blue.
                stop.color = new app.core.Color2((~(packed >> 24)) & 0xFF, packed & 0xFF,
                        (packed >> 8) & 0xFF, (packed >> 16) & 0xFF);
                stop.position = dataReader.readInt();
                stops[i] = stop;
                ++i;
            }
            return stops;
        }
        finally {
            buffer.close();
        }
    }
}
