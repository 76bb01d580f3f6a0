/*
 * Output stream that writes objects in the default encoding, sending both primitive and
 * constructed content to this same stream.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream that produces output based on the default encoding for Asn1Objects.
 */
public class Asn1OutputStream extends DerOutputStream {
    public Asn1OutputStream(OutputStream os) {
        super(os);
    }

    @Override
    final DerOutputStream primitiveStream() {
        return this;
    }

    @Override
    final DerOutputStream constructedStream() {
        return this;
    }

    @Override
    public final void writeDerObject(ResultFactory o) throws IOException {
        // A null object is rejected with an IOException; any other object is converted with create
        // and toDerObject before it is written.
        if (o == null) {
            throw new IOException("null object detected");
        }
        o.create().toDerObject().writeValue(this);
    }
}
