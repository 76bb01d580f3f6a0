package app.core;

import java.io.IOException;

/**
 * An application-specific value (tag class APPLICATION): its tag number and its contents octets,
 * primitive or constructed. Written in DER form with a definite length; subclasses may choose
 * another form in {@link #encodeTo}.
 */
public class ConstructedElement extends Asn1Primitive {
    /** Whether the contents are a constructed encoding. */
    protected final boolean type;
    protected final int tag;
    protected final byte[] contents;

    ConstructedElement(boolean constructed, int tag, byte[] contents) {
        this.type = constructed;
        this.tag = tag;
        this.contents = ArrayClear.copy(contents);
    }

    public int getApplicationTag() {
        return tag;
    }

    /** A copy of the contents octets. */
    public byte[] getContents() {
        return ArrayClear.copy(contents);
    }

    /** The contents parsed as one value. */
    public Asn1Primitive getObject() throws IOException {
        return Asn1Primitive.fromByteArray(contents);
    }

    @Override
    boolean isConstructed() {
        return type;
    }

    @Override
    int encodedLength() {
        return ByteSizes.lengthEncodedSize(tag) + ByteSizes.integerByteCount(contents.length) + contents.length;
    }

    @Override
    final void writeValue(DerOutputStream out) throws IOException {
        encodeTo(out);
    }

    /** DER form: the application tag (constructed bit as the contents are), length, contents. */
    void encodeTo(DerOutputStream out) throws IOException {
        out.writeTagged(type ? 0x60 : 0x40, tag, contents);
    }

    @Override
    boolean asn1Equals(Asn1Primitive other) {
        if (!(other instanceof ConstructedElement)) {
            return false;
        }
        ConstructedElement that = (ConstructedElement) other;
        return type == that.type && tag == that.tag && ArrayClear.areEqual(contents, that.contents);
    }

    @Override
    public int hashCode() {
        return (type ? 1 : 0) ^ tag ^ ArrayClear.hashCodeOf(contents);
    }
}
