package app.core;

abstract class AbstractHeaderLoader extends ValueNode implements BoundsUtils
{
	private long startOffset;
	private IntRect minBound;
	private IntRect maxBound;
	private int bitDepth;
	private boolean compressed;
	private byte[] cachedData;

	private byte[] readPayload(Color2 first, Color2 second)
	{
		this.getSource().getReader().seek(this.startOffset);
		InfoHeader header = AbstractBlock.readInfoHeader(this.getSource());
		int remaining = this.remainingLength();
		// Payload length is the byte span from the start offset, minus 40 and header.hash(). For
		// example, a span of 1000 with hash 8 gives 952.
		int dataLength = remaining - 40 - header.hash();
		// A zero or negative length yields null.
		if (dataLength <= 0)
		{
			return null;
		}
		else if (this.isEncrypted() && header.getBitCount() == 1 && header.hash() == 8)
		{
			// The two bytes read here decide whether the palette is (first, second) or (second,
			// first).
			Color2[] palette = orderPair(this.readPaletteEntry(), this.readPaletteEntry(), first, second);
			return ImageFormats.assembleBmpFromPixels(header, palette, this.getSource(), this.remainingLength() - 40 - header.hash());
		}
		else
		{
			// Seeks back to the start because the header has already been consumed.
			this.getSource().getReader().seek(this.startOffset);
			return ImageFormats.convertToBmpSimple(this.getSource(), this.remainingLength());
		}
	}

	/** One RGBQUAD of the bitmap's colour table (blue, green, red, reserved), as an opaque colour. */
	private Color2 readPaletteEntry()
	{
		return Color2.fromArgb(0xFF000000 | (this.getSource().readInt() & 0xFFFFFF));
	}

	private static Color2[] orderPair(Color2 left, Color2 right, Color2 first, Color2 second)
	{
		return RecordParser.compareExtent(left, right) ? new Color2[] {first, second} : new Color2[] {second, first};
	}

	protected static boolean isValidSize(int size, int packed)
	{
		// Returns true when the two sides differ. For example, size 10 and packed 1280 give 8 and
		// 8, so the result is false.
		int lhs = (size + 6) / 2;
		int rhs = (packed >> 8) + 3;
		return lhs != rhs;
	}

	protected abstract boolean isEncrypted();

	private BlitContext context;

	/** The parsed blit record the bitmap is described by; set before the record is read. */
	final void setContext(BlitContext context)
	{
		this.context = context;
	}

	protected final BlitContext getContext()
	{
		return this.context;
	}

	/** Reads the blit from its context: {@link #setup()} fills in the bounds, depth and bitmap start. */
	@Override
	protected final void read()
	{
		this.setup();
	}

	/** Takes the blit's raster operation, bounds and bitmap position from the context. */
	protected abstract void setup();

	/** The reader of the record data the bitmap is read from. */
	protected final DataReader3 getSource()
	{
		return this.getReader();
	}

	/** Where the record data ends: the bitmap runs from the start offset to here. */
	protected final long getPosition()
	{
		return this.getReader().getSource().getLength();
	}

	/** Same as {@link #getBitDepth()}: the ternary raster operation of the blit. */
	public final int getRasterOperation()
	{
		return this.bitDepth;
	}

	/** Same as {@link #isCompressed()}: whether the record carries a bitmap. */
	public final boolean getMode()
	{
		return this.compressed;
	}

	@Override
	public final int getFrameCount()
	{
		return this.bitDepth;
	}

	/** The source rectangle. */
	@Override
	public final IntRect getBoundsA()
	{
		return this.minBound;
	}

	/** The destination rectangle. */
	@Override
	public final IntRect getBoundsB()
	{
		return this.maxBound;
	}

	@Override
	public final boolean hasPixels()
	{
		return this.compressed;
	}

	private int remainingLength()
	{
		return (int)(this.getPosition() - this.startOffset);
	}

	public final int getBitDepth()
	{
		return this.bitDepth;
	}

	public final IntRect getMinBound()
	{
		return this.minBound;
	}

	public final IntRect getMaxBound()
	{
		return this.maxBound;
	}

	public final boolean isCompressed()
	{
		return this.compressed;
	}

	protected final void setMaxBound(IntRect bound)
	{
		this.maxBound = bound;
	}

	protected final void setMinBound(IntRect bound)
	{
		this.minBound = bound;
	}

	public final byte[] getPayload(Color2 first, Color2 second)
	{
		// An uncompressed source returns null without reading. A non-null result is cached, so the
		// colours passed in later calls are ignored. A null result is read again on each call.
		if (!this.compressed)
		{
			return null;
		}
		else if (this.cachedData != null)
		{
			return this.cachedData;
		}
		else
		{
			this.cachedData = this.readPayload(first, second);
			return this.cachedData;
		}
	}

	protected final void setBitDepth(int bitDepth)
	{
		this.bitDepth = bitDepth;
	}

	protected final void setStartOffset(long startOffset)
	{
		this.startOffset = startOffset;
	}

	protected final void setCompressed(boolean compressed)
	{
		this.compressed = compressed;
	}
}
