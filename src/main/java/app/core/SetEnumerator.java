package app.core;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An OCTET STRING in BER constructed form: indefinite length, the octets split into DER octet
 * strings of at most 1000 bytes, then two end-of-contents zero bytes.
 */
final class SetEnumerator extends SetValue {

    private static final int CHUNK_SIZE = 1000;

    SetEnumerator(byte[] string) {
        super(string);
    }

    /**
     * The chunks, as EncodedSetValue objects, in order.
     */
    public Enumeration getObjects() {
        Vector<ResultFactory> chunks = new Vector<>();
        for (int i = 0; i < this.string.length; i += CHUNK_SIZE) {
            int end = Math.min(this.string.length, i + CHUNK_SIZE);
            byte[] chunk = new byte[end - i];
            System.arraycopy(this.string, i, chunk, 0, chunk.length);
            chunks.addElement(new EncodedSetValue(chunk));
        }
        return chunks.elements();
    }

    @Override
    boolean isConstructed() {
        return true;
    }

    @Override
    int encodedLength() {
        int length = 0;
        for (Enumeration e = getObjects(); e.hasMoreElements(); ) {
            length += ((ResultFactory) e.nextElement()).create().encodedLength();
        }
        // tag and 0x80, the chunks, two end-of-contents bytes
        return 2 + length + 2;
    }

    @Override
    void writeValue(DerOutputStream out) throws IOException {
        // 0x24: constructed OCTET STRING; 0x80: indefinite length
        out.writeByte(0x24);
        out.writeByte(0x80);
        for (Enumeration e = getObjects(); e.hasMoreElements(); ) {
            out.writeDerObject((ResultFactory) e.nextElement());
        }
        out.writeByte(0x00);
        out.writeByte(0x00);
    }
}
