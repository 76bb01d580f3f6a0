/*
 * Reads a length-prefixed byte payload from a DataReader and wraps it in a blob, taking the
 * payload in pieces of at most 8192 bytes when it is larger than that.
 */
package app.layout2;

import app.core.DataReader;
import java.io.ByteArrayOutputStream;

final class BinaryBlob extends BinaryBlob2 {
    BinaryBlob(byte[] data) {
        super(data);
    }

    private static final int READ_CHUNK_SIZE = 8192;

    static BinaryBlob fromStream(DataReader dataStore) {
        // The 32-bit length is read before the payload, so the reader must be positioned at the
        // length field when this is called.
        byte[] data = readData(dataStore, dataStore.readInt32());
        return new BinaryBlob(data);
    }

    // Reads the declared number of bytes in chunks, so that memory grows only with the data actually present.
    private static byte[] readData(DataReader dataStore, int length) {
        // Lengths up to 8192, including zero, are handed to a single readBytes call without
        // chunking.
        if (length <= READ_CHUNK_SIZE) {
            return dataStore.readBytes(length);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK_SIZE);
        int remaining = length;
        while (remaining > 0) {
            int request = Math.min(remaining, READ_CHUNK_SIZE);
            byte[] chunk = dataStore.readBytes(request);
            out.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
            // A chunk shorter than requested means the reader ran out of data, so the loop stops
            // and the result is shorter than the declared length.
            if (chunk.length < request) {
                break;
            }
        }
        return out.toByteArray();
    }
}
