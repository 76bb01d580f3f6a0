/*
 * Pairs a PublicKey with its own copy of a byte range. The four-argument constructor copies len
 * bytes starting at start, and the two-argument constructor copies the whole array.
 */
package app.core;

public final class ByteSlice implements PublicKey
{
    private byte[] bytes;

    private PublicKey delegate;

    public ByteSlice(PublicKey pubkey, byte[] allBytes)
    {
        this(pubkey, allBytes, 0, allBytes.length);
    }

    public ByteSlice(PublicKey pubkey, byte[] allBytes, int start, int len)
    {
        this.bytes = new byte[len];
        this.delegate = pubkey;

        System.arraycopy(allBytes, start, this.bytes, 0, len);
    }

    public final byte[] getBytes()
    {
        return this.bytes;
    }

    public final PublicKey getDelegate()
    {
        return this.delegate;
    }
}
