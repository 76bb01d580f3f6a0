/*
 * Serializes a record by running the subclass's writeTo into a fresh buffer and returning its
 * bytes, then closing the buffer.
 */
package app.core;

abstract class RecordSerializer
{
    RecordSerializer()
    {
    }

    abstract void writeTo(ByteWriter writer);

    private Buffer2 createBuffer()
    {
        Buffer2 buffer = new Buffer2();
        writeTo(new ByteWriter(buffer));
        return buffer;
    }

    final byte[] toBytes()
    {
		Buffer2 buffer = createBuffer();
        try
        {
            return buffer.toByteArray();
        }
        finally
        {
            buffer.close();
        }
    }
}
