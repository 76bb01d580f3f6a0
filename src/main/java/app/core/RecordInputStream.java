/*
 * Wraps a parser of segments as a plain InputStream that joins all segment octets once, on the
 * first read, and then serves bytes from that cached array by a single position; both read methods
 * go through data(), so the parser is never read again.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The octets of a constructed OCTET STRING: the contents of its OCTET STRING segments, one after
 * another. The segments are read from the parser on the first read.
 */
final class RecordInputStream extends InputStream {
    private final Asn1StreamParser parser;
    private byte[] data;
    private int pos;

    RecordInputStream(Asn1StreamParser parser) {
        this.parser = parser;
    }

    /**
     * On a segment that is not a SetValue it throws IOException, and the cache stays null.
     */
    private byte[] data() throws IOException {
        if (data == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ItemList4 segments = parser.readVector();
            for (int i = 0; i < segments.getCount(); i++) {
                Asn1Primitive segment = segments.get(i).create();
                if (!(segment instanceof SetValue)) {
                    throw new IOException("unknown object encountered: " + segment.getClass().getName());
                }
                out.write(((SetValue) segment).getOctets());
            }
            data = out.toByteArray();
        }
        return data;
    }

    @Override
    public int read() throws IOException {
        byte[] d = data();
        // The mask gives 0 to 255, so a byte of 0xFF is not mistaken for the -1 end marker.
        return pos < d.length ? d[pos++] & 0xff : -1;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        byte[] d = data();
        if (pos >= d.length) {
            return -1;
        }
        // With 10 bytes left and len 64, 10 are copied.
        int count = Math.min(len, d.length - pos);
        System.arraycopy(d, pos, buf, off, count);
        pos += count;
        return count;
    }
}
