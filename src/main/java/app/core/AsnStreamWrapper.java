/*
 * Adapts a ByteRangeStream to StreamSource. openStream reads the stream's bytes into an
 * EncodedSetValue, and create calls openStream and rethrows any IOException as an unchecked
 * DerObjectException. openStream2 returns the stream object itself.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public final class AsnStreamWrapper
    implements StreamSource
{
    private ByteRangeStream source;
    
    AsnStreamWrapper(ByteRangeStream source)
    {
        this.source = source;
    }

    public final Asn1Primitive create()
    {
        try
        {
            return openStream();
        }
        catch (IOException e)
        {
            // The IOException is attached as the cause, so it can still be reached from the
            // unchecked exception.
            throw new DerObjectException("IOException converting stream to byte array: " + e.getMessage(), e);
        }
    }

    public final Asn1Primitive openStream()
        throws IOException
    {
        return new EncodedSetValue(source.getBytes());
    }

    public final InputStream openStream2()
    {
        return source;
    }
}
