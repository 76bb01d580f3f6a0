package app.core;

abstract class AbstractHeaderLoader extends ValueNode implements BoundedSource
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
			Color2[] palette = orderPair(this.getSource().readByte(), this.getSource().readByte(), first, second);
			return ImageFormats.assembleBmpFromPixels(header, palette, this.getSource(), this.remainingLength() - 40 - header.hash());
		}
		else
		{
			// Seeks back to the start because the header has already been consumed.
			this.getSource().getReader().seek(this.startOffset);
			return ImageFormats.convertToBmpSimple(this.getSource(), this.remainingLength());
		}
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
