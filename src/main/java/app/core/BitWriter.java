/*
 * Packs bits, highest first, into the byte buffer inherited from BitWriter2 and hands each
 * finished byte to a PrimitiveWriter over the sink. WriteBits and WriteInt break wider values into
 * calls to WriteBit, which sets one bit and emits the byte once eight bits are set. flushPartial
 * emits a partly filled byte, and finish flushes the PrimitiveWriter.
 */
package app.core;

final class BitWriter extends BitWriter2 implements Finishable
{
    private PrimitiveWriter _output;

    BitWriter(ByteSink2 sink, boolean shouldAlignToByteAtStart)
    {
        super(shouldAlignToByteAtStart);
        _output = new PrimitiveWriter(sink);
    }

    private void SetBit(boolean set)
    {
        buffer = (byte)BitUtil.setBitAt(buffer & 0xff, getMask() & 0xff, set);
    }

    private void FlushByte()
    {
        _output.writeByte(this.buffer);
        _output.finish();
    }

    /**
     * Writes the low numberOfBitsFromRight bits of value, highest first. For value 0b101 and 3
     * bits, mask goes 4, 2, 1 and the bits 1, 0, 1 are written.
     */
    private void WriteBits(byte value, int numberOfBitsFromRight)
    {
        if (numberOfBitsFromRight == 0)
        {
            return;
        }

        if (numberOfBitsFromRight < 0 || numberOfBitsFromRight > 8)
        {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: numberOfBitsFromRight");
        }

        int mask = 1 << (numberOfBitsFromRight - 1);
        for (int j = 0; j < numberOfBitsFromRight; j++)
        {
            WriteBit(((0xff & value) & mask) != 0);
            mask >>= 1;
        }
    }

    final void flushPartial()
    {
        if (bitOffset > 0)
        {
            FlushByte();
        }
    }

    public final void WriteBit(boolean value)
    {
        SetBit(value);
        bitOffset++;

        if (bitOffset < 8)
        {
            return;
        }

        FlushByte();
        reset();
    }

    /**
     * Bytes are walked from index i down to 0, and the top byte gives only its remaining bits. For
     * 12 bits i is 1, so 4 bits of bytes[1] go out first, then 8 bits of bytes[0].
     */
    public final void WriteInt(int value, int numberOfBitsFromRight)
    {
        if (numberOfBitsFromRight == 0)
        {
            return;
        }

        if (numberOfBitsFromRight < 0 || numberOfBitsFromRight > 31)
        {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: numberOfBitsFromRight");
        }
        byte[] bytes = BitConverter.toBytes(value);
        int i = (numberOfBitsFromRight - 1) / 8;

        WriteBits(bytes[i], numberOfBitsFromRight - i * 8);
        for (int j = i - 1; j >= 0; j--)
                WriteBits(bytes[j], 8);
    }

    @Override
    public final void finish()
    {
        // A partly filled byte is not written here; flushPartial does that.
        _output.flush();
    }
}
