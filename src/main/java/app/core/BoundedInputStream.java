package app.core;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A stream of ASN.1 data with a known upper bound on its length; lengths read from the data
 * that exceed the bound are treated as corrupt.
 */
class BoundedInputStream extends FilterInputStream {
    private final int limit;

    BoundedInputStream(InputStream in, int limit) {
        super(in);
        this.limit = limit;
    }

    /** The most bytes this stream can hold. */
    int getLimit() {
        return limit;
    }
}
