/*
 * Reads a tagged ASN.1 object from its stream parser on demand. openStream asks the parser for the
 * object with the stored constructed flag and tag number. create wraps any IOException in an
 * unchecked DerObjectException that carries only the message.
 */
package app.core;

import java.io.IOException;

public final class DeferredObject implements StreamSource2, ResultFactory {
    private boolean explicit;
    private int tagNumber;
    private Asn1StreamParser source;

    DeferredObject(boolean constructed, int tagNumber, Asn1StreamParser source) {
        this.explicit = constructed;
        this.tagNumber = tagNumber;
        this.source = source;
    }

    @Override
    public final Asn1Primitive create() {
        try {
            return openStream();
        } catch (IOException e) {
            throw new DerObjectException(e.getMessage());
        }
    }

    @Override
    public final Asn1Primitive openStream() throws IOException {
        return this.source.readTaggedObject(this.explicit, this.tagNumber);
    }
}
