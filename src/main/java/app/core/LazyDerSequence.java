/*
 * A sequence that keeps its raw encoded content and decodes it into the inherited elements list
 * only when needed. Conversion, indexed access and size call expandEntries first. expandEntries
 * parses every element and then drops the bytes, so a null encodedBytes marks the decoded state.
 * While the bytes are still held, encodedLength and writeValue use them directly, and getObjects
 * enumerates them without expanding.
 */
package app.core;

import java.io.IOException;
import java.util.Enumeration;

final class LazyDerSequence extends EncodedReader
{
    private byte[] encodedBytes;

    LazyDerSequence(byte[] encodedBytes)
    {
        this.encodedBytes = encodedBytes;
    }

    private void expandEntries()
    {
        Enumeration<ResultFactory> en = new DerElementEnumeration(encodedBytes);

        while (en.hasMoreElements())
        {
            elements.addElement(en.nextElement());
        }

        // Clearing the bytes sends every later call down the decoded path. It also keeps a second
        // expansion from appending the same elements again.
        encodedBytes = null;
    }

    synchronized final Asn1Primitive toDerObject()
    {
        if (encodedBytes != null)
        {
            expandEntries();
        }

        return super.toDerObject();
    }

    synchronized final Asn1Primitive toDLObject()
    {
        if (encodedBytes != null)
        {
            expandEntries();
        }

        return super.toDLObject();
    }

    final int encodedLength()
    {
        if (encodedBytes != null)
        {
            // The length is one tag byte, plus the count ByteSizes.integerByteCount gives for the
            // content length, plus the content bytes themselves.
            return 1 + ByteSizes.integerByteCount(encodedBytes.length) + encodedBytes.length;
        }
        else
        {
            return super.toDerObject().encodedLength();
        }
    }

    final void writeValue(DerOutputStream out)
        throws IOException
    {
        if (encodedBytes != null)
        {
            // constructed SEQUENCE tag
            out.writeEncoded(48, encodedBytes);
        }
        else
        {
            super.toDerObject().writeValue(out);
        }
    }

    synchronized public final Enumeration getObjects()
    {
        if (encodedBytes == null)
        {
            return super.getObjects();
        }

        // Each call builds a new enumeration over the same bytes, so the elements are decoded
        // again every time and are not stored.
        return new DerElementEnumeration(encodedBytes);
    }

    synchronized public final ResultFactory getObjectAt(int index)
    {
        if (encodedBytes != null)
        {
            expandEntries();
        }

        return super.getObjectAt(index);
    }

    synchronized public final int size()
    {
        if (encodedBytes != null)
        {
            expandEntries();
        }

        return super.size();
    }
}
