/*
 * Wraps another ByteStream and cuts its output to the first bits / 8 bytes; every other call
 * passes straight through.
 */
package app.core;

public final class TruncatedDigest implements ByteStream
{
    private final ByteStream delegate;
    private final int bits;

    public TruncatedDigest(ByteStream delegate, int bits)
    {
        this.delegate = delegate;
        this.bits = bits;
    }

    @Override
    public final String getName()
    {
        return delegate.getName();
    }

    @Override
    public final void attach(ConfigMarker marker)
    {
    	delegate.attach(marker);
    }

    @Override
    public final int read(byte[] bytes, int offset)
    {
        // The buffer is sized by delegate.readByte(), the query this class answers with its cut
        // length; bits 160 returns 20 bytes, and any remainder under 8 bits is dropped.
        byte[] full = new byte[ delegate.readByte() ];
        delegate.read(full, 0);
        System.arraycopy(full, 0, bytes, offset, bits / 8);
        return bits / 8;
    }

    @Override
    public final void write(byte[] bytes, int offset, int length)
    {
    	delegate.write(bytes, offset, length);
    }

    @Override
    public final void writeByte(byte value)
    {
    	delegate.writeByte(value);
    }

    @Override
    public final int readByte()
    {
        return bits / 8;
    }
}
