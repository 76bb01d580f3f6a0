package app.core;

/**
 * Metafile data together with its type, header records, frame and resolution.
 */
public final class Metafile
{
    /**
     * Default metafile size used when none is given.
     */
    public static long defaultSize;
    /**
     * Holds the stream position reached after the header records. getHeaderSize returns it.
     */
    private int recordCount;
    private int type;
    private ByteSink2 stream;
    /**
     * Packed width and height, used for fallback frames and for the type 1 and type 2 viewports.
     */
    private long extent = 0;
    private PageInfo pageInfo;
    private RectHeader rectHeader;
    private TextRef textRef;
    private IntRect frame;

    static
    {
        // 1280 × 1024, packed into one long.
        defaultSize = IntPacker2.fromInts(1280, 1024);
    }

    /**
     * Creates a new instance of the Metafile class
     *
     * @param data The stream that contains metafile data.
     */

    public Metafile(final ByteSink2 data)
    {
        this(data, defaultSize);
    }

    /**
     * Creates a new instance of the <see cref="Metafile" /> class.
     *
     * @param buffer           The stream that contains metafile data.
     * @param defaultSize      Expected metafile size (Width and Height)
     */
    private Metafile(final ByteSink2 buffer, final long defaultSize)
    {
        // Type 0 means detection failed. Records must be read before the frame because readFrame
        // uses the header objects they create.
        this.stream = buffer;
        this.extent = defaultSize;
        type = ImageFormats.detectFormatSimple(buffer);
        if (type == 0)
        {
            // не удалось распознать формат
            throw new IllegalStateException("Unknown metafile type.");
        }

        // считать метафайл
        readRecords();
        frame = readFrame();
    }

    /**
     * Creates a new instance of the Metafile class
     *
     * @param buffer The binary data that contains metafile data.
     */
    public Metafile(final byte[] buffer)
    {
        // Wraps the bytes in a stream and uses defaultSize as the extent.
        this(new Buffer2(buffer));
    }

    /**
     * Sets this.frame to the full extent before the bounds are computed from this instance. The
     * constructor then replaces it with the result of readFrame.
     */
    private IntRect computeFrame()
    {
        frame = new IntRect(0L, extent);

        final Rectangle pts = GlyphBounds3.computeBounds(this, frame.getPackedSize());

        return IntRect.roundOf(pts);
    }

    /**
     * Type 1 uses computed bounds, falling back to the full extent when they are empty. Type 2
     * uses the header rectangle when it is valid. Types 3 to 5 use the crop box.
     */
    private IntRect readFrame()
    {
        IntRect frame;
        switch (type)
        {
            case 1:
                frame = computeFrame();
                if (frame.isEmpty())
                {
                    frame = new IntRect(0L, extent);
                }
                break;
            case 2:
                if (rectHeader.isValid())
                {
                    frame = rectHeader.toRect();
                } else
                {
                    frame = new IntRect(0L, extent);
                }
                break;
            case 3:
            case 4:
            case 5:
                frame = pageInfo.getCropBox();
                break;
            default:
                throw new IllegalStateException("Unknown metafile type.");
        }

        // An empty frame becomes 1 × 1 at the same origin, so getFrame never returns an empty
        // rectangle.
        if (frame.isEmpty())
        {
            frame = new IntRect(frame.getX(), frame.getY(), 1, 1);
        }
        return frame;
    }

    private void readRecords()
    {
        // Rewinds so the header is read from the start, wherever format detection left the stream.
        stream.seek(0L);
        final DataReader buffer = new DataReader(stream);

        // Types 3 to 5 read only the page header and leave textRef and rectHeader null. Types 1
        // and 2 read textRef, and only type 2 also reads rectHeader.
        if (isPlaceable())
        {
            pageInfo = new PageInfo();
            pageInfo.readHeader(buffer);

        } else
        {
            if (isEmfWithHeader())
            {
                rectHeader = new RectHeader();
                rectHeader.read(buffer);
            }
            textRef = new TextRef();
            textRef.read(buffer);
        }

        recordCount = (int)stream.position();
    }

    /**
     * The horizontal resolution; one resolution serves both axes.
     */
    public final float getDpiX()
    {
        return getDpi();
    }

    /**
     * The vertical resolution; one resolution serves both axes.
     */
    public final float getDpiY()
    {
        return getDpi();
    }

    /**
     * The horizontal and vertical resolution packed in one long, horizontal in the high 32 bits:
     * 96 and 96 give (96 << 32) | 96. Fonts are scaled by the ratio of the two.
     */
    final long getResolution()
    {
        return ((long) (int) getDpiX() << 32) | ((int) getDpiY() & 0xFFFFFFFFL);
    }

    private float getDpi()
    {
        // Only type 2 has a rectHeader, so only type 2 reads from it. Every other type gets 96.
        return isEmfWithHeader() ? rectHeader.getFlags() : 96.0f;
    }

    private boolean isPlaceable()
    {
        return (isTypeThree() || isMetaFormat());
    }

    private boolean isMetaFormat()
    {
        return (isTypeFive() || isTypeFour());
    }

    private boolean isTypeFour()
    {
        return (type == 4);
    }

    private boolean isTypeFive()
    {
        return (type == 5);
    }

    private boolean isTypeThree()
    {
        return (type == 3);
    }

    final float getDeviceWidth()
    {
        switch (type)
        {
            default:
                throw new IllegalStateException("Unknown metafile type.");
            case 1:
            case 2:
                return getDpi();

            case 3:
            case 4:
            case 5:
                return pageInfo.widthMm();
        }
    }

    final float getDeviceHeight()
    {
        switch (type)
        {
            default:
                throw new IllegalStateException("Unknown metafile type.");
            case 1:
            case 2:
                return getDpi();

            case 3:
            case 4:
            case 5:
                return pageInfo.heightMm();
        }
    }

    final int getType()
    {
        return type;
    }

    /**
     * Gets metafile header size in bytes
     */
    final int getHeaderSize()
    {
        return recordCount;
    }

    final int getRecordCount()
    {
        // Types 3 to 5 return 0 without touching textRef, which is null for them.
        return isPlaceable() ? 0 : textRef.getCount();
    }

    /**
     * An unknown type falls back to the frame here, unlike the viewport and device size methods,
     * which throw.
     */
    final Rectangle getBounds()
    {
        switch (type)
        {
            case 1:
            case 2:
                return Rectangle.fromIntRect(frame);
            case 3:
            case 4:
            case 5:
                return pageInfo.getViewBox();
            default:
                return Rectangle.fromIntRect(frame);
        }
    }

    final ByteSink2 getStream()
    {
        return stream;
    }

    final boolean isLegacy()
    {
        return (type == 1 || type == 2);
    }

    final MapViewport getViewport()
    {
        switch (type)
        {
            case 1:
                return new MapScaleMode(
                    IntPacker2.pack(extent),
                    0L,
                    IntPacker2.pack(frame.getPackedSize()),
                    1.0f, 1.0f);

            // The scale is the device value over 96; for example, 144 gives 1.5.
            case 2:
                return new MapScaleMode(
                    IntPacker2.pack(extent),
                    PointPacker.packPoint(frame.getPackedOrigin()),
                    IntPacker2.pack(frame.getPackedSize()),
                    getDeviceWidth() / 96.0f, getDeviceHeight() / 96.0f);
            case 3:
            case 4:
            case 5:
                return pageInfo.getSizes();
            default:
                throw new IllegalStateException("Unknown metafile type.");
        }
    }

    public final byte[] toBytes()
    {
        // Returns null for types 3 to 5.
        return isPlaceable() ? null : StreamUtil.toByteArray(stream);
    }

    public final IntRect getFrame()
    {
        return frame;
    }

    final boolean isEmfWithHeader()
    {
        return (type == 2);
    }
}
