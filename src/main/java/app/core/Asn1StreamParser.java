package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the values of a definite-length encoding body from a stream, the way a tagged or
 * constructed value's contents are handed on for later parsing. The body is read whole on first
 * use and parsed with {@link DerParser}.
 */
public final class Asn1StreamParser {
    private final InputStream in;
    private byte[] body;

    /** The stream holds the body and ends where it ends. */
    public Asn1StreamParser(InputStream in) {
        this.in = in;
    }

    /** The body itself. */
    public Asn1StreamParser(byte[] encoding) {
        this.in = null;
        this.body = encoding;
    }

    private byte[] body() throws IOException {
        if (body == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, count);
            }
            body = out.toByteArray();
        }
        return body;
    }

    /** All values of the body, in order. */
    public ItemList4 readVector() throws IOException {
        return DerParser.parseElements(body());
    }

    /**
     * The body as the contents of a context-specific tagged value: primitive contents are an
     * implicitly tagged OCTET STRING; constructed contents with exactly one value are explicit
     * tagging, otherwise an implicitly tagged sequence of the values.
     */
    public Asn1Primitive readTaggedObject(boolean constructed, int tagNumber) throws IOException {
        if (!constructed) {
            return new DerTaggedObject(false, tagNumber, new EncodedSetValue(body()));
        }
        ItemList4 values = readVector();
        if (values.getCount() == 1) {
            return new DerTaggedObject(true, tagNumber, values.get(0));
        }
        return new DerTaggedObject(false, tagNumber, new CachedLengthSequence(values));
    }
}
