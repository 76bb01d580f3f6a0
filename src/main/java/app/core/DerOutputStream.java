/*
 * Writes ASN.1 DER pieces (identifier octets, lengths and contents) to a wrapped OutputStream.
 * writeTagged and writeEncoded combine a tag, a length and content bytes in that order.
 * writeObject has the object encode itself into a subclass that drops the first single byte
 * written. constructedStream and primitiveStream return other writers on the same underlying
 * stream.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

public class DerOutputStream {
    private OutputStream output;

    public DerOutputStream(OutputStream outputStream) {
        this.output = outputStream;
    }

    private void writeRange(byte[] data, int offset, int length) throws IOException {
        this.output.write(data, offset, length);
    }

    void writeByte(int value) throws IOException {
        this.output.write(value);
    }

    final void writeBytes(byte[] data) throws IOException {
        this.output.write(data);
    }

    /**
     * Tag numbers below 31 fit in the low five bits of one byte; larger ones use the marker 31
     * followed by the number in base 128.
     */
    final void writeTag(int flags, int tagNo) throws IOException {
        if (tagNo < 31) {
            writeByte(flags | tagNo);
            return;
        }
        writeByte(flags | 31);
        if (tagNo < 128) {
            writeByte(tagNo);
            return;
        }
        // Digits are filled from the end so the most significant comes first. For example, 200
        // gives stack[4] = 72 and stack[3] = 0x81, so 0x81 0x48 is written after the marker.
        byte[] stack = new byte[5];
        int pos = 4;
        stack[4] = (byte) (tagNo & 127);
        do {
            tagNo >>= 7;
            pos--;
            stack[pos] = (byte) ((tagNo & 127) | 128);
        } while (tagNo > 127);
        writeRange(stack, pos, 5 - pos);
    }

    final void writeEncoded(int tag, byte[] bytes) throws IOException {
        writeByte(tag);
        writeLength(bytes.length);
        writeBytes(bytes);
    }

    /**
     * Lengths up to 127 use one byte. Longer ones write a count byte with its high bit set, then
     * the length big-endian; for example 300 becomes 0x82 0x01 0x2C.
     */
    final void writeLength(int length) throws IOException {
        if (length > 127) {
            int size = 1;
            int val = length;
            while (true) {
                val >>>= 8;
                if (val == 0) {
                    break;
                }
                size++;
            }
            writeByte((byte) (size | 128));
            for (int i = (size - 1) * 8; i >= 0; i -= 8) {
                writeByte((byte) (length >> i));
            }
            return;
        }
        writeByte((byte) length);
    }

    /**
     * Throws IOException for null rather than letting the call fail later; otherwise the factory's
     * created object writes itself to this stream.
     */
    public void writeDerObject(ResultFactory obj) throws IOException {
        if (obj == null) {
            throw new IOException("null object detected");
        }
        obj.create().writeValue(this);
    }

    /**
     * The object writes into a SkipFirstOutputStream over the same output, so its first single
     * byte is not written.
     */
    final void writeObject(Asn1Primitive obj) throws IOException {
        if (obj == null) {
            throw new IOException("null object detected");
        }
        obj.writeValue(new SkipFirstOutputStream(this.output));
    }

    final void writeTagged(int flags, int tagNo, byte[] bytes) throws IOException {
        writeTag(flags, tagNo);
        writeLength(bytes.length);
        writeBytes(bytes);
    }

    DerOutputStream constructedStream() {
        return new Asn1OutputStream(this.output);
    }

    DerOutputStream primitiveStream() {
        return new DerObjectWriter(this.output);
    }

    // Drops the first byte written (the tag) and passes the rest through.
    private static final class SkipFirstOutputStream extends DerOutputStream {
        private boolean skipFirst;

        public SkipFirstOutputStream(OutputStream os) {
            super(os);
            this.skipFirst = true;
        }

        /**
         * Only single-byte writes pass through this skip; array writes through writeBytes go to
         * the stream directly.
         */
        @Override
        public final void writeByte(int b) throws IOException {
            if (this.skipFirst) {
                this.skipFirst = false;
            } else {
                super.writeByte(b);
            }
        }
    }
}
