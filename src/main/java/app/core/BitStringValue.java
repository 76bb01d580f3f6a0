/*
 * DER BIT STRING value whose content is a pad-bit count byte followed by the bit data, written
 * under tag 3. getInstance accepts an existing value, a PrefixedBitString or encoded bytes.
 * fromTagged unwraps a tagged object's base object. encode applies padding to the data before
 * writing, and getEncodedLength counts one tag byte, the length octets and the content.
 */
package app.core;

import java.io.IOException;

public class BitStringValue extends BitStringBase
{
    public BitStringValue(byte[] data)
    {
        this(data, 0);
    }

    public BitStringValue(byte[] data, int padBits)
    {
        super(data, padBits);
    }

    /**
     * Gets the bit string held by a tagged object.
     * 
     * @return the bit string.
     */
    public static BitStringValue fromTagged(TaggedObject taggedObject)
    {
        Asn1Primitive obj = taggedObject.getBaseObject();

        // A base that already is a bit string is returned as is; otherwise the base is read as a
        // SetValue whose raw bytes are the content.
        if (obj instanceof BitStringValue)
        {
            return BitStringValue.getInstance(obj);
        }

        return fromBytes(((SetValue) obj).getBytes());
    }

    private static BitStringValue fromBytes(byte[] bytes)
    {
        // Content needs at least the pad-count byte; a single byte gives empty data with that pad
        // count.
        if (bytes.length <= 0)
        {
            throw new IllegalArgumentException("truncated BIT STRING detected");
        }

        // The first content byte is the unused-bit count, and the remaining bytes are the bits.
        int padBits = bytes[0];
        byte[] data = new byte[bytes.length - 1];

        if (data.length != 0)
        {
            System.arraycopy(bytes, 1, data, 0, bytes.length - 1);
        }

        return new BitStringValue(data, padBits);
    }

    public static BitStringValue getInstance(Object obj)
    {
        // null is returned as null.
        if (obj == null || obj instanceof BitStringValue)
        {
            return (BitStringValue) obj;
        }

        if (obj instanceof PrefixedBitString)
        {
            BitStringBase s = (PrefixedBitString) obj;

            // The data array and pad count are handed to the new value.
            return new BitStringValue(s.data, s.padBits);
        }

        if (obj instanceof byte[])
        {
            try
            {
                // A ClassCastException from an encoding that is not a bit string is also caught
                // below and rethrown as IllegalArgumentException.
                return (BitStringValue) Asn1Primitive.fromByteArray((byte[]) obj);
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException("encoding error in getInstance: " + e.toString());
            }
        }

        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    @Override
    final boolean isConstructed()
    {
        return false;
    }

    @Override
    final void encode(DerOutputStream out) throws IOException
    {
        // Padding is applied before the count byte is prepended; PrefixedBitString writes its data
        // unchanged.
        byte[] string = BitStringBase.applyPadding(data, padBits);
        byte[] bytes = new byte[string.length + 1];

        bytes[0] = (byte) getPadBits();
        System.arraycopy(string, 0, bytes, 1, bytes.length - 1);

        out.writeEncoded(3, bytes);
    }

    @Override
    final int getEncodedLength()
    {
        // For 3 data bytes the content is 4 bytes, giving 1 + integerByteCount(4) + 4.
        return 1 + ByteSizes.integerByteCount(data.length + 1) + data.length + 1;
    }
}
