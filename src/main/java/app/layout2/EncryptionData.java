/*
 * Keeps the algorithm name and initialisation vector of one encrypted manifest entry. readFrom
 * fills them from parsed attributes, or useDefaults fills them itself, and writeTo writes them
 * back as a manifest:algorithm element.
 */
package app.layout2;

import app.core.Base64Codec3;
import java.security.SecureRandom;
import app.core.StringIndexMap2;
import app.core.TokenReader;

/**
 * Encryption algorithm data of a manifest entry.
 */
final class EncryptionData {
  final String getAlgorithmName() {
    return algorithm;
  }

  final void readFrom(TokenReader p) {
    while (p.nextAttribute()) {
      // An attribute whose name fieldIndex maps to neither constant matches no case and is
      // skipped; a repeated attribute overwrites the earlier value.
      switch (fieldIndex.indexOf(p.getName())) {
        case NAME_ALGORITHM:
          algorithm = p.getValue();
          break;
        case NAME_VECTOR:
          initVector = Base64Codec3.decode(p.getValue());
          break;
      }
    }
  }

  final void writeTo(PropertyWriter p) {
    p.startElement("manifest:algorithm");
    p.writeAttribute("manifest:algorithm-name", algorithm);
    p.writeStringIfNotBlank("manifest:initialisation-vector", Base64Codec3.encode(initVector));
    p.endElement();
  }

  final byte[] getInitVector() {
    return initVector;
  }

  final void useDefaults() {
    // Algorithm URI from XML Encryption standard.
    algorithm = "http://www.w3.org/2001/04/xmlenc#aes256-cbc";
    // Sixteen random bytes match the 16-byte AES block that CBC needs as its vector; each call
    // replaces any earlier vector with a fresh one.
    initVector = new byte[16];
    new SecureRandom().nextBytes(initVector);
  }

  // Encrypted block details.
  private String algorithm;
  private byte[] initVector;

  // Named attribute indexes.
  private static final int NAME_VECTOR = 0;
  private static final int NAME_ALGORITHM = 1;

  private static final StringIndexMap2 fieldIndex = new StringIndexMap2("initialisation-vector","algorithm-name");
}
