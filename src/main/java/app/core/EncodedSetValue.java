package app.core;

import java.io.IOException;

/**
 * An OCTET STRING in DER: tag 0x04, the length, then the octets.
 */
final class EncodedSetValue extends SetValue {

    EncodedSetValue(byte[] string) {
        super(string);
    }

    @Override
    boolean isConstructed() {
        return false;
    }

    @Override
    int encodedLength() {
        return 1 + ByteSizes.integerByteCount(this.string.length) + this.string.length;
    }

    @Override
    void writeValue(DerOutputStream out) throws IOException {
        out.writeEncoded(0x04, this.string);
    }
}
