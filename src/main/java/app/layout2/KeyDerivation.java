/*
 * Holds the key-derivation parameters of a manifest entry. readAttributes fills them from a parsed
 * element, setDefaults creates new ones, and writeTo emits them as a manifest:key-derivation
 * element. The salt is kept as raw bytes, Base64-decoded on read and encoded on write.
 */
package app.layout2;

final class KeyDerivation {
    private static final app.core.StringIndexMap2 KEY_ATTRS = new app.core.StringIndexMap2("salt", "key-derivation-name", "key-size", "iteration-count");
    private byte[] keyData;
    private String algorithm;
    private int keySize;
    private int iterationCount;

    final int getIterationCount() {
        return this.iterationCount;
    }

    final byte[] getSalt() {
        return this.keyData;
    }

    final int getKeySize() {
        return this.keySize;
    }

    final void readAttributes(app.core.TokenReader reader) {
        while (reader.moveToNextAttribute()) {
            // Unknown attribute names match no case and are ignored. Absent attributes leave a
            // field at its previous value, which is zero or null on a fresh object.
            switch (KEY_ATTRS.indexOf(reader.getLocalName())) {
                case 0:
                    this.keyData = app.core.Base64Codec3.decode(reader.getValue());
                    break;
                case 1:
                    this.algorithm = reader.getValue();
                    break;
                case 2:
                    this.keySize = reader.getIntValue();
                    break;
                case 3:
                    this.iterationCount = reader.getIntValue();
                    break;
            }
        }
    }

    final void writeTo(PropertyWriter writer) {
        writer.startElement("manifest:key-derivation");
        // Blank strings are left out, while both ints are always written.
        writer.writeStringIfNotBlank("manifest:key-derivation-name", this.algorithm);
        writer.writeIntValue("manifest:key-size", this.keySize);
        writer.writeIntValue("manifest:iteration-count", this.iterationCount);
        writer.writeStringIfNotBlank("manifest:salt", app.core.Base64Codec3.encode(this.keyData));
        writer.endElement();
    }

    /**
     * Sets PBKDF2, 1024 iterations, key size 32 and a 16-byte salt. The salt comes fresh from
     * SecureRandom, so every call yields a different one.
     */
    final void setDefaults() {
        this.algorithm = "PBKDF2";
        this.iterationCount = 1024;
        this.keyData = new byte[16];
        new java.security.SecureRandom().nextBytes(this.keyData);
        this.keySize = 32;
    }
}
