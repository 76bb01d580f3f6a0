package app.core;

/**
 * Reads the EMF+ graphics objects (MS-EMFPLUS 2.2.1) an EmfPlusObject record carries, from the
 * record's (re-assembled) data: brushes, pens, paths, regions, images, fonts and string formats.
 * What cannot be drawn exactly is read as the nearest thing that can and reported once.
 */
final class EmfPlusObjectReader implements TableHeader {
    private final DataReader3 reader;
    private final RecordSource source;

    EmfPlusObjectReader(Buffer2 data, RecordSource source) {
        this.reader = new DataReader3(data);
        this.source = source;
    }

    @Override
    public final DataReader3 getSource() {
        return reader;
    }

    @Override
    public final void reportError(String message) {
        source.getContext().warn(message);
    }

    // ---- brush (2.2.1.1)

    /**
     * A brush as a paint. A solid brush is its colour, a linear gradient a two-colour gradient
     * (BoxElement), a path gradient a TilingPattern (centre colour, surround colours, boundary), a
     * hatch brush of styles 0-5 the GDI hatch paint (KeyedValue), a texture brush with a bitmap the
     * image paint (PathShape); other hatch styles are drawn with their hatch colour and a texture
     * with a metafile in gray, each with a warning.
     */
    final Template readPattern() {
        reader.readInt(); // version
        int type = reader.readInt();
        switch (type) {
            case 0: // solid
                return new ColorOperator(reader.readColorArgb());
            case 1: { // hatch: style, fore colour, back colour
                int style = reader.readInt();
                Color2 fore = reader.readColorArgb();
                Color2 back = reader.readColorArgb();
                // styles 0-5 (horizontal, vertical, forward/backward diagonal, cross, diagonal
                // cross) are the GDI hatch styles the EMF hatch paint draws
                if (style >= 0 && style <= 5) {
                    return new KeyedValue(style, fore, back);
                }
                reportError("EmfPlusHatchBrush style " + style + " is drawn with its hatch colour.");
                return new ColorOperator(fore);
            }
            case 3: { // path gradient: flags, wrap mode, centre colour, centre point, surround colours, boundary
                int flags = reader.readInt();
                int wrapMode = reader.readInt();
                Color2 center = reader.readColorArgb();
                long centerPoint = reader.readFloatPair();
                int count = reader.readInt();
                Color2[] surround = new Color2[count];
                for (int i = 0; i < count; i++) {
                    surround[i] = reader.readColorArgb();
                }
                PathSegments boundary;
                if ((flags & 0x01) != 0) { // BrushDataPath: the boundary is a path object
                    reader.readInt(); // its size
                    boundary = readPath();
                } else {
                    int points = reader.readInt();
                    long[] outline = new long[points];
                    for (int i = 0; i < points; i++) {
                        outline[i] = reader.readFloatPair();
                    }
                    boundary = PathGeometryFactory.polyline(outline, true);
                }
                TilingPattern gradient = new TilingPattern(boundary, centerPoint);
                gradient.setFallback(new ColorOperator(center));
                gradient.setColors(surround);
                gradient.setTileMode(wrapMode);
                if ((flags & 0x02) != 0) {
                    gradient.setMatrix(reader.readMatrix());
                }
                return gradient;
            }
            case 4: { // linear gradient: flags, wrap mode, rectangle, start colour, end colour, 2 reserved
                int flags = reader.readInt();
                reader.readInt();
                Rectangle rect = reader.readRectFloat();
                Color2 start = reader.readColorArgb();
                Color2 end = reader.readColorArgb();
                reader.readInt();
                reader.readInt();
                // start to end across the rectangle from left to right, turned by the optional
                // transform (BrushDataTransform)
                BoxElement gradient = new BoxElement(rect, start, end);
                if ((flags & 0x02) != 0) {
                    gradient.setMatrix(reader.readMatrix());
                }
                if ((flags & 0x1C) != 0) {
                    reportError("EmfPlusLinearGradientBrush blend and preset colours are not drawn.");
                }
                return gradient;
            }
            case 2: { // texture: flags, wrap mode, optional transform, then the image object
                int flags = reader.readInt();
                reader.readInt();
                FloatMatrix transform = (flags & 0x02) != 0 ? reader.readMatrix() : null;
                byte[] image = readBitmapBytes();
                if (image == null) {
                    reportError("EmfPlusTextureBrush with a metafile image is drawn in gray.");
                    return new ColorOperator(new Color2(255, 128, 128, 128));
                }
                // the image paint tiled at its pixel size, as a bitmap fill is
                PathShape texture = new PathShape(image, (byte) 0);
                if (transform != null) {
                    texture.setMatrix(transform);
                }
                return texture;
            }
            default:
                reportError("EmfPlusBrush type " + type + " is drawn in gray.");
                return new ColorOperator(new Color2(255, 128, 128, 128));
        }
    }

    // ---- pen (2.2.1.7)

    /**
     * A pen as a stroke style: width, caps, join, miter limit and dashes; a pen with a transform,
     * compound lines or custom caps is marked optional (it is drawn without them, with a warning).
     */
    final FlaggedValue readFlagged() {
        reader.readInt(); // version
        reader.readInt(); // type, always 0
        int flags = reader.readInt();
        int unit = reader.readInt();
        // the width in world units (a width given in points, pixels, ... converted)
        float width = reader.readFloat();
        if (unit != 0 && width > 0f) {
            width = source.getContext().getUnitConverter().convert(new Rectangle(0f, 0f, width, width), unit).getWidth();
        }
        boolean unsupported = false;
        int startCap = 0;
        int join = 0;
        float miterLimit = 10f;
        int lineStyle = 0;
        float[] dashes = null;
        if ((flags & 0x01) != 0) {
            reader.readMatrix();
            unsupported = true;
        }
        if ((flags & 0x02) != 0) {
            startCap = reader.readInt();
        }
        if ((flags & 0x04) != 0) {
            reader.readInt(); // end cap: the start cap stands for both
        }
        if ((flags & 0x08) != 0) {
            join = reader.readInt();
        }
        if ((flags & 0x10) != 0) {
            miterLimit = reader.readFloat();
        }
        if ((flags & 0x20) != 0) {
            lineStyle = reader.readInt();
        }
        if ((flags & 0x40) != 0) {
            reader.readInt(); // dashed line cap
        }
        if ((flags & 0x80) != 0) {
            reader.readFloat(); // dash offset
        }
        if ((flags & 0x100) != 0) {
            int count = reader.readInt();
            dashes = new float[count];
            for (int i = 0; i < count; i++) {
                // dash lengths are in multiples of the pen width
                dashes[i] = reader.readFloat() * Math.max(width, 1f);
            }
        }
        if ((flags & 0x200) != 0) {
            reader.readInt(); // alignment
        }
        if ((flags & 0x400) != 0) {
            int count = reader.readInt();
            for (int i = 0; i < count; i++) {
                reader.readFloat();
            }
            unsupported = true;
        }
        if ((flags & 0x800) != 0) {
            reader.skip(reader.readInt());
            unsupported = true;
        }
        if ((flags & 0x1000) != 0) {
            reader.skip(reader.readInt());
            unsupported = true;
        }
        Template brush = readPattern();
        StrokeStyle stroke = new StrokeStyle(brush, width);
        // LineCap: 0 flat, 1 square, 2 round; LineJoin: 0 miter, 1 bevel, 2 round
        stroke.setCap(startCap == 2 ? 1 : startCap == 1 ? 2 : 0);
        stroke.setJoin(join == 2 ? 1 : join == 1 ? 2 : 0);
        stroke.setMiterLimit(miterLimit);
        if (dashes != null && dashes.length > 0) {
            stroke.setDashes(dashes);
            stroke.setActiveDashes(dashes);
        } else if (lineStyle >= 1 && lineStyle <= 4) {
            stroke.setDashStyle(lineStyle);
        }
        return new FlaggedValue(stroke, unsupported);
    }

    // ---- path (2.2.1.6)

    final PathSegments readPath() {
        return new TableDecoder(reader, this).readImage();
    }

    // ---- region (2.2.1.8)

    final IdList readIdList() {
        reader.readInt(); // version
        reader.readInt(); // node count
        return readRegionNode();
    }

    private IdList readRegionNode() {
        int type = reader.readInt();
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                IdList left = readRegionNode();
                IdList right = readRegionNode();
                return new CombinedShape(type, left, right);
            }
            case 0x10000000:
                return new BoundsShape(reader.readRectFloat());
            case 0x10000001: {
                reader.readInt(); // path size
                return new ForwardingBuilder(readPath());
            }
            case 0x10000002:
                return EmptyResult.getInstance();
            case 0x10000003:
                return EmptyFilter.getInstance();
            default:
                throw new IllegalArgumentException("Unknown region node type " + type + ".");
        }
    }

    // ---- image (2.2.1.4)

    /**
     * An image: a compressed bitmap (PNG, JPEG, GIF, ...) as is, 24- and 32-bit pixel data as a
     * bitmap file, a metafile as an embedded metafile; null (with a warning) for other pixel
     * formats.
     */
    final LazyValue2 readLazy() {
        reader.readInt(); // version
        int type = reader.readInt();
        if (type == 1) {
            int width = reader.readInt();
            int height = reader.readInt();
            int stride = reader.readInt();
            int pixelFormat = reader.readInt();
            int bitmapType = reader.readInt();
            byte[] data = remaining();
            if (bitmapType == 1) {
                return new ByteTimeline(data);
            }
            int bits = (pixelFormat >> 8) & 0xFF;
            if (bits != 24 && bits != 32) {
                reportError("EmfPlusBitmap pixel format 0x" + Integer.toHexString(pixelFormat) + " is not supported.");
                return null;
            }
            return new ByteTimeline(toBitmapFile(width, height, stride, bits, data));
        }
        if (type == 2) {
            reader.readInt(); // metafile type
            int size = reader.readInt();
            return new EmbeddedMetafile(reader.readBytes(size), source.getContext());
        }
        reportError("Unknown EmfPlusImage type " + type + ".");
        return null;
    }

    /**
     * The encoded bytes of a bitmap image object (compressed as is, 24/32-bit pixels as a BMP);
     * null for a metafile or an unsupported pixel format.
     */
    private byte[] readBitmapBytes() {
        reader.readInt(); // version
        if (reader.readInt() != 1) {
            return null;
        }
        int width = reader.readInt();
        int height = reader.readInt();
        int stride = reader.readInt();
        int pixelFormat = reader.readInt();
        int bitmapType = reader.readInt();
        byte[] data = remaining();
        if (bitmapType == 1) {
            return data;
        }
        int bits = (pixelFormat >> 8) & 0xFF;
        return bits == 24 || bits == 32 ? toBitmapFile(width, height, stride, bits, data) : null;
    }

    private byte[] remaining() {
        ByteSink2 stream = reader.stream();
        return reader.readBytes((int) (stream.length() - stream.position()));
    }

    /** A top-down BMP file of the pixel rows (BGR or BGRA as EMF+ stores them). */
    private static byte[] toBitmapFile(int width, int height, int stride, int bits, byte[] pixels) {
        int rowBytes = ((width * bits + 31) / 32) * 4;
        int imageSize = rowBytes * height;
        byte[] file = new byte[54 + imageSize];
        file[0] = 'B';
        file[1] = 'M';
        putInt(file, 2, file.length);
        putInt(file, 10, 54);
        putInt(file, 14, 40);
        putInt(file, 18, width);
        putInt(file, 22, -height);
        file[26] = 1;
        file[28] = (byte) bits;
        putInt(file, 34, imageSize);
        for (int y = 0; y < height; y++) {
            int from = y * stride;
            int count = Math.min(rowBytes, Math.max(0, Math.min(pixels.length - from, width * bits / 8)));
            if (count > 0) {
                System.arraycopy(pixels, from, file, 54 + y * rowBytes, count);
            }
        }
        return file;
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    // ---- font (2.2.1.3)

    final SchemeHeader readValue() {
        reader.readInt(); // version
        float emSize = reader.readFloat();
        int unit = reader.readInt();
        int style = reader.readInt();
        reader.readInt(); // reserved
        int length = reader.readInt();
        String family = reader.readUtf16String(length);
        return new SchemeHeader(emSize, unit, style, family);
    }

    // ---- string format (2.2.1.9)

    final StyleHeader readStyle() {
        return StyleHeader.read(reader);
    }
}
