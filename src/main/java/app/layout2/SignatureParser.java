/*
 * Reads XML digital signatures from a stream and verifies them into Environment2 results. verify
 * either treats a root Signature as the only signature, or walks the children of
 * document-signatures and re-encodes each Signature child as UTF-8 to verify it on its own.
 * verifySignature collects the algorithm, references, certificate, signature value, line images,
 * times and properties, then checks the SignedInfo signature and every reference digest, combining
 * the results. Element and algorithm names are matched by their index in KNOWN_NAMES. Unsupported
 * elements, unknown algorithms and invalid signatures are reported to the listener when there is
 * one.
 */
package app.layout2;


import app.core.Base64Codec3;
import app.core.Buffer2;
import app.core.ByteReader;
import app.core.ByteSink2;
import app.core.CalendarDate;
import app.core.CryptoUtil;
import app.core.CryptoUtils;
import app.core.CultureInfo;
import app.core.FontResource;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.TokenReader;
import java.security.MessageDigest;

final class SignatureParser {

      /**
       * Receives error events; it may be null, and reportError then drops them.
       */
      private EventHandler listener;

      private SignatureParser(EventHandler listener) {
          this.listener = listener;
      }

      /**
       * Returns normally, so parsing goes on after each report.
       */
      private void reportError(String message) {
          if (listener != null) {
              listener.handle(new FormatMapper(16777216, 0, message));
          }
      }

      /**
       * Drops the reference's first character and returns the outer XML of the first child, read
       * by readChildOf, whose Id equals the rest; for example, "#obj1" finds Id "obj1". It returns
       * null when no child matches, and an empty reference makes substring throw.
       */
      private static String findSignedElement(ByteSink2 stream, String reference) {
          String referenceId = reference.substring(1);
          TokenReader reader = new TokenReader(stream);
          for (String elementName = reader.getName(); reader.readChildOf(elementName); ) {
              String id = reader.getAttribute("Id", "");
              if (StringUtils3.isNotEmpty(id) && StringUtils2.equalsNullSafe(id, referenceId)) {
                  return reader.readOuterXml();
              }
          }
          return null;
      }

      /**
       * Reports the element by name and then skips it, so the enclosing loop continues with the
       * next child.
       */
      private void skipUnsupported(TokenReader reader) {
          reportError(StringUtils2.format("Import of element '{0}' is not supported by Sample.Docs.", reader.getName()));
          reader.skip();
      }

      /**
       * Children at KNOWN_NAMES indexes 20 to 25 (SignatureComments through SignatureProviderId)
       * fill env; any other child is skipped without a report.
       */
      private static void readSignatureInfo(TokenReader reader, Environment2 env) {
          while (reader.readChildOf("SignatureInfoV1")) {
              switch (KNOWN_NAMES.indexOf(reader.getName())) {
                  case 20:
                      env.setComments(reader.readText());
                      break;
                  case 21:
                      String setupId = reader.readText();
                      // Empty setup id text stores ByteReader.EMPTY instead of a reader.
                      env.setSetupId(StringUtils3.isNotEmpty(setupId) ? new ByteReader(setupId) : ByteReader.EMPTY);
                      break;
                  case 22:
                      env.setSignatureText(reader.readText());
                      break;
                  case 23:
                      // Only the text "2" marks a signature line; any other value, including empty
                      // text, stores false.
                      env.setSignatureLine("2".equals(reader.readText()));
                      break;
                  case 24:
                      String signatureImage = reader.readText();
                      // Empty image text stores null instead of being decoded.
                      env.setSignatureImage(StringUtils3.isNotEmpty(signatureImage) ? Base64Codec3.decode(signatureImage) : null);
                      break;
                  case 25:
                      String providerId = reader.readText();
                      env.setProviderId(StringUtils3.isNotEmpty(providerId) ? new ByteReader(providerId) : ByteReader.EMPTY);
                      break;
                  default:
                      reader.skip();
                      break;
              }
          }
      }

      /**
       * Inside SignatureTime, only a Value child (index 19) is read as the signing time; anything
       * else is reported and skipped.
       */
      private void readSignatureTime(TokenReader reader, Environment2 env) {
          while (reader.readChildOf("SignatureTime")) {
              if (KNOWN_NAMES.indexOf(reader.getName()) == 19) {
                  String time = reader.readText();
                  env.setSignTime(parseTime(time));
              } else {
                  skipUnsupported(reader);
              }
          }
      }

      /**
       * A null stream adds nothing. A root Signature is verified directly on the whole stream.
       * Otherwise each Signature child of document-signatures adds one Environment2 to result, and
       * other children are skipped.
       */
      private void processDocumentSignatures(ByteSink2 stream, FontResource explicitKey, BinaryDataSource dataset, ItemListHolder result) {
          if (stream == null) {
              return;
          }
          TokenReader xml = new TokenReader(stream);
          if ("Signature".equals(xml.getName())) {
              result.add(verifySignature(stream, explicitKey, dataset));
              return;
          }
          boolean hasSignatureChild = xml.readChildOf("document-signatures");
          // hasSignatureChild is evaluated once before the loop; the loop then ends at the
          // document-signatures end element.
          while (hasSignatureChild && !xml.isEndElement("document-signatures")) {
              if (KNOWN_NAMES.indexOf(xml.getName()) == 0) {
                  String innerXml = xml.readOuterXml();
                  // Re-encoding puts each Signature in its own buffer, so readSignedInfoReference
                  // and findSignedElement read just that element.
                  byte[] xmlBytes = TextEncoding.utf8().encode(innerXml);
                  Buffer2 buffer = new Buffer2(xmlBytes);
                  Environment2 env = verifySignature(buffer, explicitKey, dataset);
                  result.add(env);
              } else {
                  xml.skip();
              }
          }
      }

      /**
       * Returns SignedInfo's outer XML only when it is the first child read under Signature;
       * otherwise it returns null, and verifySignature then skips verification.
       */
      private static String readSignedInfoReference(ByteSink2 stream) {
          TokenReader reader = new TokenReader(stream);
          reader.readChildOf("Signature");
          if ("SignedInfo".equals(reader.getName())) {
              return reader.readOuterXml();
          }
          return null;
      }

      /**
       * Collects the Signature's children into env and references, then verifies only when
       * SignedInfo was found. The result is valid only if the SignedInfo signature and every
       * reference check pass.
       */
      private Environment2 verifySignature(ByteSink2 stream, FontResource explicitKey, BinaryDataSource dataset) {
          Environment2 env = new Environment2(2);
          ElementList5 references = new ElementList5(dataset);
          String toSign = readSignedInfoReference(stream);
          TokenReader xml = new TokenReader(stream);
          byte[] certificate = null;
          byte[] signatureValue = null;
          String algorithmId = "";
          while (xml.readChildOf("Signature")) {
              switch (KNOWN_NAMES.indexOf(xml.getName())) {
                  case 1:
                      algorithmId = xml.getAttribute("Algorithm", "");
                      break;
                  case 2:
                      references.addElement(new NameValueMap(xml));
                      break;
                  case 3:
                      certificate = Base64Codec3.decode(xml.readText());
                      break;
                  case 4:
                      signatureValue = Base64Codec3.decode(xml.readText());
                      break;
                  case 5:
                      String id = xml.getAttribute("Id", "");
                      // Only Objects with these two Ids supply images; other Objects are left
                      // unread.
                      if ("idValidSigLnImg".equals(id)) {
                          env.setValidImage(Base64Codec3.decode(xml.readText()));
                          break;
                      } else if ("idInvalidSigLnImg".equals(id)) {
                          env.setInvalidImage(Base64Codec3.decode(xml.readText()));
                          break;
                      } else {
                          break;
                      }
                  case 6:
                      readSignatureProperties(xml, env);
                      break;
                  case 7:
                      String time = xml.readText();
                      env.setSignTime(parseTime(time));
                      break;
              }
          }
          // Without SignedInfo nothing is verified, and env keeps its validity as constructed.
          if (StringUtils3.isNotEmpty(toSign)) {
              if (explicitKey == null) {
                  // With no key from the caller, the key is loaded from the embedded
                  // X509Certificate; verify always passes null here.
                  explicitKey = CryptoUtil.loadKey(certificate);
              }
              env.setCertificate(explicitKey);
              boolean isValid = verifySignatureValue(toSign, algorithmId, explicitKey, signatureValue);
              for (NameValueMap ref : references) {
                  // &= does not short-circuit, so every reference is checked and gets its own
                  // valid flag even after an earlier failure. External references are digested
                  // from dataset; the others from the element with the matching Id.
                  isValid &= ref.isExternal() ? verifyReferenceObject(ref, dataset) : verifyReference(ref, stream);
              }
              env.setValid(isValid);
              if (!env.isValid()) {
                  reportError("Digital signature is invalid, document content was tampered.");
              }
          }
          return env;
      }

      /**
       * SignatureTime and SignatureInfoV1 children are read by their own loops, and a date child
       * is parsed directly; anything else is reported and skipped.
       */
      private void readSignatureProperties(TokenReader reader, Environment2 env) {
          while (reader.readChildOf("SignatureProperty")) {
              switch (KNOWN_NAMES.indexOf(reader.getName())) {
                  case 16:
                      readSignatureTime(reader, env);
                      continue;
                  case 17:
                      readSignatureInfo(reader, env);
                      continue;
                  case 18:
                      String time2 = reader.readText();
                      env.setSignTime(parseTime(time2));
                      continue;
                  default:
                      skipUnsupported(reader);
                      break;
              }
          }
      }

      /**
       * Entry point: a fresh parser per call, with no explicit key, so keys come from each
       * signature's certificate.
       */
      static void verify(ByteSink2 stream, BinaryDataSource dataset, ItemListHolder result, EventHandler listener) {
          new SignatureParser(listener).processDocumentSignatures(stream, null, dataset, result);
      }

      private boolean verifyReference(NameValueMap reference, ByteSink2 signedContent) {
          String targetXml = findSignedElement(signedContent, reference.getUri());
          // A missing or empty target fails without reaching verifyMac, so no algorithm error is
          // reported for it.
          boolean isValid = StringUtils3.isNotEmpty(targetXml) && verifyMac(computeDigest(targetXml), reference.getDigestMethod(), Base64Codec3.decode(reference.getDigestValue()));
          reference.setValid(isValid);
          return reference.isValid();
      }

      private boolean verifyReferenceObject(NameValueMap reference, BinaryDataSource dataset) {
          // Reads the referenced binary data from dataset, applies the reference's transforms, and
          // compares the digest of the result.
          byte[] hash = reference.applyTransforms(dataset.getBinaryData(reference)).toArray();
          boolean isValid = verifyMac(hash, reference.getDigestMethod(), Base64Codec3.decode(reference.getDigestValue()));
          reference.setValid(isValid);
          return reference.isValid();
      }

      /**
       * Transforms the SignedInfo XML with computeDigest and checks signature against it with key;
       * an unsupported signatureMethod fails after getAlgorithmLength reports it.
       */
      private boolean verifySignatureValue(String toSign, String signatureMethod, FontResource key, byte[] signature) {
          byte[] hash = computeDigest(toSign);
          int algorithmLength = getAlgorithmLength(signatureMethod);
          if (algorithmLength == 0) {
              return false;
          }
          return CryptoUtil.verifySignature(key, algorithmLength, hash, signature);
      }

      /**
       * Hashes the bytes with the signer that CryptoUtil.newSigner gives for the algorithm length
       * and compares the result to the expected value with MessageDigest.isEqual; an unsupported
       * algorithm returns false.
       */
      private boolean verifyMac(byte[] hash, String algorithmId, byte[] signature) {
          int algorithmLength = getAlgorithmLength(algorithmId);
          if (algorithmLength == 0) {
              return false;
          }
          byte[] realSignature = CryptoUtils.processAll(CryptoUtil.newSigner(algorithmLength), hash);
          return MessageDigest.isEqual(signature, realSignature);
      }

      /**
       * The value must match one of DATE_FORMATS exactly under the invariant culture.
       */
      private static CalendarDate parseTime(String value) {
          return app.core.DateTimeFormatter.parseExact(value, DATE_FORMATS, CultureInfo.getInvariantCulture());
      }

      /**
       * Maps the names at KNOWN_NAMES indexes 8 and 9 (the sha512 names) to 5, indexes 10 to 12
       * (the sha256 names) to 3, and indexes 13 to 15 (the sha1 names) to 1. Any other name is
       * reported and gives 0, which every caller treats as a failed check.
       */
      private int getAlgorithmLength(String algorithmId) {
          switch (KNOWN_NAMES.indexOf(algorithmId)) {
              case 8:
              case 9:
                  return 5;
              case 10:
              case 11:
              case 12:
                  return 3;
              case 13:
              case 14:
              case 15:
                  return 1;
              default:
                  reportError(StringUtils2.format("Unsupported AlgorithmId value '{0}'.", algorithmId));
                  return 0;
          }
      }

      /**
       * Encodes the XML as UTF-8 and returns the bytes that XmlWriter.transform produces with the
       * xmldsig namespace set; both the signature and the internal reference checks use this.
       */
      private static byte[] computeDigest(String toSign) {
          byte[] bytes = TextEncoding.utf8().encode(toSign);
          Buffer2 signedData = new Buffer2(bytes);
          XmlWriter transform = new XmlWriter();
          transform.setNamespace("http://www.w3.org/2000/09/xmldsig#");
          return transform.transform(signedData).toArray();
      }

      /**
       * Time formats tried by parseTime.
       */
      private static String[] DATE_FORMATS = { "yyyy-MM-ddTHH:mm:ss,FF", "yyyy-MM-ddTHH:mm:ssZ", "yyyy-MM-ddTHH:mm:sszzz", "yyyy-MM-ddTHH:mm:ss.fzzz", "yyyy-MM-ddTHH:mm:ss.fffzzz" };

      /**
       * The position of each name fixes the index used by every switch in this class, so inserting
       * or reordering names changes which case matches.
       */
      private static final StringIndexMap2 KNOWN_NAMES;
    static {
        KNOWN_NAMES = new StringIndexMap2("Signature", "SignatureMethod", "Reference", "X509Certificate", "SignatureValue", "Object", "SignatureProperty", "SigningTime", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "http://www.w3.org/2001/04/xmlenc#sha512", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "http://www.w3.org/2001/04/xmlenc#sha256", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", "http://www.w3.org/2000/09/xmldsig#dsa-sha1", "http://www.w3.org/2000/09/xmldsig#rsa-sha1", "http://www.w3.org/2000/09/xmldsig#sha1", "SignatureTime", "SignatureInfoV1", "date", "Value", "SignatureComments", "SetupID", "SignatureText", "SignatureType", "SignatureImage", "SignatureProviderId");
    }
}
