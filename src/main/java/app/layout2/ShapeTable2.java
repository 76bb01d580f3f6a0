package app.layout2;

import app.core.Buffer2;
import app.core.DataReader;
import app.core.PrimitiveWriter;

/**
 * Fixed-size array record: a 6-byte header (count, capacity, item size as little-endian 16-bit
 * values) followed by count * itemSize bytes of items. Each constructor writes its items in the
 * order the matching read method expects.
 */
class ShapeTable2 extends ValueRecord3 {
    private int count;
    private int capacity;
    private int itemSize;
    private byte[] data;

    ShapeTable2(int n, int n2) {
        super(n, n2);
    }

    /**
     * The size passed to super is the item bytes plus the 6-byte header, e.g. 3 items of 4 bytes
     * give 3 * 4 + 6 = 18. Count and capacity start equal.
     */
    private ShapeTable2(int n, int n2, int n3) {
        super(n, n2 * n3 + 6);
        this.count = n2;
        this.capacity = n2;
        this.itemSize = n3;
        this.data = new byte[this.itemSize * this.count];
    }

    /**
     * 4 bytes per item, one little-endian int each; readInts reads them back.
     */
    ShapeTable2(int n, int[] arrn) {
        this(n, arrn.length, 4);
        Buffer2 object = new Buffer2(this.data);
        try {
            PrimitiveWriter primitiveWriter = new PrimitiveWriter(object);
            int n2 = 0;
            while (n2 < arrn.length) {
                primitiveWriter.writeLittleEndianInt(arrn[n2]);
                ++n2;
            }
            return;
        }
        finally {
            object.close();
        }
    }

    /**
     * 12 bytes per item: three ints, read back by readTriples in the same order.
     */
    ShapeTable2(int n, ColorArrayItem[] arrColorArrayItem) {
        this(n, arrColorArrayItem.length, 12);
        Buffer2 object = new Buffer2(this.data);
        try {
            PrimitiveWriter primitiveWriter = new PrimitiveWriter(object);
            int n2 = 0;
            while (n2 < arrColorArrayItem.length) {
                primitiveWriter.writeLittleEndianInt(arrColorArrayItem[n2].first);
                primitiveWriter.writeLittleEndianInt(arrColorArrayItem[n2].second);
                primitiveWriter.writeLittleEndianInt(arrColorArrayItem[n2].third);
                ++n2;
            }
            return;
        }
        finally {
            object.close();
        }
    }

    /**
     * 16 bytes per item: four coordinates passed through encodeIndex, decoded by readQuads with
     * toCompactIndex.
     */
    ShapeTable2(int n, RectBounds[] arrBounds) {
        this(n, arrBounds.length, 16);
        Buffer2 object = new Buffer2(this.data);
        try {
            PrimitiveWriter primitiveWriter = new PrimitiveWriter(object);
            int n2 = 0;
            while (n2 < arrBounds.length) {
                RectBounds rectBounds = arrBounds[n2];
                primitiveWriter.writeLittleEndianInt(ShapeTable2.encodeIndex(rectBounds.minX));
                primitiveWriter.writeLittleEndianInt(ShapeTable2.encodeIndex(rectBounds.minY));
                primitiveWriter.writeLittleEndianInt(ShapeTable2.encodeIndex(rectBounds.maxX));
                primitiveWriter.writeLittleEndianInt(ShapeTable2.encodeIndex(rectBounds.maxY));
                ++n2;
            }
            return;
        }
        finally {
            object.close();
        }
    }

    /**
     * 8 bytes per point: two encoded ints. readPairs accepts this 8-byte layout and also a 4-byte
     * layout.
     */
    ShapeTable2(int n, Point2[] arrPoint2) {
        this(n, arrPoint2.length, 8);
        Buffer2 object = new Buffer2(this.data);
        try {
            PrimitiveWriter primitiveWriter = new PrimitiveWriter(object);
            int n2 = 0;
            while (n2 < arrPoint2.length) {
                primitiveWriter.writeLittleEndianInt(ShapeTable2.encodeIndex(arrPoint2[n2].getX()));
                primitiveWriter.writeLittleEndianInt(ShapeTable2.encodeIndex(arrPoint2[n2].getY()));
                ++n2;
            }
            return;
        }
        finally {
            object.close();
        }
    }

    /**
     * 2 bytes per segment type, encoded via ShapeDefaults and decoded by readShorts.
     */
    ShapeTable2(int n, PathSegmentType[] arrPathSegmentType) {
        this(n, arrPathSegmentType.length, 2);
        Buffer2 object = new Buffer2(this.data);
        try {
            PrimitiveWriter primitiveWriter = new PrimitiveWriter(object);
            int n2 = 0;
            while (n2 < arrPathSegmentType.length) {
                primitiveWriter.writeShort((short)ShapeDefaults.encode(arrPathSegmentType[n2]));
                ++n2;
            }
            return;
        }
        finally {
            object.close();
        }
    }

    /**
     * 36 bytes = nine ints: the bitmask, two anchors, then six property values. readDetails
     * expects exactly this order.
     */
    ShapeTable2(int n, FlagSet[] arrFlagSet) {
        this(n, arrFlagSet.length, 36);
        Buffer2 object = new Buffer2(this.data);
        try {
            PrimitiveWriter primitiveWriter = new PrimitiveWriter(object);
            int n2 = 0;
            while (n2 < arrFlagSet.length) {
                primitiveWriter.writeLittleEndianInt(arrFlagSet[n2].toBitmask());
                primitiveWriter.writeLittleEndianInt(arrFlagSet[n2].startAnchor.toInt());
                primitiveWriter.writeLittleEndianInt(arrFlagSet[n2].endAnchor.toInt());
                primitiveWriter.writeLittleEndianInt(arrFlagSet[n2].widthProps.getValue());
                primitiveWriter.writeLittleEndianInt(arrFlagSet[n2].heightProps.getValue());
                primitiveWriter.writeLittleEndianInt(arrFlagSet[n2].offsetProps.getValue());
                primitiveWriter.writeLittleEndianInt(arrFlagSet[n2].sizeProps.getValue());
                primitiveWriter.writeLittleEndianInt(arrFlagSet[n2].marginProps.getValue());
                primitiveWriter.writeLittleEndianInt(arrFlagSet[n2].spacingProps.getValue());
                ++n2;
            }
            return;
        }
        finally {
            object.close();
        }
    }

    /**
     * 8 bytes per item: 1 + 1 + 2 + 2 + 2. The casts keep only the low 8 or 16 bits, and
     * readRecords returns them as unsigned.
     */
    ShapeTable2(int n, FormulaSpec[] arrFormulaSpec) {
        this(n, arrFormulaSpec.length, 8);
        Buffer2 object = new Buffer2(this.data);
        try {
            PrimitiveWriter primitiveWriter = new PrimitiveWriter(object);
            int n2 = 0;
            while (n2 < arrFormulaSpec.length) {
                primitiveWriter.writeByte((byte)arrFormulaSpec[n2].operation);
                primitiveWriter.writeByte((byte)arrFormulaSpec[n2].flags);
                primitiveWriter.writeLittleEndianShort((short)arrFormulaSpec[n2].firstOperand);
                primitiveWriter.writeLittleEndianShort((short)arrFormulaSpec[n2].secondOperand);
                primitiveWriter.writeLittleEndianShort((short)arrFormulaSpec[n2].thirdOperand);
                ++n2;
            }
            return;
        }
        finally {
            object.close();
        }
    }

    /**
     * 8 bytes per item: packed color, then version.
     */
    ShapeTable2(int n, GradientStop[] arrShapeOptions2) {
        this(n, arrShapeOptions2.length, 8);
        Buffer2 object = new Buffer2(this.data);
        try {
            PrimitiveWriter primitiveWriter = new PrimitiveWriter(object);
            int n2 = 0;
            while (n2 < arrShapeOptions2.length) {
                app.core.Color2 color = arrShapeOptions2[n2].color;
                // Red in the low byte, blue in the third, alpha inverted in the top byte.
                primitiveWriter.writeLittleEndianInt(color.getRed() | color.getGreen() << 8 | color.getBlue() << 16
                        | ((~color.getAlpha()) & 0xFF) << 24);
                primitiveWriter.writeLittleEndianInt(arrShapeOptions2[n2].position);
                ++n2;
            }
            return;
        }
        finally {
            object.close();
        }
    }

    /**
     * True for 0 through 127 inclusive.
     */
    private static boolean isSevenBit(int n) {
        return n >= 0 && n <= 127;
    }

    /**
     * A set high bit with the remaining bits in 0..127 yields an indexed coordinate, e.g.
     * 0x80000005 gives (5, true). Any other int, including 0x80000100, is kept whole and not
     * indexed.
     */
    static Coordinate toCompactIndex(int n) {
        if ((Integer.MIN_VALUE & n) != 0) {
            int n2 = n & Integer.MAX_VALUE;
            if (ShapeTable2.isSevenBit(n2)) {
                return new Coordinate(n2, true);
            }
        }
        return new Coordinate(n, false);
    }

    /**
     * The indexed flag comes from the caller, not from the high bit. The value is kept exactly as
     * read.
     */
    private static Coordinate readIndex(DataReader dataReader, boolean bl) {
        int n = dataReader.readInt();
        return new Coordinate(n, bl);
    }

    /**
     * Inverse of toCompactIndex: (5, true) becomes 0x80000005. An indexed value outside 0..127 is
     * written raw and reads back as not indexed.
     */
    static int encodeIndex(Coordinate coordinate) {
        int n = coordinate.getValue();
        return coordinate.isIndexed() && ShapeTable2.isSevenBit(n) ? (n | Integer.MIN_VALUE) : n;
    }

    @Override
    final void apply(DataReader dataReader) {
        // A zero value means there is no body to read, and the fields are left unchanged.
        if (this.getValue() == 0) {
            return;
        }
        this.count = dataReader.readShort() & 65535;
        this.capacity = dataReader.readShort() & 65535;
        this.itemSize = dataReader.readShort() & 65535;
        // A stored item size of 65520 is read as 4, so the body length becomes count * 4.
        if (this.itemSize == 65520) {
            this.itemSize = 4;
        }
        // Body length uses count, not capacity.
        this.data = dataReader.readBytes(this.count * this.itemSize);
    }

    @Override
    final void write(PrimitiveWriter primitiveWriter) {
        // Values above 65535 keep only their low 16 bits.
        primitiveWriter.writeLittleEndianShort((short)this.count);
        primitiveWriter.writeLittleEndianShort((short)this.capacity);
        primitiveWriter.writeLittleEndianShort((short)this.itemSize);
        primitiveWriter.writeBytes(this.data);
    }

    final int[] readInts() {
        // An empty table yields null rather than an empty array. Most read methods below behave
        // the same way.
        if (this.count == 0) {
            return null;
        }
        Buffer2 object = new Buffer2(this.data);
        try {
            DataReader dataReader = new DataReader(object);
            int[] arrn = new int[this.count];
            int n = 0;
            while (n < arrn.length) {
                arrn[n] = dataReader.readInt();
                ++n;
            }
            return arrn;
        }
        finally {
            object.close();
        }
    }

    final PathSegmentType[] readShorts() {
        if (this.count == 0) {
            return null;
        }
        Buffer2 object = new Buffer2(this.data);
        try {
            DataReader dataReader = new DataReader(object);
            PathSegmentType[] arrPathSegmentType = new PathSegmentType[this.count];
            int n = 0;
            while (n < arrPathSegmentType.length) {
                int n2 = dataReader.readShort() & 65535;
                arrPathSegmentType[n] = ShapeDefaults.decode(n2);
                ++n;
            }
            return arrPathSegmentType;
        }
        finally {
            object.close();
        }
    }

    final FormulaSpec[] readRecords() {
        if (this.count == 0) {
            return null;
        }
        Buffer2 object = new Buffer2(this.data);
        try {
            DataReader dataReader = new DataReader(object);
            FormulaSpec[] arrFormulaSpec = new FormulaSpec[this.count];
            int n = 0;
            while (n < arrFormulaSpec.length) {
                FormulaSpec formulaSpec = new FormulaSpec();
                formulaSpec.operation = dataReader.readByte() & 255;
                formulaSpec.flags = dataReader.readByte() & 255;
                formulaSpec.firstOperand = dataReader.readUnsignedShort();
                formulaSpec.secondOperand = dataReader.readUnsignedShort();
                formulaSpec.thirdOperand = dataReader.readUnsignedShort();
                arrFormulaSpec[n] = formulaSpec;
                ++n;
            }
            return arrFormulaSpec;
        }
        finally {
            object.close();
        }
    }

    final RectBounds[] readQuads() {
        // Unlike the other readers, this tests itemSize, not count, and returns an empty array
        // instead of null.
        if (this.itemSize == 0) {
            return new RectBounds[0];
        }
        Buffer2 buffer2 = new Buffer2(this.data);
        try {
            RectBounds[] arrRectBounds = new RectBounds[this.count];
            int n = 0;
            while (n < arrRectBounds.length) {
                DataReader dataReader = new DataReader(buffer2);
                RectBounds rectBounds = new RectBounds();
                rectBounds.minX = ShapeTable2.toCompactIndex(dataReader.readInt());
                rectBounds.minY = ShapeTable2.toCompactIndex(dataReader.readInt());
                rectBounds.maxX = ShapeTable2.toCompactIndex(dataReader.readInt());
                rectBounds.maxY = ShapeTable2.toCompactIndex(dataReader.readInt());
                arrRectBounds[n] = rectBounds;
                ++n;
            }
            return arrRectBounds;
        }
        finally {
            buffer2.close();
        }
    }

    /**
     * Flag bits 0-5 and 13 map to features. Bits 7-12 decide whether each of the six properties is
     * read as indexed. Both anchors are always read as indexed.
     */
    final FlagSet[] readDetails() {
        if (this.count == 0) {
            return null;
        }
        Buffer2 object = new Buffer2(this.data);
        try {
            DataReader dataReader = new DataReader(object);
            FlagSet[] arrFlagSet = new FlagSet[this.count];
            int n = 0;
            while (n < arrFlagSet.length) {
                FlagSet flagSet = new FlagSet();
                int n2 = dataReader.readInt();
                flagSet.featureA = (n2 & 8192) != 0;
                flagSet.featureB = (n2 & 32) != 0;
                flagSet.featureC = (n2 & 16) != 0;
                flagSet.featureD = (n2 & 8) != 0;
                flagSet.featureE = (n2 & 4) != 0;
                flagSet.featureG = (n2 & 2) != 0;
                flagSet.featureF = (n2 & 1) != 0;
                flagSet.startAnchor = new PairValue(ShapeTable2.readIndex(dataReader, true).getValue());
                flagSet.endAnchor = new PairValue(ShapeTable2.readIndex(dataReader, true).getValue());
                flagSet.widthProps = ShapeTable2.readIndex(dataReader, (n2 & 2048) != 0);
                flagSet.heightProps = ShapeTable2.readIndex(dataReader, (n2 & 4096) != 0);
                flagSet.offsetProps = ShapeTable2.readIndex(dataReader, (n2 & 128) != 0);
                flagSet.sizeProps = ShapeTable2.readIndex(dataReader, (n2 & 256) != 0);
                flagSet.marginProps = ShapeTable2.readIndex(dataReader, (n2 & 512) != 0);
                flagSet.spacingProps = ShapeTable2.readIndex(dataReader, (n2 & 1024) != 0);
                arrFlagSet[n] = flagSet;
                ++n;
            }
            return arrFlagSet;
        }
        finally {
            object.close();
        }
    }

    /**
     * Item size 4 means two unsigned 16-bit values per point. Size 8 means two ints decoded
     * through toCompactIndex. Any other size throws.
     */
    final Point2[] readPairs() {
        if (this.count == 0) {
            return null;
        }
        Buffer2 object = new Buffer2(this.data);
        try {
            DataReader dataReader = new DataReader(object);
            Point2[] arrPoint2 = new Point2[this.count];
            switch (this.itemSize) {
                case 4: {
                    int n = 0;
                    while (n < arrPoint2.length) {
                        int n2 = dataReader.readShort() & 65535;
                        int n3 = dataReader.readShort() & 65535;
                        arrPoint2[n] = new Point2(n2, n3);
                        ++n;
                    }
                    break;
                }
                case 8: {
                    int n = 0;
                    while (n < arrPoint2.length) {
                        int n4 = dataReader.readInt();
                        int n5 = dataReader.readInt();
                        arrPoint2[n] = new Point2(ShapeTable2.toCompactIndex(n4), ShapeTable2.toCompactIndex(n5));
                        ++n;
                    }
                    break;
                }
                default: {
                    throw new IllegalStateException("Unknown format for shape path.");
                }
            }
            return arrPoint2;
        }
        finally {
            object.close();
        }
    }

    final ColorArrayItem[] readTriples() {
        if (this.count == 0) {
            return null;
        }
        Buffer2 object = new Buffer2(this.data);
        try {
            DataReader dataReader = new DataReader(object);
            ColorArrayItem[] arrColorArrayItem = new ColorArrayItem[this.count];
            int n = 0;
            while (n < arrColorArrayItem.length) {
                ColorArrayItem colorArrayItem = new ColorArrayItem();
                colorArrayItem.first = dataReader.readInt();
                colorArrayItem.second = dataReader.readInt();
                colorArrayItem.third = dataReader.readInt();
                arrColorArrayItem[n] = colorArrayItem;
                ++n;
            }
            return arrColorArrayItem;
        }
        finally {
            object.close();
        }
    }

    /**
     * Mirrors the GradientStop constructor: packed color, then position.
     */
    final GradientStop[] readPairsWithTag() {
        if (this.count == 0) {
            return null;
        }
        Buffer2 object = new Buffer2(this.data);
        try {
            DataReader dataReader = new DataReader(object);
            GradientStop[] arrShapeOptions2 = new GradientStop[this.count];
            int n = 0;
            while (n < arrShapeOptions2.length) {
                GradientStop shapeOptions2 = new GradientStop();
                int packed = dataReader.readInt();
                shapeOptions2.color = new app.core.Color2((~(packed >> 24)) & 0xFF, packed & 0xFF,
                        (packed >> 8) & 0xFF, (packed >> 16) & 0xFF);
                shapeOptions2.position = dataReader.readInt();
                arrShapeOptions2[n] = shapeOptions2;
                ++n;
            }
            return arrShapeOptions2;
        }
        finally {
            object.close();
        }
    }
}
