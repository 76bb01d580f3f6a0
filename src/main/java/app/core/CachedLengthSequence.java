/*
 * Encodes a sequence in DER, summing each element's encoded length once and reusing that body
 * length for both size queries and writing.
 */
package app.core;

import java.io.IOException;
import java.util.Enumeration;

public final class CachedLengthSequence
        extends EncodedReader {
    private int cachedLength = -1;

    public CachedLengthSequence() {
    }

    public CachedLengthSequence(ItemList4 list) {
        super(list);
    }

    public CachedLengthSequence(
            ResultFactory[] value) {
        super(value);
    }

    private int cachedBodyLength()
            {
        // -1 marks the length as not yet computed; the first call fills it in and later calls
        // return the stored total.
        if (cachedLength < 0) {
            int totalBytes = 0;
            for (Enumeration e = this.getObjects(); e.hasMoreElements(); ) {
                totalBytes += ((ResultFactory) e.nextElement()).create().toDerObject().encodedLength();
            }
            cachedLength = totalBytes;
        }
        return cachedLength;
    }


    @Override
    final int encodedLength()
            {
        int bodyLength = cachedBodyLength();
        // Length header bytes from ByteSizes.integerByteCount, one tag byte, then the body; e.g. a
        // 200-byte body gives 2 + 1 + 200 = 203.
        return ByteSizes.integerByteCount(bodyLength) + 1 + bodyLength;
    }

    @Override
    final void writeValue(DerOutputStream out)
            throws IOException {
        DerOutputStream derOut = out.constructedStream();
        int bodyLength = cachedBodyLength();
        // 48 is 0x30, the DER tag for a constructed SEQUENCE; tag and length go to out before the
        // elements go through derOut.
        out.writeByte(48);
        out.writeLength(bodyLength);
        for (Enumeration e = this.getObjects(); e.hasMoreElements(); ) {
            derOut.writeDerObject((ResultFactory) e.nextElement());
        }
    }
}
