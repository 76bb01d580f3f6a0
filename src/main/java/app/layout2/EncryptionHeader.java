package app.layout2;

import app.core.Base64Codec3;
import app.core.StringIndexMap2;

///
/// Encryption parameters read from the attributes of an element.
///
abstract class EncryptionHeader {

    /**
     * The position of each name is the case number in readAttribute, so reordering or inserting
     * names changes which field an attribute fills.
     */
    private static final StringIndexMap2 ATTRIBUTE_NAMES = new StringIndexMap2("saltSize", "blockSize",
        "keyBits", "hashSize", "cipherAlgorithm", "cipherChaining", "hashAlgorithm", "saltValue",
        "spinCount");

    /**
     * Like the other numeric fields, this stays 0 when its attribute is never read; the string
     * fields and saltValue stay null.
     */
    private int blockSize;
    ///
    /// The size of the key in bits.
    ///
    private int keyBits;
    ///
    /// The size of the hash in bytes.
    ///
    private int hashSize;
    ///
    /// How many spins of the hash function to apply to the password.
    ///
    private int spinCount;
    ///
    /// The name of the symmetric cipher used.
    ///
    private String cipherAlgorithm;
    ///
    /// The mode of operation used with the cipher used.
    ///
    private String cipherChaining;
    ///
    /// The name of the digest function used.
    ///
    private String hashAlgorithm;
    ///
    /// The salt, decoded from its Base64 attribute value.
    ///
    private byte[] saltValue;

    final int getBlockSize() {
        return blockSize;
    }

    /**
     * Returns false for names not in ATTRIBUTE_NAMES so the caller can handle them. A repeated
     * attribute overwrites the earlier value.
     */
    protected final boolean readAttribute(ElementReader reader) {
        switch (ATTRIBUTE_NAMES.indexOf(reader.getAttributeName())) {
        case 0:
            reader.readInt(); // saltSize is read but not kept
            break;
        case 1:
            blockSize = reader.readInt();
            break;
        case 2:
            keyBits = reader.readInt();
            break;
        case 3:
            hashSize = reader.readInt();
            break;
        case 4:
            cipherAlgorithm = reader.readString();
            break;
        case 5:
            cipherChaining = reader.readString();
            break;
        case 6:
            hashAlgorithm = reader.readString();
            break;
        case 7:
            saltValue = Base64Codec3.decode(reader.readString());
            break;
        case 8:
            spinCount = reader.readInt();
            break;
        default:
            return false;
        }
        return true;
    }

    /**
     * Returns the stored array, so a caller changing it changes this header's salt.
     */
    final byte[] getSaltValue() {
        return saltValue;
    }

    final String getHashAlgorithm() {
        return hashAlgorithm;
    }

    final String getCipherChaining() {
        return cipherChaining;
    }

    final String getCipherAlgorithm() {
        return cipherAlgorithm;
    }

    final int getSpinCount() {
        return spinCount;
    }

    final int getHashSize() {
        return hashSize;
    }

    final int getKeyBits() {
        return keyBits;
    }
}
