/*
 * BIT STRING under tag 3 whose content is the pad-count byte followed by the data bytes unchanged,
 * with no padding step as in BitStringValue. getEncodedLength uses the same count of tag byte,
 * length octets and content.
 */
package app.core;

import java.io.IOException;

/**
 * Bit string whose data is written as is, after the pad-bit count.
 */
public final class PrefixedBitString extends BitStringBase
{
    public PrefixedBitString(byte[] data, int padBits)
    {
        super(data, padBits);
    }

    @Override
    final boolean isConstructed()
    {
        return false;
    }

    @Override
    final void encode(DerOutputStream out) throws IOException
    {
        byte[] bytes = new byte[data.length + 1];

        bytes[0] = (byte) getPadBits();
        System.arraycopy(data, 0, bytes, 1, bytes.length - 1);

        out.writeEncoded(3, bytes);
    }

    @Override
    final int getEncodedLength()
    {
        return 1 + ByteSizes.integerByteCount(data.length + 1) + data.length + 1;
    }
}
