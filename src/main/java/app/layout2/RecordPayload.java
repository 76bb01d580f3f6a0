package app.layout2;

import app.core.ArrayOps;
import app.core.DataReader;
import java.util.Arrays;

/**
 Block of bytes read from a Word binary stream, such as a property list (grpprl). ValueRecord adds
 the record type.
 */
class RecordPayload {
    private byte[] data;

    RecordPayload() {
        this(ArrayOps.EMPTY_BYTES);
    }

    RecordPayload(byte[] data) {
        this.data = data != null ? data : ArrayOps.EMPTY_BYTES;
    }

    /**
     * Reads length bytes from the reader's current position; a length of 0 or less reads nothing.
     */
    RecordPayload(DataReader reader, int length) {
        this(length > 0 ? reader.readBytes(length) : ArrayOps.EMPTY_BYTES);
    }

    final byte[] getData() {
        return data;
    }

    final boolean dataEquals(RecordPayload other) {
        return other != null && Arrays.equals(data, other.data);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RecordPayload && obj.getClass() == getClass() && dataEquals((RecordPayload)obj);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return ArrayOps.toHexString(data);
    }
}
