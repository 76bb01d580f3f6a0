package app.core;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The contents of an ASN.1 value of indefinite length: the bytes up to the end-of-contents
 * marker 00 00. Until {@link #setEofOnZeros(boolean)} turns the check on, the marker is passed
 * through as data.
 */
class IndefiniteLengthStream extends LimitedInputStream {
    private int nextByte;
    private int byteAfterNext;
    private boolean eofReached;
    private boolean eofOnZeros = true;

    IndefiniteLengthStream(InputStream in, int limit) throws IOException {
        super(in, limit);
        nextByte = in.read();
        byteAfterNext = in.read();
        if (byteAfterNext < 0) {
            throw new EOFException();
        }
        checkForEof();
    }

    final void setEofOnZeros(boolean eofOnZeros) {
        this.eofOnZeros = eofOnZeros;
        checkForEof();
    }

    private boolean checkForEof() {
        if (!eofReached && eofOnZeros && nextByte == 0 && byteAfterNext == 0) {
            eofReached = true;
            finishWrapped();
        }
        return eofReached;
    }

    @Override
    public int read() throws IOException {
        if (checkForEof()) {
            return -1;
        }
        int b = wrapped.read();
        if (b < 0) {
            throw new EOFException();
        }
        int v = nextByte;
        nextByte = byteAfterNext;
        byteAfterNext = b;
        return v;
    }
}
