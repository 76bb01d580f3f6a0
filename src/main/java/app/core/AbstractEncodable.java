/*
 * Base for types whose encoding, equality and hash all come from the Asn1Primitive returned by
 * create(). getEncoded writes the object through a DerOutputStream into a byte array, and
 * getEncodedWith picks another writer by format name.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class AbstractEncodable implements ResultFactory {
    @Override
    public abstract Asn1Primitive create();

    public final byte[] getEncoded() throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        new DerOutputStream(bOut).writeDerObject(this);
        return bOut.toByteArray();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResultFactory)) {
            return false;
        }
        // Any ResultFactory compares equal when the created primitives are equal, which keeps
        // equals consistent with hashCode below.
        return create().equals(((ResultFactory) o).create());
    }

    public final byte[] getEncodedWith(String format) throws IOException {
        ByteArrayOutputStream bOut;
        // format must not be null; names other than "DER" and "DL" fall back to getEncoded.
        if (format.equals("DER")) {
            bOut = new ByteArrayOutputStream();
            new Asn1OutputStream(bOut).writeDerObject(this);
        } else if (format.equals("DL")) {
            bOut = new ByteArrayOutputStream();
            new DerObjectWriter(bOut).writeDerObject(this);
        } else {
            return getEncoded();
        }
        return bOut.toByteArray();
    }

    @Override
    public int hashCode() {
        return create().hashCode();
    }
}
