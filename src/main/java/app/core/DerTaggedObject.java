package app.core;

import java.io.IOException;

/**
 * A context-specific tagged value in DER: definite length, and the inner value in its DER form
 * (explicit tagging wraps its whole encoding; implicit tagging replaces its tag).
 */
final class DerTaggedObject extends TaggedObject {

    DerTaggedObject(boolean explicit, int tagNumber, ResultFactory base) {
        super(explicit, tagNumber, base);
    }

    @Override
    boolean isConstructed() {
        // Explicit tagging wraps a complete inner encoding, so it is always constructed.
        return explicit || base.create().toDerObject().isConstructed();
    }

    @Override
    int encodedLength() {
        int length = base.create().toDerObject().encodedLength();
        if (explicit) {
            return ByteSizes.lengthEncodedSize(tagNumber) + ByteSizes.integerByteCount(length) + length;
        }
        // Implicit tagging reuses the inner encoding without its own tag byte.
        return ByteSizes.lengthEncodedSize(tagNumber) + length - 1;
    }

    @Override
    void writeValue(DerOutputStream out) throws IOException {
        Asn1Primitive primitive = base.create().toDerObject();
        // 0x80: context-specific class; 0x20: constructed.
        int flags = 0x80;
        if (explicit || primitive.isConstructed()) {
            flags |= 0x20;
        }
        out.writeTag(flags, tagNumber);
        if (explicit) {
            out.writeLength(primitive.encodedLength());
            primitive.writeValue(out);
        } else {
            // the inner encoding without its tag byte
            out.writeObject(primitive);
        }
    }
}
