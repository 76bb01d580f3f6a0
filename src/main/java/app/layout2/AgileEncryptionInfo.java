package app.layout2;

import app.core.Base64Codec3;
import app.core.StringIndexMap2;

/**
 * Holds the encrypted verifier and key values of an agile encryption key entry.
 */
final class AgileEncryptionInfo extends EncryptionHeader {

    /** Map of all tag names used in the agile encryption info block. */
    private static final StringIndexMap2 TAG_NAMES = new StringIndexMap2("encryptedVerifierHashInput", "encryptedVerifierHashValue", "encryptedKeyValue");

    /** The encrypted verifier hash input. */
    private byte[] verifierHashInput;

    /** The encrypted key value. */
    private byte[] encryptedKeyValue;

    /** The encrypted verifier hash value. */
    private byte[] verifierHashValue;

    /**
     * Imports an xml representation.
     *
     * @param reader the xml stream reader.
     */
    AgileEncryptionInfo(ElementReader reader) {
        // readAttribute gets each item first. Only items it does not consume must be one of the
        // three tags; any other tag aborts with IllegalStateException.
        while (reader.hasMore()) {
            if (!readAttribute(reader)) {
                switch (TAG_NAMES.indexOf(reader.getTagName())) {
                    // Values arrive Base64-encoded in element text. A field whose tag never
                    // appears stays null.
                    case 0 -> verifierHashInput = Base64Codec3.decode(reader.getText());
                    case 1 -> verifierHashValue = Base64Codec3.decode(reader.getText());
                    case 2 -> encryptedKeyValue = Base64Codec3.decode(reader.getText());
                    default -> throw new IllegalStateException("Unknown tag name: " + reader.getTagName());
                }
            }
        }
    }

    /**
     * Returns the encrypted verifier hash input as a byte array.
     *
     * @return the encrypted verifier hash input as a byte array.
     */
    final byte[] getVerifierHashInput() {
        // The stored array itself is returned, so a caller's changes affect this object.
        return verifierHashInput;
    }

    /**
     * Returns the encrypted key value as a byte array.
     *
     * @return the encrypted key value as a byte array.
     */
    final byte[] getEncryptedKeyValue() {
        return encryptedKeyValue;
    }

    /**
     * Returns the encrypted verifier hash value as a byte array.
     *
     * @return the encrypted verifier hash value as a byte array.
     */
    final byte[] getVerifierHashValue() {
        return verifierHashValue;
    }
}
