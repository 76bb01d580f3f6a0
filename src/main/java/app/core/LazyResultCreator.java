/*
 * Produces a BerSequence from the stored index and the vector that the shared parser reads next.
 * openStream throws IOException; create calls it and rethrows any failure as an unchecked
 * DerObjectException with the same message and cause.
 */
package app.core;

import java.io.IOException;

public final class LazyResultCreator implements StreamSource2, ResultFactory
{
    private final int  sourceIndex;
    private final Asn1StreamParser source;

    LazyResultCreator(final int sourceIndex, final Asn1StreamParser source)
    {
        this.sourceIndex = sourceIndex;
        this.source = source;
    }

    @Override
    public final Asn1Primitive create()
    {
        try
        {
            return openStream();
        }
        catch (IOException e)
        {
            throw new DerObjectException(e.getMessage(), e);
        }
    }

    @Override
    public final Asn1Primitive openStream()
        throws IOException
    {
        return new BerSequence(sourceIndex, source.readVector());
    }
}
