/*
 * Base for values held as a version plus encoded bytes. getEncoded and parse pass arrays through
 * ArrayClear.copyOf, and parse builds a new instance through the subclass's create, using this
 * value's style.
 */
package app.core;

public abstract class EncodedData<T extends ValueHolder3> extends ValueHolder3<ScopedEnumKey> implements
        Sized<T> {
    protected final int version;
    protected final byte[] encoded;

    EncodedData(ScopedEnumKey type, int version, byte[] encoded) {
        super(type);
        this.version = version;
        this.encoded = encoded;
    }
    @Override
    public final byte[] getEncoded() {
        return ArrayClear.copyOf(encoded);
    }
    abstract T create(ScopedEnumKey type, byte[] encoded);

    public T parse(byte[] encoded) {
        return create(getStyle(), ArrayClear.copyOf(encoded));
    }
}
