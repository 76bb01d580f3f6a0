/*
 * Reads META-INF/manifest.xml from a package source through a TokenReader. It records the root's
 * manifest and version attributes, then walks each file-entry for its media type, full path,
 * version, size and any nested encryption-data. Encryption settings start from fixed defaults and
 * are overridden by algorithm, key-derivation and start-key-generation attributes. They become a
 * CryptoProvider for that entry and flag the shared ProbedFormat as encrypted. The first entry for
 * a path creates an EncryptedStream and a ManifestEntry; later entries with that path only update
 * the media type map. Results are read through the getters after readManifest.
 */
package app.layout;

import app.core.TokenReader;

import app.layout.TableSource;
import java.util.ArrayList;
import java.util.HashMap;

class ManifestReader {

  /**
   * Created with kind 14; readManifest sets its encrypted flag once any entry has encryption-data
   * and never clears it.
   */
  private ProbedFormat encryption;
  private HashMap   entriesByPath;
  private String    manifestName;
  private String    manifestVersion;
  private ArrayList entries;
  /**
   * Maps each file-entry's full path to its media type; a repeated path keeps the later type, and
   * an entry without full-path is stored under a null key.
   */
  HashMap           mediaTypes;

  ManifestReader() {

    this.encryption = new ProbedFormat();
    this.encryption.kind = 14;
    this.entriesByPath = new HashMap();
    this.entries = new ArrayList();
    this.mediaTypes = new HashMap();
  }

  ProbedFormat getEncryption() {

    return this.encryption;
  }

  /**
   * Returns early if the manifest cannot be opened or its root element is empty; in the empty case
   * the root's name and version are still recorded.
   */
  void readManifest( TableSource srcFile) {
    String mediaType = null;
    String path = null;
    String version = null;
    String checksumType = null;
    byte[] checksum = null;
    // Fallback encryption settings; the same values are restored at each encryption-data element,
    // so one entry's attributes do not carry into the next.
    String algName = "Blowfish CFB";
    byte[] salt = null;
    int keySize = 16;
    int keyCount = 1024;
    String keyDerivationName = "PBKDF2";
    byte[] iv = null;
    // Size -1 marks an entry without a size attribute.
    int size = -1;

    int keySize2 = 20;
    String startKeyName = "SHA1";
    EncryptedStream contents = null;
    TokenReader ucStream = PackageWriter.open( srcFile, "META-INF/manifest.xml", true );
    if ( ucStream == null ) {
      return;
    }
    ucStream.moveToContent();
    this.manifestName = ucStream.getAttribute( "manifest" , null );
    this.manifestVersion = ucStream.getAttribute( "version" , null );
    if ( ucStream.isEmptyElement() ) {
      return;
    }
    ucStream.readStartElement();
    boolean foundType = false;
    while ( ElementUtils.readBooleanToken( ucStream ) ) {
      if ( "file-entry".equals( ucStream.getLocalName() ) ) {
        // Per-entry values are cleared so an entry lacking an attribute does not inherit the
        // previous entry's value.
        path = null;
        mediaType = null;
        version = null;
        size = -1;
        if ( ucStream.hasAttributes() ) {
          while ( ucStream.moveToNextAttribute() ) {
            if ( "media-type".equals( ucStream.getLocalName() ) ) {
              mediaType = ucStream.getValue();
              if ( !foundType && this.encryption.matchesMediaType( mediaType ) ) {
                foundType = true;
              }

            } else if ( "full-path".equals( ucStream.getLocalName() ) ) {
              path = ucStream.getValue();
            } else if ( "version".equals( ucStream.getLocalName() ) ) {
              version = ucStream.getValue();
            } else if ( "size".equals( ucStream.getLocalName() ) ) {
              size = ucStream.getIntValue();
            }
          }
          // Moves back from the attributes to the element itself so the empty-element check and
          // child reading below work on it.
          ucStream.moveToElement();
        }
        this.mediaTypes.put( path , mediaType );
        // Stays null for entries without encryption-data, so null is passed to EncryptedStream and
        // setEncryption.
        CryptoProvider cx = null;
        if ( ucStream.isEmptyElement() ) {
          ucStream.skip();
        } else {
          ucStream.readStartElement();
          while ( ElementUtils.readBooleanToken( ucStream ) ) {
            if ( "encryption-data".equals( ucStream.getLocalName() ) ) {
              checksumType = null;
              checksum = null;
              algName = "Blowfish CFB";
              iv = null;
              keyDerivationName = "PBKDF2";
              keySize = 16;
              keyCount = 1024;
              salt = null;
              startKeyName = "SHA1";
              keySize2 = 20;
              if ( ucStream.hasAttributes() ) {
                while ( ucStream.moveToNextAttribute() ) {
                  if ( "checksum-type".equals( ucStream.getLocalName() ) ) {
                    checksumType = ucStream.getValue();
                  } else if ( "checksum".equals( ucStream.getLocalName() ) ) {
                    checksum = ucStream.getBinaryValue();
                  }
                }
                ucStream.moveToElement();
              }
              if ( ucStream.isEmptyElement() ) {
                ucStream.skip();
              } else {
                ucStream.readStartElement();
                while ( ElementUtils.readBooleanToken( ucStream ) ) {
                  if ( "algorithm".equals( ucStream.getLocalName() ) ) {
                    if ( ucStream.hasAttributes() ) {
                      while ( ucStream.moveToNextAttribute() ) {
                        if ( "algorithm-name".equals( ucStream.getLocalName() ) ) {
                          algName = ucStream.getValue();
                        } else if ( "initialisation-vector".equals( ucStream.getLocalName() ) ) {
                          iv = ucStream.getBinaryValue();
                        }
                      }
                      ucStream.moveToElement();
                    }
                  } else if ( "key-derivation".equals( ucStream.getLocalName() ) ) {
                    if ( ucStream.hasAttributes() ) {
                      while ( ucStream.moveToNextAttribute() ) {
                        if ( "key-derivation-name".equals( ucStream.getLocalName() ) ) {
                          keyDerivationName = ucStream.getValue();
                        } else if ( "key-size".equals( ucStream.getLocalName() ) ) {
                          keySize = ucStream.getIntValue( 128 );
                        } else if ( "iteration-count".equals( ucStream.getLocalName() ) ) {
                          keyCount = ucStream.getIntValue( 10000 );
                        } else if ( "salt".equals( ucStream.getLocalName() ) ) {
                          salt = ucStream.getBinaryValue();
                        }
                      }
                      ucStream.moveToElement();
                    }
                  } else if ( ( "start-key-generation".equals( ucStream.getLocalName() ) ) && ( ucStream.hasAttributes() ) ) {
                    while ( ucStream.moveToNextAttribute() ) {
                      if ( "start-key-generation-name".equals( ucStream.getLocalName() ) ) {
                        startKeyName = ucStream.getValue();
                      } else if ( "key-size".equals( ucStream.getLocalName() ) ) {
                        keySize2 = ucStream.getIntValue( 128 );
                      }
                    }
                    ucStream.moveToElement();
                  }
                  // Every child of encryption-data, known or not, is passed over with skip after
                  // its attributes are taken.
                  ucStream.skip();
                }
              }
              // If an entry holds several encryption-data elements, the provider from the last one
              // is kept.
              this.encryption.encrypted = true;
              cx = new CryptoProvider( checksumType , checksum , algName , iv , keyDerivationName , keySize ,
                  keyCount ,
                  salt , startKeyName , keySize2 );
            } else {
              ucStream.skip();
            }
          }
        }
        // Duplicates are ignored here, so the first entry for a path wins in both the stream map
        // and the entry list.
        if ( !this.entriesByPath.containsKey( path ) ) {
          contents = new EncryptedStream( path , cx , srcFile );
          this.entriesByPath.put( path , contents );

          ManifestEntry entry = new ManifestEntry( mediaType , path , version , size );

          entry.setEncryption( cx );
          ListUtil.add( this.entries , entry );
        }
      } else
        ucStream.skip();
    }
    ucStream.close();
  }

  /**
   * Returns the reader's own map rather than a copy, so caller changes affect later lookups.
   */
  HashMap getEntriesByPath() {

    return this.entriesByPath;
  }

  String getManifestName() {

    return this.manifestName;
  }

  String getManifestVersion() {

    return this.manifestVersion;
  }

  ArrayList getEntries() {

    return this.entries;
  }
}
