/*
 * Parses an XML key description into the encrypted key, the encrypted HMAC value and the
 * key-encryptor settings. The constructor buffers the source stream and walks the root element's
 * children by their index in tagNames. Each known child goes to a reader method that fills the
 * fields, and any unexpected child throws IllegalStateException. The getters return what parsing
 * stored, or null for a field whose element never appeared.
 */
package app.layout2;

import app.core.Base64Codec3;
import app.core.Buffer2;
import app.core.DataReader;
import app.core.StreamUtil;
import app.core.StringIndexMap2;

/**
 * encrypted key information storage
 *
 */
final class EncryptedKeyInfo extends EncryptionHeader {

  private static final StringIndexMap2 tagNames =
      new StringIndexMap2("keyData", "dataIntegrity", "keyEncryptors", "keyEncryptor",
          "encryptedKey", "encryptedHmacKey", "encryptedHmacValue");

  private AgileEncryptionInfo keyEncryptorInfo;
  private byte[] encryptedHmacValue;
  private byte[] encryptedKey;

  EncryptedKeyInfo(DataReader source) {
    Buffer2 dataStream = new Buffer2();

    // The whole stream is copied into memory before ElementReader reads it.
    StreamUtil.copy(source.getStream(), dataStream);

    ElementReader reader = new ElementReader(dataStream);
    String tagName = reader.getName();
    // Only child indexes 0 to 4 are handled here; any other index reaches the default case and
    // throws.
    while (reader.readChildOf(tagName)) {
      int tagId = tagNames.indexOf(reader.getName());
      switch (tagId) {
        case 0: {
          readDataIntegrity(reader);
          break;
        }

        case 1: {
          readEncryptedValues(reader);
          break;
        }

        // Case 2 reads the password key encryptor; a stray keyEncryptor (3) is passed over.
        case 2: readKeyEncryptors(reader); break;
        case 3: {
          break;
        }

        case 4: {
          // A top-level encryptedKey is read the same way as the password one inside
          // keyEncryptors, and whichever is read last is kept.
          keyEncryptorInfo = new AgileEncryptionInfo(reader);
          break;
        }

        default: {
          throw new IllegalStateException("Unknown tag name.");
        }
      }
    }
  }

  /**
   * keyEncryptors holds one keyEncryptor per way the key is kept. The password one (its uri ends
   * with "/password") holds the p:encryptedKey whose attributes AgileEncryptionInfo reads.
   */
  private void readKeyEncryptors(ElementReader reader) {
    while (reader.readChildOf("keyEncryptors")) {
      if (!"keyEncryptor".equals(reader.getName())) {
        continue;
      }
      // A missing uri defaults to the empty string, so that encryptor is not the password one, and
      // its children are read only to be skipped.
      boolean password = reader.getAttribute("uri", "").endsWith("/password");
      while (reader.readChildOf("keyEncryptor")) {
        if (password && "encryptedKey".equals(reader.getName())) {
          keyEncryptorInfo = new AgileEncryptionInfo(reader);
        }
      }
    }
  }

  private void readEncryptedValues(ElementReader reader) {
    while (reader.readChild()) {
      int tagId = tagNames.indexOf(reader.getName());
      switch (tagId) {
        // Only indexes 5 and 6 are expected here; both hold base64 text, and any other child
        // throws.
        case 5: {
          encryptedKey = Base64Codec3.decode(reader.readText());
          break;
        }

        case 6: {
          encryptedHmacValue = Base64Codec3.decode(reader.readText());
          break;
        }

        default: {
          throw new IllegalStateException("Unknown tag name.");
        }
      }
    }
  }

  private void readDataIntegrity(ElementReader reader) {
    while (reader.readChild()) {
      // Each child must be accepted by the inherited readAttribute, and the first one it rejects
      // stops parsing.
      if (!readAttribute(reader)) throw new IllegalStateException("Unknown tag name.");
    }
  }

  final AgileEncryptionInfo getKeyEncryptor() {
    return keyEncryptorInfo;
  }

  final byte[] getEncryptedHmacValue() {
    return encryptedHmacValue;
  }

  final byte[] getEncryptedKey() {
    return encryptedKey;
  }
}
