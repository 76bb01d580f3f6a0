package app.layout2;

import java.util.Arrays;

/**
 * A block of raw bytes read from or written to a binary Word stream (a grpprl, an STTB entry and
 * the like). Two values are equal when they hold the same bytes.
 */
class BinaryValue
{
    private final byte[] data;

    /** An empty value. */
    BinaryValue()
    {
        this(new byte[0]);
    }

    BinaryValue(byte[] data)
    {
        this.data = data;
    }

    /** The bytes themselves, not a copy. */
    final byte[] getBytes()
    {
        return data;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (obj == null || obj.getClass() != this.getClass())
            return false;
        return Arrays.equals(((BinaryValue) obj).data, this.data);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(data);
    }
}
