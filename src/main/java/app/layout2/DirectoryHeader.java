/*
 * Reads a fixed-layout directory header and keeps its index count and data size.
 */
package app.layout2;

import app.core.DataReader;

final class DirectoryHeader
{
    private int indexCount;
    private int dataSize;

    private DirectoryHeader(int indexCount, int dataSize)
    {
        this.indexCount = indexCount;
        this.dataSize = dataSize;
    }

    /**
     * Checks the four-byte signature, skips 12 bytes, reads the index count, skips 12 more bytes,
     * reads the data size and skips a 48-byte tail, so the stream ends up after the header. A
     * wrong signature throws IllegalStateException before anything else is read.
     */
    static DirectoryHeader readHeader(DataReader reader)
    {
        String headerSignature = new String(reader.readBytes(4));
        if (!"ITSP".equals(headerSignature))
        {
            throw new IllegalStateException(
                "Expected directory header start signature 'ITSP' here but got something else.");
        }
        reader.getStream().seek(reader.getStream().getPosition() + 12L);
        int countData = reader.readInt();
        reader.getStream().seek(reader.getStream().getPosition() + 12L);
        int dataSize = reader.readInt32();
        reader.getStream().seek(reader.getStream().getPosition() + 48L);
        return new DirectoryHeader(countData, dataSize);
    }

    final int getDataSize()
    {
        return dataSize;
    }

    final int getIndexCount()
    {
        return indexCount;
    }
}
