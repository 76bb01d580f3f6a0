/*
 * Parses the start of an LZX-compressed section from a byte array. After four skipped bytes it
 * checks the LZXC signature, then reads version, flags and chunk size, and keeps the flags and the
 * chunk size in bytes.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.DataReader;

final class LzxHeader {
    private int flags;
    private int chunkSize;

    private LzxHeader(int flags, int chunkSize) {
        this.flags = flags;
        this.chunkSize = chunkSize;
    }

    static LzxHeader parse(byte[] data) {
        DataReader reader = new DataReader(new Buffer2(data));
        // Skip the 4 bytes in front of the signature.
        reader.getStream().setPosition(reader.getStream().getPosition() + 4L);
        // Any four bytes other than LZXC fall through to the exception below.
        String signature = new String(reader.readBytes(4));
        if ("LZXC".equals(signature)) {
            int version = reader.readInt();
            int flags = reader.readInt();
            int chunkSize = reader.readInt();
            // Version 2 gives the size in units of 32768.
            if (version == 2) {
                // Example: a stored size of 2 with version 2 gives 65536.
                chunkSize *= 32768;
            }
            return new LzxHeader(flags, chunkSize);
        }
        throw new IllegalStateException("Expected section compressed data start signature 'LZXC' here but got something else.");
    }

    final int getChunkSize() {
        return this.chunkSize;
    }

    final int getFlags() {
        return this.flags;
    }
}
