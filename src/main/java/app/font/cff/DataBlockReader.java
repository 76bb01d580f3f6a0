/*
 * Reads records of the kind handled by RecordReader and keeps the data block from the first record
 * whose header bytes 4 to 7 carry the tag checked below. It returns true after skipping any other
 * record and false once a tagged record has been handled, whether or not its block could be read.
 */
package app.font.cff;

import java.io.ByteArrayOutputStream;

public class DataBlockReader extends RecordReader {
    private byte[] data;

    @Override
    protected boolean readRecord() {
        // records tagged "msOG" carry a data block after an 11-byte prefix
        if (this.header[4] != 109 ||
            this.header[5] != 115 ||
            this.header[6] != 79 ||
            this.header[7] != 71) {
            this.skipRecord();
            return true;
        }
        // The block is what remains after the 11-byte prefix; a record shorter than the prefix
        // yields null data.
        int length = this.getRecordSize() - 11;
        if (length < 0) {
            this.data = null;
            return false;
        }
        this.skip(11L);
        // The initial capacity is capped at 8192, so a large declared size does not allocate up
        // front.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buffer = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int read = this.input.read(buffer, 0, Math.min(buffer.length, remaining));
            // A read that ends before length bytes arrive discards the partial block and leaves
            // data null.
            if (read <= 0) {
                this.data = null;
                return false;
            }
            out.write(buffer, 0, read);
            remaining -= read;
        }
        this.data = out.toByteArray();
        return false;
    }


    public byte[] getData() {
        return this.data;
    }
}
