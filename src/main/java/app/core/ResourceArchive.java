/*
 * Collects byte tables by tag and serializes them into one container: a 44-byte header, then a
 * 20-byte directory entry per table, then each table's data, compressed when that saves space and
 * padded to four bytes. setParameters reserves the header and directory space by seeking past it,
 * and writes data and directory entries as it goes. The header is written last so that it can
 * record the final stream size. The checksum field of the head table is rewritten during
 * serialization.
 */
package app.core;

import java.util.Iterator;
import java.util.Map;

final class ResourceArchive implements KeySetter {

    private int windowSize = 0x10000;
    private StringKeyedMap<byte[]> entries = new StringKeyedMap<byte[]>(true);

    public ResourceArchive() {
    }

    public ResourceArchive(int windowSize) {
        this();
        this.windowSize = windowSize;
    }

    private static void writePadding(ByteWriter writer) {
        StreamUtil.pad(writer.getStream(), 4);
    }

    private void writeHeader(ByteWriter writer) {
        // 'wOFF' signature
        writer.writeIntLe(2001684038);
        writer.writeIntLe(windowSize);
        // Called after all tables are written, so the size includes every table and its padding.
        writer.writeIntLe((int) writer.getStream().size());
        writer.writeShortLe(entries.getCount());
        writer.writeShortLe(0);
        // Counts uncompressed, padded table lengths, not the bytes actually written.
        writer.writeIntLe(computeHeaderSize());
        writer.writeShortLe(1);
        writer.writeShortLe(0);
        writer.writeIntLe(0);
        writer.writeIntLe(0);
        writer.writeIntLe(0);
        writer.writeIntLe(0);
        writer.writeIntLe(0);
    }

    private static void writeEntryHeader(ByteWriter writer, String tag,
            int offset, int compressedSize, int decompressedSize, int checksum) {
        // Each character is written as one byte, so only a four-character tag fills the 20-byte
        // directory slot.
        for (int i = 0; i < tag.length(); i++) {
            writer.writeByte((byte) tag.charAt(i));
        }
        writer.writeIntLe(offset);
        writer.writeIntLe(compressedSize);
        writer.writeIntLe(decompressedSize);
        writer.writeIntLe(checksum);
    }

    private int computeHeadChecksum(byte[] head) {
        KeyedBlobWriter writer = new KeyedBlobWriter(windowSize);
        for (Iterator<Map.Entry<String, byte[]>> iterator = entries.iterator(); iterator.hasNext();) {
            Map.Entry<String, byte[]> entry = iterator.next();
            String tag = entry.getKey();
            byte[] value = entry.getValue();
            if ("head".equals(tag)) {
                value = head;
            }
            writer.setEntry(tag, value);
        }
        byte[] entries = writer.getBytes();
        // The checksum covers all tables laid out by KeyedBlobWriter, with the zeroed head in
        // place of the stored one; it is subtracted from a fixed constant and masked to 32 bits.
        return (int) (2981146554L - TableRecord.calcChecksum(entries, entries.length) & 0xFFFFFFFFL);
    }

    private static int alignedChecksum(byte[] data) {
        // Rounds up to a multiple of four with zero fill; e.g. 5 bytes become 8.
        int size = (int) (data.length + 3 & -4L);
        byte[] aligned = new byte[size];
        System.arraycopy(data, 0, aligned, 0, data.length);
        return TableRecord.calcChecksum(aligned, size);
    }

    private int computeHeaderSize() {
        // E.g. tables of 5 and 8 bytes give 2 * 16 + 12 = 44, plus 8 and 8, for a total of 60.
        int total = entries.getCount() * 16 + 12;
        for (Iterator<Map.Entry<String, byte[]>> iterator = entries.iterator(); iterator.hasNext();) {
            Map.Entry<String, byte[]> entry = iterator.next();
            total += (int) (entry.getValue().length + 3 & -4L);
        }
        return total;
    }

    @Override
    public final void setUsage(int windowSize) {
        this.windowSize = windowSize;
    }

    @Override
    public final void setEntry(String key, byte[] value) {
        this.entries.put(key, value);
    }

    @Override
    public final byte[] getBytes() {
        Buffer2 buffer = new Buffer2();
        try {
            setParameters(buffer);
            return buffer.toByteArray();
        } finally {
            buffer.release();
        }
    }

    @Override
    public final void setParameters(ByteSink2 sink) {
        ByteWriter writer = new ByteWriter(sink);
        long baseOffset = sink.position();
        sink.seek(baseOffset + 44);
        long headerOffset = sink.position();
        // Directory and data positions advance independently: each entry fills one 20-byte slot
        // and appends its data.
        sink.seek(headerOffset + entries.getCount() * 20);
        long dataOffset = sink.position();

        for (Iterator<Map.Entry<String, byte[]>> iterator = entries.iterator(); iterator.hasNext();) {
            Map.Entry<String, byte[]> entry = iterator.next();
            String tag = entry.getKey();
            byte[] data = entry.getValue();
            // the checksum adjustment field is cleared before the table checksum is taken
            if ("head".equals(tag)) {
                data[8] = 0;
                data[9] = 0;
                data[10] = 0;
                data[11] = 0;
            }
            // The checksum is taken with the head checksum field zeroed, so the head array needs
            // at least 12 bytes.
            int checksum = alignedChecksum(data);
            if ("head".equals(tag)) {
                byte[] checksumBytes = BitConverter.toBytes(computeHeadChecksum(data));
                // The bytes are stored in reverse of BitConverter's byte order.
                data[8] = checksumBytes[3];
                data[9] = checksumBytes[2];
                data[10] = checksumBytes[1];
                data[11] = checksumBytes[0];
            }
            byte[] compressed = GzipCodec.compress(data, 1);
            // Output no smaller than the input is stored raw, and the two sizes in the directory
            // then match.
            if (compressed.length >= data.length) {
                compressed = data;
            }
            sink.seek(headerOffset);
            writeEntryHeader(writer, tag, (int) dataOffset, compressed.length, data.length, checksum);
            headerOffset += 20;
            sink.seek(dataOffset);
            writer.writeBytesLength(compressed, compressed.length);
            writePadding(writer);
            dataOffset = sink.position();
        }

        sink.seek(baseOffset);
        writeHeader(writer);
    }
}
