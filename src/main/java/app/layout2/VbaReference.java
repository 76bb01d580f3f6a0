/*
 * Base for VBA reference records that carry a name. read pulls the name, then an unsigned 16-bit
 * type, picks the subclass for that type and lets it read its own body. Subclasses also write
 * themselves.
 */
package app.layout2;

import app.core.StringUtils2;

public abstract class VbaReference implements Cloneable {
    private String name;

    VbaReference(String name) {
        this.name = name;
    }

    static VbaReference read(StringRecordReader reader) {
        String name = reader.resolveName(22, 62);
        // Masking with 0xffff reads the type unsigned. Codes other than 0x0D, 0x0E, 0x2F and 0x33
        // raise IllegalArgumentException before any body is read.
        VbaReference ref = VbaReference.create(reader.readShort() & 0xffff, name);
        ref.readBody(reader);
        return ref;
    }

    private static VbaReference create(int type, String name) {
        switch (type) {
            case 0x0D:
                return new NamedObject(name);
            case 0x0E:
                return new StyleNameRecord(name);
            case 0x2F:
                return new FontEmbedRecord(name);
            case 0x33:
                return new NamedTextRecord(name);
        }

        IllegalArgumentException ex = new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: " + StringUtils2.format("Unexpected VBA reference type: {0}", type));
        throw ex;
    }

    final String getName() {
        return name;
    }

    protected Object copyObject() {
        try {
            return clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    abstract void readBody(StringRecordReader reader);

    /**
     * Copies through copyObject, a shallow clone unless a subclass overrides it.
     */
    final VbaReference duplicate() {
        VbaReference res;
        res = (VbaReference) copyObject();
        return res;
    }

    abstract void write(BinaryWriter2 writer);
}
